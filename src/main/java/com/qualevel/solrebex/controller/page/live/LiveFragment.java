package com.qualevel.solrebex.controller.page.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.adapter.LiveAdapter;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.channel.AbsLiveChannel;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.view.live.LiveHeaderView;
import com.qualevel.solrebex.view.player.PlayerChannelOptionView;
import com.qualevel.solrebex.view.player.PlayerControlView;
import com.qualevel.solrebex.view.player.PlayerOptionView;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/// phone
/**
 * Phone live page (sliding menu item 2): the player, the programme on air as a live header whose
 * indicator opens the channel menu, and the rest of the channel 99 schedule with booking bells.
 * The menu sets mFromLiveEvent before the page is shown.
 */
public class LiveFragment extends AbsLiveFragment {

    private static String TAG = "LiveFragment";

    @InjectView(R.id.rl_livefragment_loading)
    RelativeLayout mRl_livefragment_loading;

    @InjectView(R.id.lhv_live_current)
    LiveHeaderView mLhv_live_current;

    @InjectView(R.id.rv_live)
    RecyclerView mRv_live;

    User mUser;

    public static LiveFragment newInstance() {
        return new LiveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = new User(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        mUser = new User(getContext());
        if (mRv_live.getAdapter() instanceof LiveAdapter) ((LiveAdapter) mRv_live.getAdapter()).mUser = mUser;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPlayerChannelOptionView = (PlayerChannelOptionView) view.findViewById(R.id.live_channeloption);
        mPlayerOptionView = (PlayerOptionView) view.findViewById(R.id.live_option_view);
        playerControlView = (PlayerControlView) view.findViewById(R.id.live_playercontrol);
        rl_playerView_container = (RelativeLayout) view.findViewById(R.id.rl_live_playerview_container);

        // Set before any bind, as the header reads it when it binds.
        mLhv_live_current.setLiveIndOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelMenu();
            }
        });
        mRv_live.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The player container and control view are assigned above, as createPlayerView needs.
        createPlayerView();

        sendChannelListRequest();
    }

    @Override
    protected void showAPILoading() {
        mRl_livefragment_loading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dismissAPILoading() {
        mRl_livefragment_loading.setVisibility(View.GONE);
    }

    @Override
    protected void bindLiveView(EPG epg, EPG nextEpg) {
        // Other channels show the channel itself and no schedule. Channel 99 shows the programme
        // on air and the schedule after it; LiveAdapter drops the first entry of its copy.
        if (currentChannel.getLiveType() != AbsLiveChannel.LiveType.Ch99) {
            mLhv_live_current.bindModel(currentChannel, getActivity());
            mRv_live.setVisibility(View.GONE);
        } else {
            mLhv_live_current.bindModel(true, getActivity(), epg, mChannel);
            mRv_live.setAdapter(new LiveAdapter(getActivity(), getSolreBexSpiceManager(), mUser, true,
                    new ArrayList<EPG>(mCh99EPGs), mRl_livefragment_loading));
            mRv_live.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void liveIndAnimate() {
        mLhv_live_current.startAnimation();
    }
}
