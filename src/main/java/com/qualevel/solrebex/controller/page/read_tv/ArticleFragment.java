/*
 * Shows a paged list of articles in the current language, fetched ten at a time through the spice
 * manager under the request key "articlesRequest". onViewCreated sends the first page and attaches
 * a scroll listener whose onLoadMore asks for the next page, starting at the current list size.
 * Every response goes to an ArticlesRequestListener, which appends new articles to articlesList
 * and rebuilds the whole adapter chain with ad slots. The scroll listener keeps mStatePos and
 * mStateOffset current so that each rebuild can return the list to where the user was.
 */
package com.qualevel.solrebex.controller.page.read_tv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsEndlessRecyclerOnScrollListener;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragment;
import com.qualevel.solrebex.controller.adapter.AdSectionedRecyclerViewAdapter;
import com.qualevel.solrebex.controller.adapter.ArticleAdapter;
import com.qualevel.solrebex.controller.network.viu.request.ArticlesRequest;
import com.qualevel.solrebex.model.solrebex.article.Articles;
import com.qualevel.solrebex.model.solrebex.network.ArticlesResp;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.search.RecyclerLoadingView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ArticleFragment extends AbsSpiceFragment {

    private static String TAG = ArticleFragment.class.getSimpleName();

    ArticleAdapter mArticleAdapter;

    ArticlesRequest articlesRequest;

    LinearLayoutManager mLinearLayoutManager;

    @InjectView(R.id.frv_articlefragment) FamiliarRecyclerView mFrv_articlefragment;

    @InjectView(R.id.rl_articlefragment_loading) RelativeLayout mRl_articlefragment_loading;

    @InjectView(R.id.tv_empty_article) TextView tv_empty_article;

    //for scroll position saving
    public int mStatePos = 0;
    public float mStateOffset = 0;

    /**
     * Cleared once a page comes back with fewer than ten articles, or empty after some are shown;
     * onLoadMore then sends nothing more.
     */
    boolean mLoadMore = true;

    private boolean loading = true;

    /**
     * Offset of the last page requested. onLoadMore only sends a request once the list has grown
     * past it, so a repeated callback at the same size does nothing. It stays 0 while only the
     * first page has been asked for, and the retry dialog reads that as the first-page case.
     */
    int skip;

    /**
     * Footer shown while a further page loads; it is added in onLoadMore and removed only when
     * paging ends.
     */
    RecyclerLoadingView mRecyclerLoadingView;

    /**
     * Every article received so far; each ArticleAdapter built on success is given this same list.
     */
    ArrayList<Articles> articlesList = new ArrayList<>();

    public static ArticleFragment newInstance() {
        ArticleFragment articleFragment = new ArticleFragment();
        return articleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Util.setUserInterfaceLanguage(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_article, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.sendAppEventTracker(getActivity(), "ArticleList", "", "");

        // Only when nothing is queued: reattaches a listener to a pending "articlesRequest" and,
        // if a request was already built, runs it again through the cache so its result reaches
        // this fragment once more.
        if (getSolreBexSpiceManager().getRequestToLaunchCount() == 0) {
            getSolreBexSpiceManager().addListenerIfPending(ArticlesResp.class, "articlesRequest", new ArticlesRequestListener());

            if (articlesRequest != null) {
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(articlesRequest, "articlesRequest", -1L, new ArticlesRequestListener());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFrv_articlefragment.setHasFixedSize(false);

        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mFrv_articlefragment.setLayoutManager(mLinearLayoutManager);
        // The base listener decides when onLoadMore fires; these overrides record the scroll
        // position and request the next page.
        mFrv_articlefragment.addOnScrollListener(new AbsEndlessRecyclerOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //saves current scroll position
                mStatePos = mLinearLayoutManager.findFirstVisibleItemPosition();
                View firstItemView = mLinearLayoutManager.findViewByPosition(mStatePos);
                // When nothing is visible, findFirstVisibleItemPosition gives NO_POSITION (-1) and
                // no view is found, so the previous offset is kept.
                if (firstItemView != null) {
                    mStateOffset = firstItemView.getTop();
                }
            }

            @Override
            public void onLoadMore(int current_page) {
                // Example: with 10 articles shown and skip at 0, skip becomes 10 and items 10 to
                // 19 are requested. A second callback before that response arrives sees skip == 10
                // == size and sends nothing.
                if (mLoadMore && skip != articlesList.size()) {
                    skip = articlesList.size();

                    articlesRequest = new ArticlesRequest(Util.getCurrentLanguage(getActivity()), skip, 10);
                    getSolreBexSpiceManager().execute(articlesRequest, "articlesRequest", -1L, new ArticlesRequestListener());
                    mFrv_articlefragment.addFooterView(mRecyclerLoadingView);
                }
            }
        });

        // Full-width footer view, built once and reused for every next-page load.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRecyclerLoadingView = new RecyclerLoadingView(getActivity());
        mRecyclerLoadingView.setLayoutParams(layoutParams);

        // The full-screen spinner covers the first load; each listener callback hides it again.
        mRl_articlefragment_loading.setVisibility(View.VISIBLE);
        // First page: offset 0, page size 10.
        articlesRequest = new ArticlesRequest(Util.getCurrentLanguage(getActivity()), 0, 10);
        getSolreBexSpiceManager().execute(articlesRequest, "articlesRequest", -1L, new ArticlesRequestListener());
    }

    /**
     * Receives the result of each articles request. A new instance is passed to every execute, and
     * all of them work on the fragment's shared fields.
     */
    private class ArticlesRequestListener implements RequestListener<ArticlesResp> {


        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mRl_articlefragment_loading.setVisibility(View.GONE);

            // Offline gives the no-network message; otherwise the generic server error is shown.
            if (!Util.isOnline(getContext())) {
                retry(getActivity().getResources().getString(R.string.popup__no_network));
            } else {
                retry(getActivity().getResources().getString(R.string.general_cms_error));
            }
        }

        private void retry(String message) {

            Util.showRetryAlertDialog(getContext(), message).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mRl_articlefragment_loading.setVisibility(View.VISIBLE);
                    // Retry empties the list only when the first page is being requested, and
                    // re-sends the most recently built request.
                    if (skip == 0) {
                        articlesList.clear();
                    }

                    if (articlesRequest != null) {
                        getSolreBexSpiceManager().execute(articlesRequest, "articlesRequest", -1L, new ArticlesRequestListener());
                    }
                }
            }).show();
        }

        @Override
        public void onRequestSuccess(ArticlesResp articlesResp) {

            mRl_articlefragment_loading.setVisibility(View.GONE);

            // A null response or a null article list only hides the spinner and leaves the list as
            // it was.
            if (articlesResp == null || articlesResp.articles == null) {
                return;
            }

            // Three cases: an empty page after articles are shown ends paging; an empty first page
            // gets a plain adapter over the empty list; any other page is merged and shown with
            // ads.
            if (articlesResp.articles.size() == 0 && articlesList.size() != 0) {
                mLoadMore = false;
                mFrv_articlefragment.removeFooterView(mRecyclerLoadingView);
            } else if (articlesResp.articles.size() == 0 && articlesList.size() == 0) {
                mArticleAdapter = new ArticleAdapter(getContext(), articlesList);
                mFrv_articlefragment.setAdapter(mArticleAdapter);
                mArticleAdapter = null;

            } else {
                // A page shorter than the page size of 10 is taken as the last one.
                if (articlesResp.articles.size() < 10) {
                    mLoadMore = false;
                    mFrv_articlefragment.removeFooterView(mRecyclerLoadingView);
                }

                if (articlesList.size() > 0) {
                    // Stops the same page from being added twice, for instance when onResume
                    // replays the last request. If the last slug held equals the last slug of the
                    // response, the page is dropped; only these final items are compared.
                    if (!(articlesList.get((articlesList.size() - 1)).getSlug().equals(articlesResp.articles.get((articlesResp.articles.size() - 1)).getSlug())))
                        articlesList.addAll(articlesResp.articles);
                } else {
                    articlesList.addAll(articlesResp.articles);
                }

                // The adapters are rebuilt from scratch for every page, which is why the saved
                // scroll position is restored at the end.
                mArticleAdapter = new ArticleAdapter(getContext(), articlesList);
                List<AdSectionedRecyclerViewAdapter.Section> adsSections = new ArrayList<>();

                int max_ad = 0;
                // One ad after every third article, up to the number of Android banners in this
                // response. With 10 articles and 2 banners, the sections pair positions 3 and 6
                // with banner indexes 0 and 1; at i = 9 no banner index is left.
                for (int i = 3; i <= articlesList.size(); i+=3) {
                    if (max_ad < articlesResp.ad_spec.android.banners.size()) {
                        adsSections.add(new AdSectionedRecyclerViewAdapter.Section(i, max_ad));
                        max_ad++;
                    }
                }

                // The array is sized to the list so that toArray fills it in place.
                AdSectionedRecyclerViewAdapter.Section[] ads = new AdSectionedRecyclerViewAdapter.Section[adsSections.size()];
                AdSectionedRecyclerViewAdapter mSectionedAdapter = new AdSectionedRecyclerViewAdapter(getContext(), R.layout.section_ad, mArticleAdapter, articlesResp.ad_spec);
                mSectionedAdapter.setSections(adsSections.toArray(ads));
                mFrv_articlefragment.setAdapter(mSectionedAdapter);

                // setAdapter resets the list, so this returns to the first visible item and the
                // pixel offset recorded by the scroll listener.
                mLinearLayoutManager.scrollToPositionWithOffset(mStatePos, (int) mStateOffset);
            }
        }
    }
}
