/*
 * Shows the live channels in a vertical RecyclerView as one content page of the browse screen.
 * Each start fetches the channel list on an IO thread. It then fetches EPG data one channel at a
 * time for channels that already carry a current EPG, collects the results into one list and hands
 * it to the adapter on the main thread. A spinner fragment is added to the host's browse container
 * while loading, and removed when the request ends or the view is destroyed. Request subscriptions
 * are kept in a composite that is unsubscribed on destroy.
 */
package com.qualevel.solrebex.controller.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.adapter.ChannelAdapter;
import com.qualevel.solrebex.controller.network.viu.APIManagerV2;
import com.qualevel.solrebex.model.solrebex.channel.Channel;
import com.qualevel.solrebex.model.solrebex.network.ChannelEPGResp;
import com.qualevel.solrebex.model.solrebex.network.ChannelsResp;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.util.SolreBexTracker;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LiveChannelsFragment extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider {
    static String TAG = "LiveChannelsFragment";

    private RecyclerView recyclerView;

    /**
     * Holds each refresh subscription so onDestroy can cancel any request still running.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Returned through getMainFragmentAdapter so the browse fragment can host this page as row
     * content.
     */
    private BrowseSupportFragment.MainFragmentAdapter mMainFragmentAdapter =
            new BrowseSupportFragment.MainFragmentAdapter<>(this);

    private SpinnerFragment mSpinnerFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_live_channels, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.live_channels_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; bindChannels later passes data through updateChannels on this same
        // adapter.
        recyclerView.setAdapter(new ChannelAdapter(new ArrayList<Channel>()));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.dark_grey));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshing here reloads the list each time the fragment starts, not only on first
        // creation.
        refreshChannels();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCompositeSubscription.unsubscribe();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner is added to the host's container through the fragment manager rather than to
        // this fragment's view, so it is removed explicitly when the view goes away.
        getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends a LiveList app event each time the page resumes.
        SolreBexTracker.getInstance(getActivity()).sendAppEventTracker("LiveList","","");
    }

    private void refreshChannels() {
        showLoading(true);
        final Subscription subscription = APIManagerV2.getInstance(getActivity()).getSolreBexService()
                .retrieveChannels()
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ChannelsResp, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(ChannelsResp channelsResp) {
                        return Observable.from(channelsResp.channels);
                    }
                })
                .concatMap(new Func1<Channel, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(Channel channel) {
                        // Channels with no current EPG pass through unchanged, with no request
                        // made.
                        if (channel.getCurrentEPG() == null) {
                            return Observable.just(channel);
                        }

                        return APIManagerV2.getInstance(getActivity()).getSolreBexService()
                                .retrieveChannelEPGObservable(channel.getSlug())
                                .flatMap(new Func1<ChannelEPGResp, Observable<Channel>>() {
                                    @Override
                                    public Observable<Channel> call(ChannelEPGResp channelEPGResp) {
                                        // The channel from the EPG response replaces the listed
                                        // one, with its current EPG picked from that response's
                                        // EPG list.
                                        Channel channel = channelEPGResp.channel;

                                        channel.setCurrentEPG(Util.getCurrentEPG(channel.getEpgs()));

                                        return Observable.just(channel);
                                    }
                                });
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Channel>>() {
                    @Override
                    public void onCompleted() {
                        // Exceptions from removing the spinner are swallowed, so completion and
                        // error handling never throw from here.
                        try {
                            showLoading(false);
                        } catch (Exception ex) {
                            // catch exception, just in case
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "refreshChannels onError() called", e);
                        try {
                            showLoading(false);
                        } catch (Exception ex) {
                            // catch exception, just in case
                        }
                    }

                    @Override
                    public void onNext(List<Channel> channels) {
                        Log.d(TAG, "refreshChannels onNext() called with: channels = [" + channels + "]");
                        bindChannels(channels);
                    }
                });


        mCompositeSubscription.add(subscription);
    }

    private void showLoading(boolean show) {
        if (show) {
            // Each call removes the stored spinner before replacing it with a new one.
            // It is added to the host's main_browse_fragment container.
            if (mSpinnerFragment != null) {
                getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
            }
            mSpinnerFragment = new SpinnerFragment();
            getFragmentManager().beginTransaction().add(R.id.main_browse_fragment, mSpinnerFragment).commit();
        } else {
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
        }
    }

    private void bindChannels(List<Channel> channels) {
        Log.d(TAG, "bind channels = [" + channels + "]");
        // Recomputes the current EPG for each channel that has an EPG list, so the shown programme
        // matches the time of binding. Channels with a null list keep whatever current EPG they
        // had.
        for (Channel channel : channels) {
            if (channel.getEpgs() == null) {
                continue;
            }

            channel.setCurrentEPG(Util.getCurrentEPG(channel.getEpgs()));
        }

        ((ChannelAdapter) recyclerView.getAdapter()).updateChannels(channels);
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }
}
