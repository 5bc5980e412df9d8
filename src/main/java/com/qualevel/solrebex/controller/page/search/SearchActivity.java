/*
 * Runs a keyword search in two stages and shows the results in one paged recycler list.
 * OnSearchClicked resets the result state and sends a group request. Its listener fills the tab
 * strip and sends a list request for the first group whose c is above zero. The list request's
 * type picks one of four request classes, listeners, result lists and adapters. Each list listener
 * appends a page to its own list, updates the loading footer, and creates or refreshes the
 * matching adapter. Further pages come from downward scrolling, from getMore on tablets, or from
 * retry dialogs. mListGeneration and the loading flag keep late or stacked responses out of the
 * lists.
 */
package com.qualevel.solrebex.controller.page.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceActivity;
import com.qualevel.solrebex.controller.adapter.SearchArticleResultAdapter;
import com.qualevel.solrebex.controller.adapter.SearchClipResultAdapter;
import com.qualevel.solrebex.controller.adapter.SearchEpisodeResultAdapter;
import com.qualevel.solrebex.controller.adapter.SearchProgrammeResultAdapter;
import com.qualevel.solrebex.controller.network.viu.request.SearchArticleListRequest;
import com.qualevel.solrebex.controller.network.viu.request.SearchClipListRequest;
import com.qualevel.solrebex.controller.network.viu.request.SearchEpisodeListRequest;
import com.qualevel.solrebex.controller.network.viu.request.SearchGroupRequest;
import com.qualevel.solrebex.controller.network.viu.request.SearchProgrammeListRequest;
import com.qualevel.solrebex.model.solrebex.article.Articles;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.network.SearchArticleListResp;
import com.qualevel.solrebex.model.solrebex.network.SearchClipListResp;
import com.qualevel.solrebex.model.solrebex.network.SearchEpisodeListResp;
import com.qualevel.solrebex.model.solrebex.network.SearchGroupResp;
import com.qualevel.solrebex.model.solrebex.network.SearchProgrammeListResp;
import com.qualevel.solrebex.model.solrebex.program.HotProgramme;
import com.qualevel.solrebex.model.solrebex.search.group.Result;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.program.ProgramHeaderView;
import com.qualevel.solrebex.view.search.RecyclerLoadingView;
import com.qualevel.solrebex.view.search.SearchTabView;
import com.qualevel.solrebex.view.search.SearchToolbarView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The layout comes from the ContentView annotation. The activity takes keyword events from the
 * toolbar view and tab events from the tab strip.
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends AbsSpiceActivity implements SearchToolbarView.OnSearchKeywordsChangeListener , SearchTabView.OnTabSelectedListener{

    private static String TAG = SearchActivity.class.getSimpleName();

    @InjectView(R.id.ll_search_root) LinearLayout mLl_search_root;
    @InjectView(R.id.ll_search_background)  LinearLayout mLl_search_background;
    @InjectView(R.id.stv_search) SearchToolbarView mStv_search;
    @InjectView(R.id.stlv_search)  SearchTabView mStlv_search;
    /**
     * Loading overlay shown while a request is pending; each success or failure path hides it
     * again.
     */
    @InjectView(R.id.rl_search_loading)  RelativeLayout mRl_search_loading;
    @InjectView(R.id.frv_search) FamiliarRecyclerView mFrv_search;

    /**
     * Panel shown in place of the list by displayNoResultView and hidden again when a group or
     * list response arrives with results.
     */
    @InjectView(R.id.rl_search_noresult) RelativeLayout mRl_search_noresult;
    @InjectView(R.id.tv_search_noresult) TextView mTv_search_noresult;


    /**
     * Footer row added to or removed from the list by setUI; getMore treats a footer count of 1 as
     * the sign that more pages can follow.
     */
    RecyclerLoadingView mRecyclerLoadingView;
    /**
     * Adapter of the current tab, or null after resetAdapter. The list listeners test its runtime
     * class to decide between refreshing it and replacing it.
     */
    RecyclerView.Adapter mSearchAdapter;
    ProgramHeaderView mProgramHeaderView;

    /**
     * There is one accumulating list per result type. sendSearchListRequest and the retry dialogs
     * use its size as the offset of the next page, so clearing it restarts paging at the init
     * value.
     */
    List<HotProgramme> mProgrammeResultList;
    List<Episode> mEpisodeResultList;
    List<Episode> mClipResultList;
    ArrayList<Articles> mArticleResultList;

    /**
     * On tablets this holds a two-column GridLayoutManager. That class extends
     * LinearLayoutManager, so the scroll listener can still call findFirstVisibleItemPosition.
     */
    LinearLayoutManager mLinearLayoutManager;
    User mUser;

    /**
     * Kept so that onResume and the group retry dialog can run the same request again.
     */
    SearchGroupRequest searchGroupRequest;

    /**
     * These three are scratch values written by the scroll listener on every downward scroll
     * event.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Guards against stacking page requests: set true when a page is requested or a tab is chosen,
     * false only when a page with results arrives.
     */
    boolean loading = true;
    String mSearchKeyWord;
    /**
     * Starts false and is set to true after the first group response. Only that first response
     * sends a list request itself.
     */
    boolean mIsRun = false;

    /**
     * Offset and page size from the most recent sendSearchListRequest call. The retry dialogs
     * reuse them when the matching list is still empty.
     */
    private int mInit = 0;
    private int mLimit = 10;

    /**
     * Raised by resetAdapter; list responses for requests made before the last reset are ignored.
     */
    private int mListGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, before the superclass builds the activity.
        Util.setUserInterfaceLanguage(this);
        super.onCreate(savedInstanceState);
        mUser = new User(this);
        Util.sendAppEventTracker(this,"Search","","");

        if(Constants.isTablet){
            Util.resizeActivity(getWindowManager(),getWindow());
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The re-attach runs only while no results are shown and the spice manager has no requests
        // waiting to launch.
        if(mSearchAdapter == null) {
            if (this.getSolreBexSpiceManager().getRequestToLaunchCount() == 0) {
                // Reconnects a new listener to a group request still pending under the same key,
                // so a response is not lost across pause and resume.
                getSolreBexSpiceManager().addListenerIfPending(SearchGroupResp.class, "searchGroupRequest", new SearchGroupRequestListener());
                if (searchGroupRequest != null) {
                    // searchGroupRequest is null until the first search, so this cache-or-network
                    // fetch happens only after one.
                    getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(searchGroupRequest, "searchGroupRequest", -1L, new SearchGroupRequestListener());
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The injected views are in place here, so the toolbar can be bound and this activity
        // registered for its keyword events.
        super.onPostCreate(savedInstanceState);

        mStv_search.bindModel(this);
        mStv_search.OnSearchKeywordsChangeListenerRegister(this);



        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The header is built and titled with the popular-programs string only when it does not
        // exist yet.
        if(mProgramHeaderView == null) {
            mProgramHeaderView = new ProgramHeaderView(this);
            mProgramHeaderView.setLayoutParams(layoutParams);
            mProgramHeaderView.bindModel(getResources().getString(R.string.search__popular_programs));
        }

        mRecyclerLoadingView = new RecyclerLoadingView(this);
        mRecyclerLoadingView.setLayoutParams(layoutParams);

        if(!Constants.isTablet) {
            mLinearLayoutManager = new LinearLayoutManager(this);
        }else {
            mLinearLayoutManager = new GridLayoutManager(this,2);
        }

        mFrv_search.setLayoutManager(mLinearLayoutManager);
        mFrv_search.setHasFixedSize(true);

        mFrv_search.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy>0){ // dy > 0 mean scroll down,

                    if(mLinearLayoutManager != null) {//只監控大於0的，上滑不監控
                        visibleItemCount = mLinearLayoutManager.getChildCount();
                        totalItemCount = mLinearLayoutManager.getItemCount();
                        pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

                        // A position of -1 means no tab is selected, so there is no type to page.
                        if(mStlv_search.getSelectedTabPosition() != -1) {
                            final Result result = (Result) mStlv_search.getTabAt(mStlv_search.getSelectedTabPosition()).getTag();

                            if (mSearchAdapter != null) {

                                // Paging stops once the adapter's item count equals the selected
                                // group's c.
                                if(mSearchAdapter.getItemCount() != result.c) {
                                    // Example: 10 items, 4 on screen, first visible at position 6,
                                    // so 4 + 6 >= 10 and the next page is requested. The loading
                                    // flag stops a second request until the page arrives.
                                    if (!loading && visibleItemCount + pastVisiblesItems >= totalItemCount) {
                                        loading = true;
                                        // The init of 0 only applies to an empty list. With 10
                                        // results held, the request's offset is 10.
                                        sendSearchListRequest(result.type, 0, mLimit);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        });

    }


    /**
     * Stores init and limit for the retry dialogs, then matches the type against four string
     * resources to choose the request. Each request gets the toolbar's current keyword and an
     * offset equal to the current list size, or init when that list is empty. Example: 20 episodes
     * loaded and init 0 gives offset 20. All four lists must be non-null first, which resetAdapter
     * guarantees.
     */
    private void sendSearchListRequest(String type, int init, int limit){
        mInit = init;
        mLimit = limit;
        if(type.equals(getResources().getString(R.string.key__search_programme))){
            SearchProgrammeListRequest searchProgrammeListRequest = new SearchProgrammeListRequest(mStv_search.getKeyword(), mProgrammeResultList.size() != 0 ? mProgrammeResultList.size() : init, limit);
            // Each type runs under its own fixed request key, and its own listener class appends
            // the page to that type's list.
            getSolreBexSpiceManager().execute(searchProgrammeListRequest,"searchProgrammeListRequest", -1L, new SearchProgrammeListRequestListener());

        }else if(type.equals(getResources().getString(R.string.key__search_episode))) {
            SearchEpisodeListRequest searchEpisodeListRequest = new SearchEpisodeListRequest(mStv_search.getKeyword(), mEpisodeResultList.size() != 0 ? mEpisodeResultList.size() : init, limit);
            getSolreBexSpiceManager().execute(searchEpisodeListRequest,"searchEpisodeListRequest", -1L, new SearchEpisodeListRequestListener());

        }else  if(type.equals(getResources().getString(R.string.key__search_clip))) {
            SearchClipListRequest searchClipListRequest = new SearchClipListRequest(mStv_search.getKeyword(), mClipResultList.size() != 0 ? mClipResultList.size() : init, limit);
            getSolreBexSpiceManager().execute(searchClipListRequest, "searchClipListRequest", -1L, new SearchClipListRequestListener());

        }else  if(type.equals(getResources().getString(R.string.key__search_article))) {
            SearchArticleListRequest searchArticleListRequest = new SearchArticleListRequest(mStv_search.getKeyword(), mArticleResultList.size() != 0 ? mArticleResultList.size() : init, limit);
            getSolreBexSpiceManager().execute(searchArticleListRequest, "searchArticleListRequest", -1L, new SearchArticleListRequestListener());

        }else {
            // A type matching none of the four keys shows the no-result text with an empty
            // keyword.
            displayNoResultView("");
        }
    }

    /**
     * Hides both the loading overlay and the list, then fills the placeholder string with the
     * keyword before showing the panel.
     */
    private void displayNoResultView(String keyword){
        mRl_search_loading.setVisibility(View.GONE);
        mFrv_search.setVisibility(View.GONE);
        mTv_search_noresult.setText(String.format(getResources().getString(R.string.search__empty_placeholder_an), keyword));
        mRl_search_noresult.setVisibility(View.VISIBLE);
    }

    /**
     * Increments the generation first. Listeners created before this call then hold an older value
     * and drop their responses.
     */
    private void resetAdapter(){
        mListGeneration++;
        mSearchAdapter = null;
        // Detaches the old adapter so the list shows nothing while the first page of the new
        // search or tab is loading.
        mFrv_search.setAdapter(mSearchAdapter);
        // Each list is created on first use and cleared afterwards. The adapters receive these
        // same list objects, so clearing rather than replacing keeps any later adapter reading the
        // live list.
        if(mProgrammeResultList == null){
            mProgrammeResultList = new ArrayList<>();
        }else{
            mProgrammeResultList.clear();
        }

        if(mEpisodeResultList == null){
            mEpisodeResultList = new ArrayList<>();
        }else{
            mEpisodeResultList.clear();
        }

        if(mClipResultList == null){
            mClipResultList = new ArrayList<>();
        }else{
            mClipResultList.clear();
        }

        if(mArticleResultList == null){
            mArticleResultList = new ArrayList<>();
        }else{
            mArticleResultList.clear();
        }
    }


    /**
     * Reads the selected tab's Result and compares its c with the size of the list for that type
     * to decide the footer. Finally the list is made visible.
     */
    private void setUI(){
        // Stays -1 when the type matches none of the four keys, so any c of 0 or more adds the
        // footer.
        int totalSearchSize = -1;
        com.qualevel.solrebex.model.solrebex.search.group.Result result = (com.qualevel.solrebex.model.solrebex.search.group.Result)  mStlv_search.getTabAt( mStlv_search.getSelectedTabPosition()).getTag();
        if(result.type.equals(getString(R.string.key__search_programme))){
             totalSearchSize = mProgrammeResultList.size() ;
        }else if(result.type.equals(getString(R.string.key__search_episode))){
            totalSearchSize = mEpisodeResultList.size() ;
        }else if(result.type.equals(getString(R.string.key__search_clip))){
            totalSearchSize = mClipResultList.size() ;
        }else if(result.type.equals(getString(R.string.key__search_article))){
            totalSearchSize = mArticleResultList.size() ;
        }

        // show the loading footer while more results remain on the server
        if(result.c > totalSearchSize){
            // Example: c of 25 with 10 programmes held adds the footer; c of 10 with 10 held
            // removes it.
            mFrv_search.addFooterView(mRecyclerLoadingView);
        }else{
            mFrv_search.removeFooterView(mRecyclerLoadingView);
        }

        mFrv_search.setVisibility(View.VISIBLE);

    }

    @Override
    public void OnSearchClicked(String keywords) {

        // The list is hidden and the loader shown until the group response arrives.
        mFrv_search.setVisibility(View.GONE);
        mRl_search_loading.setVisibility(View.VISIBLE);
        mLl_search_background.setBackground(null);
        mLl_search_background.setBackgroundColor(getResources().getColor(R.color.white));
        mSearchKeyWord = keywords;
        // Clears the results of the previous search and invalidates its pending list responses
        // before the new group request goes out.
        resetAdapter();

        // The group request carries the keyword and the current interface language.
        searchGroupRequest = new SearchGroupRequest(mSearchKeyWord, Util.getCurrentLanguage(this));
        getSolreBexSpiceManager().execute(searchGroupRequest, "searchGroupRequest", -1L, new SearchGroupRequestListener());
    }



    @Override
    public void OnTabSelected(final String type) {
        // Setting loading here blocks the scroll listener from paging the old list during the
        // delay.
        mRl_search_loading.setVisibility(View.VISIBLE);
        loading = true;

        // The Handler belongs to the thread that calls this method, and the Runnable runs there
        // after 1000 ms. The reset therefore happens one second after the tab change, and
        // responses for the previous tab that arrive earlier are still accepted.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                resetAdapter();
                // The first page of the new tab always starts at offset 0 with 10 items, because
                // resetAdapter has just emptied every list.
                sendSearchListRequest(type,0, 10);
            }
        }, 1000);

    }

    /**
     * Runs only when a new adapter has just been attached, which is for the first page of a tab.
     * On tablets, when the footer is present and that page holds exactly 10 items, it requests the
     * next page at once. Otherwise only a downward scroll would ask for it. Phones rely on
     * scrolling alone.
     */
    private void getMore(List list){
        if(mStlv_search.getSelectedTabPosition() != -1) {
            final Result result = (Result) mStlv_search.getTabAt(mStlv_search.getSelectedTabPosition()).getTag();
            if(Constants.isTablet) {
                if (mFrv_search.getFooterViewsCount() == 1 && list.size() == 10) {
                    loading = true;
                    // The offset is the list's size, 10 in this case, and mLimit is whatever the
                    // last sendSearchListRequest stored.
                    sendSearchListRequest(result.type, list.size(), mLimit);
                }
            }
        }
    }


    private class SearchGroupRequestListener implements RequestListener<SearchGroupResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // The no-result panel is shown with the keyword behind the retry dialog, so the screen
            // is not left empty.
            displayNoResultView(mSearchKeyWord);

            mRl_search_loading.setVisibility(View.GONE);
            // The dialog text is the no-network message when the device is offline and the general
            // error message otherwise.
            if(!Util.isOnline(SearchActivity.this)){
                retry(SearchActivity.this.getResources().getString(R.string.popup__no_network));
            }else {

                retry(SearchActivity.this.getResources().getString(R.string.general_cms_error));
            }

        }

        /**
         * The retry button runs the stored searchGroupRequest again under the same key, with a new
         * listener of this class.
         */
        private void retry(String message){
            Util.showRetryAlertDialog(SearchActivity.this, message)
                    .setPositiveButton(SearchActivity.this.getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRl_search_loading.setVisibility(View.VISIBLE);
                            getSolreBexSpiceManager().execute(searchGroupRequest, "searchGroupRequest", -1L, new SearchGroupRequestListener());
                        }
                    })
                    .show();
        }



        @Override
        public void onRequestSuccess(SearchGroupResp searchGroupResp) {
            mRl_search_noresult.setVisibility(View.GONE);
            // Binds the tabs to the groups in the response and registers the activity for tab
            // selection through the OndateSelectedListenerRegister method.
            mStlv_search.bindModel(searchGroupResp.result);

            mStlv_search.OndateSelectedListenerRegister(SearchActivity.this);

            Result result = null;

            // pick the first group that has any results
            for (int i = 0; i < searchGroupResp.result.size(); i++) {
                Result mResult1 = searchGroupResp.result.get(i);
                if(mResult1.c > 0){
                    result = mResult1;
                    break;
                }

            }

            // If no group has a c above zero, the keyword carried in the response's params is
            // shown in the no-result panel.
            if(result != null){
                mRl_search_loading.setVisibility(View.VISIBLE);
                // The loader stays visible even when mIsRun blocks the request here. The next list
                // response or the group failure path hides it again.
                if(!mIsRun){
                    sendSearchListRequest(result.type, 0, 10);
                }

            }else {
                displayNoResultView(searchGroupResp.params.getKeyword());
            }
            mIsRun = true;

        }
    }


    private class SearchProgrammeListRequestListener implements RequestListener<SearchProgrammeListResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mRl_search_loading.setVisibility(View.GONE);
            if(!Util.isOnline(SearchActivity.this)){
                retry(SearchActivity.this.getResources().getString(R.string.popup__no_network));
            }else {

                retry(SearchActivity.this.getResources().getString(R.string.general_cms_error));
            }

        }

        /**
         * Rebuilds the same request from the current list size, or mInit when the list is empty,
         * with mLimit. The new listener captures the generation current at the moment the button
         * is pressed.
         */
        private void retry(String message){
            Util.showRetryAlertDialog(SearchActivity.this, message)
                    .setPositiveButton(SearchActivity.this.getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRl_search_loading.setVisibility(View.VISIBLE);
                            SearchProgrammeListRequest searchProgrammeListRequest = new SearchProgrammeListRequest(mStv_search.getKeyword(), mProgrammeResultList.size() != 0 ? mProgrammeResultList.size() : mInit, mLimit);
                            getSolreBexSpiceManager().execute(searchProgrammeListRequest,"searchProgrammeListRequest", -1L, new SearchProgrammeListRequestListener());
                        }
                    })
                    .show();
        }


        /**
         * Field initializers run when the listener is constructed, so this records the generation
         * at the time the request was made.
         */
        private final int mGeneration = mListGeneration;

        @Override
        public void onRequestSuccess(SearchProgrammeListResp searchProgrammeListResp) {
            // A reset since the request was sent means this page belongs to an earlier search or
            // tab and must not be merged into the cleared list.
            if(mGeneration != mListGeneration){
                return;
            }
            // The no-result panel is shown only when the response is empty and nothing was loaded
            // before. An empty later page instead leaves loading cleared and the existing rows in
            // place.
            if(searchProgrammeListResp.result.size() == 0 && mProgrammeResultList.size() == 0){
                displayNoResultView(mStv_search.getKeyword());
            }else {
                loading = false;
                mProgrammeResultList.addAll(searchProgrammeListResp.result);
                mRl_search_noresult.setVisibility(View.GONE);

                // setUI runs after the append, so the footer decision sees the new list size.
                setUI();

                // The adapter is refreshed when it already shows programmes. Otherwise a new one
                // is built over the shared list, and getMore gets its single chance to prefetch.
                if(mSearchAdapter instanceof SearchProgrammeResultAdapter){
                    mSearchAdapter.notifyDataSetChanged();
                }else {
                    mSearchAdapter = new SearchProgrammeResultAdapter(SearchActivity.this, mUser, mProgrammeResultList);
                    mFrv_search.setAdapter(mSearchAdapter);

                    getMore(mProgrammeResultList);
                }
            }
            // Runs on both branches, so the tab strip is shown and the loader hidden even when
            // there are no results.
            mStlv_search.setVisibility(View.VISIBLE);
            mRl_search_loading.setVisibility(View.GONE);
        }
    }

    private class SearchEpisodeListRequestListener implements RequestListener<SearchEpisodeListResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mRl_search_loading.setVisibility(View.GONE);
            if(!Util.isOnline(SearchActivity.this)){
                retry(SearchActivity.this.getResources().getString(R.string.popup__no_network));
            }else {

                retry(SearchActivity.this.getResources().getString(R.string.general_cms_error));
            }

        }

        /**
         * Same retry flow as the programme listener, here using the episode list's size for the
         * offset.
         */
        private void retry(String message){
            Util.showRetryAlertDialog(SearchActivity.this, message)
                    .setPositiveButton(SearchActivity.this.getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRl_search_loading.setVisibility(View.VISIBLE);
                            SearchEpisodeListRequest searchEpisodeListRequest = new SearchEpisodeListRequest(mStv_search.getKeyword(), mEpisodeResultList.size() != 0 ? mEpisodeResultList.size() : mInit, mLimit);
                            getSolreBexSpiceManager().execute(searchEpisodeListRequest,"searchEpisodeListRequest", -1L, new SearchEpisodeListRequestListener());
                        }
                    })
                    .show();
        }


        /**
         * Generation captured when this request is sent; see the programme listener.
         */
        private final int mGeneration = mListGeneration;

        @Override
        public void onRequestSuccess(SearchEpisodeListResp searchEpisodeListResp) {
            if(mGeneration != mListGeneration){
                return;
            }
            // An empty response counts as no result only when the episode list is still empty.
            if(searchEpisodeListResp.result.size() == 0 && mEpisodeResultList.size() == 0){
                displayNoResultView(mStv_search.getKeyword());
            }else {
                loading = false;
                mEpisodeResultList.addAll(searchEpisodeListResp.result);
                mRl_search_noresult.setVisibility(View.GONE);

                setUI();

                // A new episode adapter replaces the adapter of any other type, and only that
                // first attachment calls getMore.
                if (mSearchAdapter instanceof SearchEpisodeResultAdapter) {
                    mSearchAdapter.notifyDataSetChanged();
                } else {
                    mSearchAdapter = new SearchEpisodeResultAdapter(SearchActivity.this, mUser, mEpisodeResultList);
                    mFrv_search.setAdapter(mSearchAdapter);

                    getMore(mEpisodeResultList);
                }
            }
            mStlv_search.setVisibility(View.VISIBLE);
            mRl_search_loading.setVisibility(View.GONE);
        }
    }

    private class SearchClipListRequestListener implements RequestListener<SearchClipListResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mRl_search_loading.setVisibility(View.GONE);
            if(!Util.isOnline(SearchActivity.this)){
                retry(SearchActivity.this.getResources().getString(R.string.popup__no_network));
            }else {

                retry(SearchActivity.this.getResources().getString(R.string.general_cms_error));
            }
        }

        /**
         * Same retry flow, using the clip list's size for the offset. The int -1 is widened to the
         * long cache-duration argument.
         */
        private void retry(String message){
            Util.showRetryAlertDialog(SearchActivity.this, message)
                    .setPositiveButton(SearchActivity.this.getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRl_search_loading.setVisibility(View.VISIBLE);
                            SearchClipListRequest searchClipListRequest = new SearchClipListRequest(mStv_search.getKeyword(), mClipResultList.size() != 0 ? mClipResultList.size(): mInit, mLimit);
                            getSolreBexSpiceManager().execute(searchClipListRequest, "searchClipListRequest", -1, new SearchClipListRequestListener());
                        }
                    })
                    .show();
        }

        /**
         * Generation captured when this request is sent; see the programme listener.
         */
        private final int mGeneration = mListGeneration;

        @Override
        public void onRequestSuccess(SearchClipListResp searchClipListResp) {
            if(mGeneration != mListGeneration){
                return;
            }
            if(searchClipListResp.result.size() == 0 && mClipResultList.size() == 0){
                displayNoResultView(mStv_search.getKeyword());
            }else {
                loading = false;
                mClipResultList.addAll(searchClipListResp.result);
                mRl_search_noresult.setVisibility(View.GONE);

                setUI();

                // Clip results use their own adapter class over mClipResultList, which holds
                // Episode items like the episode list does.
                if(mSearchAdapter instanceof SearchClipResultAdapter){
                    mSearchAdapter.notifyDataSetChanged();
                }else {
                    mSearchAdapter = new SearchClipResultAdapter(SearchActivity.this, mUser, mClipResultList);
                    mFrv_search.setAdapter(mSearchAdapter);

                    getMore(mClipResultList);
                }
            }
            mStlv_search.setVisibility(View.VISIBLE);
            mRl_search_loading.setVisibility(View.GONE);
        }
    }

    private class SearchArticleListRequestListener implements RequestListener<SearchArticleListResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mRl_search_loading.setVisibility(View.GONE);
            if(!Util.isOnline(SearchActivity.this)){
                retry(SearchActivity.this.getResources().getString(R.string.popup__no_network));
            }else {

                retry(SearchActivity.this.getResources().getString(R.string.general_cms_error));
            }
        }

        /**
         * Same retry flow, using the article list's size for the offset.
         */
        private void retry(String message){
            Util.showRetryAlertDialog(SearchActivity.this, message)
                    .setPositiveButton(SearchActivity.this.getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRl_search_loading.setVisibility(View.VISIBLE);
                            SearchArticleListRequest searchArticleListRequest = new SearchArticleListRequest(mStv_search.getKeyword(), mArticleResultList.size() != 0 ? mArticleResultList.size() : mInit, mLimit);
                            getSolreBexSpiceManager().execute(searchArticleListRequest, "searchArticleListRequest", -1L, new SearchArticleListRequestListener());
                        }
                    })
                    .show();
        }

        /**
         * Generation captured when this request is sent; see the programme listener.
         */
        private final int mGeneration = mListGeneration;

        @Override
        public void onRequestSuccess(SearchArticleListResp searchArticleListResp) {
            if(mGeneration != mListGeneration){
                return;
            }
            if(searchArticleListResp.result.size() == 0 && mArticleResultList.size() == 0){
                displayNoResultView(mStv_search.getKeyword());
            }else {
                loading = false;
                mArticleResultList.addAll(searchArticleListResp.result);
                mRl_search_noresult.setVisibility(View.GONE);

                setUI();

                if(mSearchAdapter instanceof SearchArticleResultAdapter){
                    mSearchAdapter.notifyDataSetChanged();
                }else {
                    // Unlike the other three adapters, the article adapter also receives the tab
                    // strip view.
                    mSearchAdapter = new SearchArticleResultAdapter(SearchActivity.this, mUser, mArticleResultList, mStlv_search);
                    mFrv_search.setAdapter(mSearchAdapter);

                    getMore(mArticleResultList);
                }
            }
            mStlv_search.setVisibility(View.VISIBLE);
            mRl_search_loading.setVisibility(View.GONE);
        }
    }
}
