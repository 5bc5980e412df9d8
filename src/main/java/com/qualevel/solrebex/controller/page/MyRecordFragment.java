/*
 * Loads the signed-in user's watch history and favourite ("chase") list, and shows each as a row
 * on a leanback browse screen. On every resume it cancels any earlier request, clears the rows and
 * puts a spinner over the browse container. It then requests both lists in parallel and stores
 * them on the shared UserInfo object. The history row is built first and the chase row second, and
 * each is built only when its list is not empty. When both lists are empty, a text overlay shows
 * an empty-records message instead. Clicking a chase opens the programme detail screen, and
 * clicking a history entry starts playback where the user stopped.
 */
package com.qualevel.solrebex.controller.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsBrowseFragment;
import com.qualevel.solrebex.controller.network.viu.APIManagerV2;
import com.qualevel.solrebex.controller.page.player.VideoPlaybackActivity;
import com.qualevel.solrebex.model.solrebex.network.UserFavouriteResp;
import com.qualevel.solrebex.model.solrebex.network.UserHistoryResp;
import com.qualevel.solrebex.model.solrebex.user.Chase;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.util.SolreBexTracker;
import com.qualevel.solrebex.view.GeneralEpisodePresenter;
import com.qualevel.solrebex.view.GeneralProgrammePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MyRecordFragment extends AbsBrowseFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    private static final String TAG = MyRecordFragment.class.getSimpleName();

    /**
     * Keys into mCategoryAdapters, one for each row, so that a refetch refills the same item
     * adapter instead of building a new one.
     */
    private static final String CATEGORY_HISTORY = "history";
    private static final String CATEGORY_FAVOURITE = "favourite";

    private ArrayObjectAdapter mCategoryRowAdapter;
    private Map<String, ArrayObjectAdapter> mCategoryAdapters = new HashMap<>();

    private SpinnerFragment mSpinnerFragment;
    /**
     * Created once with the fragment and then added and removed again and again, which is why
     * setupContent checks isAdded() before adding it.
     */
    private TextOverlayFragment mTextOverlayFragment = new TextOverlayFragment();

    /**
     * Replaced on each fetch, and holds the single zipped request so that it can be cancelled.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Set in onActivityCreated, and both the fetch and setupContent dereference it, so they rely
     * on that having run first.
     */
    UserInfo mUser = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.dark_grey));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes both overlays with the view so they don't stay attached to the activity's
        // container after this fragment's view is gone.
        // No spinner exists when every fetch so far stopped at the offline check.
        if (mSpinnerFragment != null) {
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
        }
        getFragmentManager().beginTransaction().remove(mTextOverlayFragment).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fetch writes its results into this object and setupContent reads them back from it,
        // so the rows always reflect what was last stored here.
        mUser = UserInfo.getInstance(getActivity());

        setOnItemViewClickedListener(new ItemViewClickedListener());

        createCategoryRowAdapter();
    }


    /**
     * Ignores the argument and always asks the parent to expand.
     */
    @Override
    public void setExpand(boolean isExpand) {
        super.setExpand(true);
    }

    /**
     * Every row shares one ListRowPresenter with shadows off, and the selector returns it for any
     * object.
     */
    private void createCategoryRowAdapter() {
        ListRowPresenter normalListRowPresenter = new ListRowPresenter();
        normalListRowPresenter.setShadowEnabled(false);

        mCategoryRowAdapter = new ArrayObjectAdapter(
                new PresenterSelector() {
                    @Override
                    public Presenter getPresenter(Object o) {
                        return normalListRowPresenter;
                    }

                    @Override
                    public Presenter[] getPresenters() {
                        return new Presenter[]{normalListRowPresenter};
                    }
                }
        );

        setAdapter(mCategoryRowAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        SolreBexTracker.getInstance(getActivity()).sendAppEventTracker("Profile", "", "");
        // Refetches on every resume, so the lists are current again after the user returns from
        // playback or a detail screen.
        fetchUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight, so its callbacks don't touch the fragment after it
        // is destroyed.
        unSubscribeAll();
    }

    private void unSubscribeAll() {
        // Null until the first fetch has run, so this check makes early calls do nothing.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

    /**
     * Clears the rows, shows the spinner, fetches both lists and rebuilds the rows on success, or
     * offers a retry dialog on failure.
     */
    private void fetchUserInfo() {
        unSubscribeAll();
        mCompositeSubscription = new CompositeSubscription();
        // Removes a spinner left over from an earlier fetch before a new one may be added.
        if (mSpinnerFragment != null) {
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
        }

        // When offline, it returns before clearing the rows, so whatever rows were already shown
        // stay on screen.
        if (!Util.isOnline(getActivity())) {
            // alert here
            Util.showAlertDialog(getActivity(), getString(R.string.popup__no_network));
            return;
        }

        // Required because the refresh methods append a new ListRow each time; without clearing,
        // each resume would stack duplicate rows.
        mCategoryRowAdapter.clear();
        mSpinnerFragment = new SpinnerFragment();
        getFragmentManager().beginTransaction().add(R.id.main_browse_fragment
                , mSpinnerFragment).commit();

        // zip waits for both responses, each requested on its own new thread with the access token
        // as a Bearer header. If either request fails, onError runs and no rows are rebuilt.
        Subscription subscription = Observable.zip(
                APIManagerV2.getInstance(getActivity()).getSolreBexService().retrieveUserHistoryObservable("Bearer " + mUser.getAccessToken()).onBackpressureBuffer().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),
                APIManagerV2.getInstance(getActivity()).getSolreBexService().retrieveUserFacvouriteObservable("Bearer " + mUser.getAccessToken()).onBackpressureBuffer().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),
                new Func2<UserHistoryResp, UserFavouriteResp, Void>() {
                    @Override
                    public Void call(UserHistoryResp userHistoryResp, UserFavouriteResp userFavouriteResp) {
                        mUser.setHistories(userHistoryResp.getHistories());
                        mUser.commit();

                        mUser.setChases(userFavouriteResp.getChases());
                        mUser.commit();

                        return null;
                    }
                }
        ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Subscriber<Void>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("Vincent", "onError: " + e.getMessage() + " " + e.getLocalizedMessage() );
                                // The spinner is removed only when the activity's isPaused() is
                                // false; a fragment commit issued after the activity has saved its
                                // state throws.
                                if (!((MainActivity)getActivity()).isPaused()){
                                    getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                                }

                                // Building the dialog needs an attached activity and its
                                // resources.
                                if(isAdded()){
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(MyRecordFragment.this.getResources().getString(R.string.general_cms_error))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // A logged-in user simply refetches. Otherwise it
                                                    // goes to the mine page through a parent
                                                    // IndexFragment, or restarts MainActivity when there
                                                    // is no such parent.
                                                    if(mUser.isLogined()){
                                                        fetchUserInfo();
                                                    }else{
                                                        if (getParentFragment() instanceof IndexFragment) {
                                                            ((IndexFragment)getParentFragment()).navToMine();
                                                        } else {
                                                            ((MainActivity)getActivity()).restartActivity();
                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.popup__cancel), null)
                                            .create().show();
                                }
                            }

                            @Override
                            public void onNext(Void aVoid) {
                                if (!((MainActivity)getActivity()).isPaused()){
                                    getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                                }

                                // Building rows calls getString and getActivity, which need the
                                // fragment to be attached.
                                if (!isAdded()) {
                                    return;
                                }

                                setupContent();
                            }
                        }
                );

        mCompositeSubscription.add(subscription);
    }

    /**
     * Refills the cached history adapter with the list, wraps it in a new ListRow under the
     * history header, and appends that row. For example, with 3 histories the adapter holds items
     * 0 to 2 and one row is added. An empty list adds nothing.
     */
    private void refreshHistoryAdapter(List<History> histories) {
        if (histories.size() > 0) {

            ArrayObjectAdapter adapter = mCategoryAdapters.get(CATEGORY_HISTORY);
            HeaderItem headerItem = new HeaderItem(getString(R.string.account__history));

            if (adapter == null) {

                GeneralEpisodePresenter presenter = new GeneralEpisodePresenter(getActivity());
                adapter = new ArrayObjectAdapter(presenter);
                mCategoryAdapters.put(CATEGORY_HISTORY, adapter);
            }

            adapter.clear();
            adapter.addAll(0, histories);
            adapter.notifyArrayItemRangeChanged(0, histories.size());

            ListRow listRow = new ListRow(headerItem, adapter);

            if (histories.size() > 0) {
                mCategoryRowAdapter.add(listRow);
            }
        }
    }


    /**
     * Follows the same steps as the history refresh, but uses a programme presenter and the
     * favourite key. For example, with 2 chases one row holding 2 items is appended.
     */
    private void refreshChaseAdapter(List<Chase> chases) {
        if (chases.size() > 0) {

            ArrayObjectAdapter adapter = mCategoryAdapters.get(CATEGORY_FAVOURITE);
            HeaderItem headerItem = new HeaderItem(getString(R.string.account__chase));

            if (adapter == null) {
                GeneralProgrammePresenter presenter = new GeneralProgrammePresenter(getActivity());
                adapter = new ArrayObjectAdapter(presenter);

                mCategoryAdapters.put(CATEGORY_FAVOURITE, adapter);
            }

            adapter.clear();
            adapter.addAll(0, chases);
            adapter.notifyArrayItemRangeChanged(0, chases.size());

            ListRow listRow = new ListRow(headerItem, adapter);
            if (chases.size() > 0) {
                mCategoryRowAdapter.add(listRow);
            }

        }
    }

    /**
     * Rows are appended in this order, so when both lists have items the history row sits above
     * the chase row. It assumes both getters return non-null lists.
     */
    private void setupContent() {

        if (mUser.getHistories().size() > 0) {
            refreshHistoryAdapter(mUser.getHistories());
        }
        if (mUser.getChases().size() > 0) {
            refreshChaseAdapter(mUser.getChases());
        }

        // For example, with 0 histories and 0 chases the overlay is shown. With 2 histories and 0
        // chases only the history row is built, and any overlay still shown is removed.
        if ((mUser.getHistories().size() + mUser.getChases().size()) == 0) {
            // The same overlay instance is reused on every resume, and adding it twice throws.
            if (!mTextOverlayFragment.isAdded()) {
                getFragmentManager().beginTransaction().add(R.id.main_browse_fragment
                        , mTextOverlayFragment).commit();
            }

            mTextOverlayFragment.setMessage(getString(R.string.record_empty_text));
        } else if (mTextOverlayFragment.isAdded()) {
            getFragmentManager().beginTransaction().remove(mTextOverlayFragment).commit();
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only Chase and History items react to a click; any other item type is ignored.
            if (item instanceof Chase) { // have a programme
                Intent intent = new Intent(getActivity(), ProgrammeDetailV2Activity.class);
                // Passes the chased item's programme to the detail screen, with "/" as the source
                // key.
                intent.putExtra("INITIAL_PROGRAMME", ((Chase) item).programme);
                intent.putExtra("SOURCE_KEY", "/");
                startActivity(intent);

            } else if (item instanceof History) {
                // have episode
                Intent intent = new Intent(getActivity(), VideoPlaybackActivity.class);
                intent.putExtra("Episode", ((History) item).video);
                // Passes the saved stop position, so playback resumes where the user left off.
                intent.putExtra("LAST_WATCH_POSITION", ((History) item).last_stop_at);
                intent.putExtra("SOURCE_KEY", "/watched");
                startActivity(intent);
            }
        }
    }
}
