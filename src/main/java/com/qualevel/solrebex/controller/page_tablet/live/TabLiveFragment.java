/*
 * Tablet live-player page built on AbsLiveFragment. newInstance puts an optional LiveEvent into
 * the arguments, and onCreate reads it back into mFromLiveEvent. onViewCreated fills the inherited
 * player fields from the layout, creates the player and starts the channel-list request. The
 * overridden hooks then drive this layout: loading overlay visibility, binding of the current and
 * next programme rows, and the live indicator animation. Landscape orientation is requested again
 * at view creation, on fullscreen changes and on configuration changes.
 */
package com.qualevel.solrebex.controller.page_tablet.live;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.live.AbsLiveFragment;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.channel.AbsLiveChannel;
import com.qualevel.solrebex.model.solrebex.channel.LiveEvent;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.player.PlayerChannelOptionView;
import com.qualevel.solrebex.view.player.PlayerControlView;
import com.qualevel.solrebex.view.player.PlayerOptionView;
import com.qualevel.solrebex.view.view_tablet.live.TabLiveProgrammeItemView;

import roboguice.inject.InjectView;

/// tablet
public class TabLiveFragment extends AbsLiveFragment {

    private static String TAG = "TabLiveFragment";

    public static final String ARG_FROM_EPG_CHANNEL = "from_epg_channel";

    public static final String ARG_FROM_LIVE_EVENT = "from_live_event";

    /**
     * Overlay that covers the page while an API request is in progress.
     */
    @InjectView(R.id.rl_tablivefragment_loading)
    RelativeLayout mRl_tablivefragment_loading;

    TabLiveProgrammeItemView mTlpiv_current_programme, mTlpiv_next_programme;

    /**
     * Only liveEvent is stored; when it is null no key is put, so getParcelable in onCreate
     * returns null.
     */
    public static TabLiveFragment newInstance(TabMainActivity activity, String channel, LiveEvent liveEvent) {
        TabLiveFragment liveFragment = new TabLiveFragment();

        Bundle args = new Bundle();

        if (liveEvent != null) // nullable
            args.putParcelable(ARG_FROM_LIVE_EVENT, liveEvent);

        // Arguments are always set, even when empty, so getArguments() in onCreate is non-null for
        // instances made here.
        liveFragment.setArguments(args);

        return liveFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null when no live event was passed to newInstance.
        mFromLiveEvent = getArguments().getParcelable(ARG_FROM_LIVE_EVENT);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_live, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // These inherited fields are filled before createPlayerView and sendChannelListRequest
        // run.
        mPlayerChannelOptionView = (PlayerChannelOptionView) view.findViewById(R.id.tablive_channeloption);

        mPlayerOptionView = (PlayerOptionView) view.findViewById(R.id.live_tablet_option_view);

        // The option view is laid out in its landscape form, matching the forced orientation.
        mPlayerOptionView.landscapeLayout(getContext());

        playerControlView = (PlayerControlView) view.findViewById(R.id.live_tablet_playercontrol);

        rl_playerView_container = (RelativeLayout) view.findViewById(R.id.rl_live_tablet_playerview_container);

        mTlpiv_current_programme = (TabLiveProgrammeItemView) view.findViewById(R.id.tlpiv_current_programme);
        mTlpiv_next_programme = (TabLiveProgrammeItemView) view.findViewById(R.id.tlpiv_next_programme);

        // Tapping the current-programme row opens the channel menu; the next-programme row has no
        // listener.
        mTlpiv_current_programme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelMenu();
            }
        });

        createPlayerView();

        // Landscape is requested a second time, after the player view has been created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Starts loading the channels; showAPILoading and dismissAPILoading toggle the overlay
        // around this request.
        sendChannelListRequest();
    }

    @Override
    protected void showAPILoading() {
        mRl_tablivefragment_loading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dismissAPILoading() {
        mRl_tablivefragment_loading.setVisibility(View.GONE);
    }


    @Override
    protected void bindLiveView(EPG epg, EPG next2Epg) {
        // A non-Ch99 channel binds the channel itself to the current row and hides the next row
        // with INVISIBLE, which keeps its space. A Ch99 channel shows both rows, with true marking
        // the current EPG entry and false marking next2Epg.
        if (currentChannel.getLiveType() != AbsLiveChannel.LiveType.Ch99) {
            mTlpiv_current_programme.bindLiveChannel(currentChannel);
            mTlpiv_next_programme.setVisibility(View.INVISIBLE);
        } else {
            mTlpiv_next_programme.setVisibility(View.VISIBLE);
            mTlpiv_current_programme.bindModel(true, epg);
            mTlpiv_next_programme.bindModel(false, next2Epg);
        }
    }

    @Override
    protected void liveIndAnimate() {
        // Only the current-programme row carries the live indicator animation.
        mTlpiv_current_programme.startAnimation();
    }

    @Override
    public void onFullscreen(Boolean isEnterFullscreen) {
        super.onFullscreen(isEnterFullscreen);

        Util.Log("Vincent", "tablet on fullscreen");
        // Whether fullscreen is entered or left, the base handling runs first and landscape is
        // then requested again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.Log("Vincent", "onConfigurationChanged");

        // Every configuration change requests landscape again after the base handling.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
