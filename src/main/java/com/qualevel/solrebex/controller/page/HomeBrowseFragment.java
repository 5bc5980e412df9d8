/*
 * Builds the TV home page once its activity is created. It alerts when offline; otherwise it
 * resets the rows and subscriptions, zips the home-rows and hot-programme requests, and appends
 * one row per home row followed by the hot row. The subscriber ends the loading state when the
 * rows are built, and on error offers a retry dialog that runs the whole load again. Every resume
 * also sends a "Home" tracking event.
 */
package com.qualevel.solrebex.controller.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsProgramListRowsFragment;
import com.qualevel.solrebex.controller.network.viu.APIManagerV2;
import com.qualevel.solrebex.model.solrebex.channel.Channel;
import com.qualevel.solrebex.model.solrebex.network.HomeRowResp;
import com.qualevel.solrebex.model.solrebex.network.HotResp;
import com.qualevel.solrebex.util.SolreBexTracker;
import com.qualevel.solrebex.util.Util;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The TV home page (first row of IndexFragment): the home rows from the server (live channels,
 * episodes, programmes), then the hot programmes row.
 */
public class HomeBrowseFragment extends AbsProgramListRowsFragment {

    public static final String TAG = "HomeBrowseFragment";

    /**
     * Home rows are keyed by their index in the reply, so each gets its own category: a reply with
     * three rows gives "home0", "home1" and "home2". The hot row always uses the fixed key below.
     */
    private static final String CATEGORY_HOME = "home";
    private static final String CATEGORY_HOT = "hotProgramme";

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to this page counts again, not only the first
        // showing.
        SolreBexTracker.getInstance(getActivity()).sendAppEventTracker("Home", "", "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The page loads only here and from the retry button; resuming alone does not reload.
        fetchHome();
    }

    private void fetchHome() {
        if (!Util.isOnline(getActivity())) {
            Util.showAlertDialog(getActivity(), getString(R.string.popup__no_network));
            // The browse screen waits for its first page's data before it shows anything.
            notifyDataReady();
            return;
        }

        // Runs before the field gets a new container, so the previous container is not simply
        // overwritten while it still holds a subscription.
        unSubscribeAll();
        mCompositeSubscription = new CompositeSubscription();

        // Rows are only appended, so they are cleared first or a retry would repeat them.
        mCategoryRowAdapter.clear();
        startLoading();

        // Both requests run in parallel and the rows are built once both have answered. The home
        // rows are optional: when they fail, the hot row still shows. A failed hot request fails
        // the page.
        Subscription subscription = Observable.zip(
                APIManagerV2.getInstance(getActivity()).getSolreBexService().retrieveHomeRowObservable()
                        .onErrorReturn(new Func1<Throwable, HomeRowResp>() {
                            @Override
                            public HomeRowResp call(Throwable throwable) {
                                // The home-rows failure is only logged and turned into an empty
                                // response, so zip still gets a value and the hot row can be
                                // built.
                                Log.d(TAG, "home rows failed: " + throwable.getMessage());
                                return new HomeRowResp();
                            }
                        })
                        .onBackpressureBuffer().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),
                APIManagerV2.getInstance(getActivity()).getSolreBexService().retrieveHotObservable()
                        .onBackpressureBuffer().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),
                new Func2<HomeRowResp, HotResp, Void>() {
                    @Override
                    public Void call(HomeRowResp homeRowResp, HotResp hotResp) {
                        // The rows-null check also covers the empty response made above. For
                        // example, a reply with two rows appends "home0" and then "home1" in
                        // server order, and the hot row comes after them.
                        if (homeRowResp != null && homeRowResp.rows != null) {
                            for (int i = 0; i < homeRowResp.rows.size(); i++) {
                                addHomeRow(homeRowResp.rows.get(i), CATEGORY_HOME + i);
                            }
                        }

                        if (hotResp != null) {
                            refreshListRowAdapter(AdapterType.HOT_PROGRAMME, hotResp.results, getString(R.string.home__hot), CATEGORY_HOT);
                        }
                        // The combined value is not used; its arrival in onNext only marks that
                        // the rows are built.
                        return null;
                    }
                }
        ).subscribe(
                new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading state ends before the attachment check, so a detached
                        // fragment does not stay in the loading state.
                        HomeBrowseFragment.this.stopLoading();

                        // The dialog needs the activity, so a fragment that is no longer attached
                        // just stops here.
                        if (!isAdded()) {
                            return;
                        }

                        Log.d(TAG, "fetchHome onError: " + e.getMessage());

                        // The dialog cannot be dismissed by other means, so the user must choose
                        // retry or cancel; cancel only closes it and leaves the rows as they are.
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.general_cms_error))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The retry goes through the full load again: online
                                        // check, new subscriptions and cleared rows.
                                        fetchHome();
                                    }
                                })
                                .setNegativeButton(getString(R.string.popup__cancel), null)
                                .create().show();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The loading state ends once the zipped result has been delivered and the
                        // rows are built.
                        HomeBrowseFragment.this.stopLoading();
                    }
                }
        );

        // The subscription is held in the container so it can be cancelled along with the others.
        mCompositeSubscription.add(subscription);
    }

    /**
     * A row shows the first kind of item it has: channels, then episodes, then programmes. A
     * channel's now-playing slot is worked out from its schedule, as on the live page.
     */
    private void addHomeRow(HomeRowResp.Row row, String category) {
        // A row without a title gets an empty header instead of null.
        String title = row.title != null ? row.title : "";

        if (row.channels != null && row.channels.size() > 0) {
            for (Channel channel : row.channels) {
                // A channel with no schedule is left with whatever current EPG it already had.
                if (channel.getEpgs() != null) {
                    channel.setCurrentEPG(Util.getCurrentEPG(channel.getEpgs()));
                }
            }
            refreshListRowAdapter(AdapterType.CHANNEL, row.channels, title, category);
        } else if (row.episodes != null && row.episodes.size() > 0) {
            refreshListRowAdapter(AdapterType.EPISODE, row.episodes, title, category);
        } else {
            // A row with neither channels nor episodes is passed on as a programme row with
            // row.programmes as given, even when that is null or empty.
            refreshListRowAdapter(AdapterType.PROGRAMME, row.programmes, title, category);
        }
    }
}
