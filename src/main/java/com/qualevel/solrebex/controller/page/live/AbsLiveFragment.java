/*
 * Runs live playback by chaining network calls: the channel list arrives and a channel is picked,
 * then that channel's detail (EPG and ad spec) is fetched, then slates are polled, and finally a
 * stream link is requested and handed to the player view. Control passes ChannelsRequestListener →
 * sendChannelDetailRequest → ChannelRequestListener → sendSlateRequest → SlatesRequestListener →
 * sendLiveVideoRequest → LiveRequestListener → playVideo. The listeners share currentChannel, the
 * two channel lists, the ad spec and the EPG list. Two Handlers keep their next fire times as
 * absolute epoch milliseconds, so onPause can cancel them and onResume can repost them. The
 * container, control view and both option views must be non-null before createPlayerView runs.
 */
package com.qualevel.solrebex.controller.page.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragment;
import com.qualevel.solrebex.controller.network.now.NowAPIInterface;
import com.qualevel.solrebex.controller.network.viu.request.ChannelRequest;
import com.qualevel.solrebex.controller.network.viu.request.ChannelsRequest;
import com.qualevel.solrebex.controller.network.viu.request.SlatesRequest;
import com.qualevel.solrebex.model.now.LiveVideoRequestParam;
import com.qualevel.solrebex.model.now.network.LiveResp;
import com.qualevel.solrebex.model.solrebex.ad.AbsAd;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.channel.AbsLiveChannel;
import com.qualevel.solrebex.model.solrebex.channel.Channel;
import com.qualevel.solrebex.model.solrebex.channel.LiveEvent;
import com.qualevel.solrebex.model.solrebex.fblive.FbLive;
import com.qualevel.solrebex.model.solrebex.live.Slates;
import com.qualevel.solrebex.model.solrebex.network.ChannelResp;
import com.qualevel.solrebex.model.solrebex.network.ChannelsResp;
import com.qualevel.solrebex.model.solrebex.network.SlatesResp;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.SubtitleOption;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.player.PlayerChannelOptionView;
import com.qualevel.solrebex.view.player.PlayerControlView;
import com.qualevel.solrebex.view.player.PlayerOptionView;
import com.qualevel.solrebex.view.player.PlayerView;
import com.qualevel.solrebex.view.player.player_strategy.PlayerDeviceAbsAppStgy;
import com.qualevel.solrebex.view.player.player_strategy.PlayerModeLiveStgy;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import retrofit.mime.TypedByteArray;

/**
 * Acts as its own listener for the option menu, the channel menu and player events;
 * createPlayerView registers it with each.
 */
public abstract class AbsLiveFragment extends AbsSpiceFragment implements
        PlayerOptionView.OnOptionItemClickListener,
        PlayerView.PlayerViewEventListener,
        PlayerChannelOptionView.OnChannelOptionItemClickListener {

    private static String TAG = "AbsLiveFragment";
    protected RelativeLayout rl_playerView_container;
    protected PlayerView playerView;
    protected PlayerChannelOptionView mPlayerChannelOptionView;
    protected PlayerOptionView mPlayerOptionView;

    /**
     * Channel string read from the default EPG preference, with "" as the default. Detail and
     * slate requests are built from it, and reloadHeader compares it with "99".
     */
    String mChannel;
    /**
     * Assigned only from a detail response whose slug is "99". Every stream played through
     * LiveRequestListener reuses it as the preroll spec.
     */
    AdSpec mCh99AdSpec;
    /**
     * Epoch milliseconds at which the next slate poll is due. A value of -1 means none has been
     * scheduled, so onResume posts nothing.
     */
    long mSlatesRefreshTime = -1;
    /**
     * Epoch milliseconds at which the header reload is due; -1 means none has been scheduled yet.
     */
    long mHeaderRefreshTime = -1;
    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment; the two
     * runnables are posted here.
     */
    Handler mSlatesHandler = new Handler();
    Handler mReloadHeaderHandler = new Handler();
    /**
     * Channel to open first, if set. Type 0 matches a Channel id and type 1 matches an FbLive id.
     * It is cleared once the first channel list is handled.
     */
    public LiveEvent mFromLiveEvent;

    /**
     * Both lists are replaced wholesale by updateLiveChannels rather than edited in place, except
     * where videoOnComplete removes an ended entry.
     */
    protected List<Channel> channelList = new ArrayList<>();
    protected List<FbLive> fbLiveList = new ArrayList<>();
    /**
     * The channel whose live type is Ch99 in the first list. It is the fallback target and stays
     * null if no such channel arrives.
     */
    protected Channel ch99;
    protected PlayerControlView playerControlView;
    protected AbsLiveChannel currentChannel;

    protected EPG mCh99CurrentEPG;
    /**
     * EPG entries from a "99" detail response, pruned to a time window by removeOutdatedEPG before
     * each header bind.
     */
    List<EPG> mCh99EPGs;
    /**
     * Limits a short EPG list to a single refetch. reloadHeaderViewRunnable clears it at each
     * programme boundary.
     */
    boolean mCh99EPGsRefetched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The language is set before super.onCreate so that anything inflated afterwards uses it.
        Util.setUserInterfaceLanguage(getActivity());
        super.onCreate(savedInstanceState);

        mChannel = Util.getPreference(getActivity(), getActivity().getResources().getString(R.string.key__default_epg_no), "");

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root view must be focusable and hold focus, otherwise the key listener below never
        // receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is acted on, so each press is handled once; returning true
                // consumes the event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return backPressed();
                }
                return false;
            }
        });

        // The tracking label is the event's tracking title, or "99" when no event was passed in.
        if (mFromLiveEvent != null) {
            Util.sendAppEventTracker(getActivity(), "Live", mFromLiveEvent.trackingTitle, "");
        } else {
            Util.sendAppEventTracker(getActivity(), "Live", "99", "");
        }
    }

    // ------ lifecycles --------

    @Override
    public void onDestroy() {
        Util.Log("LiveDebug", "live fragment on destory");
        // The null check covers the case where createPlayerView never ran.
        if (playerView != null) {
            playerView.playerOnDestory();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (playerView != null) {
            playerView.playerOnPause();
        }
        super.onPause();
        // Pending polls are removed while paused, but the due times are kept so that onResume can
        // reschedule from them.
        if (mSlatesHandler != null && mSendSlateRequestRunnable != null) {
            mSlatesHandler.removeCallbacks(mSendSlateRequestRunnable);
        }

        if (mReloadHeaderHandler != null && reloadHeaderViewRunnable != null) {
            mReloadHeaderHandler.removeCallbacks(reloadHeaderViewRunnable);
        }
    }

    @Override
    public void onResume() {
        if (playerView != null) {
            playerView.playerOnResume();
        }
        super.onResume();
        // A player left paused is toggled back to playing when the fragment resumes.
        if (playerView != null && playerView.getIsPaused()) {
            playerView.playPauseBtnClicked();
        }

        // A due time that passed during the pause is pushed 2 s ahead instead of firing at once.
        // For example, if it was due at 1000 and now is 5000, it becomes 7000, and
        // Util.getTimeDifferent of that value is used as the delay.
        if (mSlatesHandler != null && mSendSlateRequestRunnable != null && mSlatesRefreshTime != -1) {
            if (System.currentTimeMillis() > mSlatesRefreshTime) {
                mSlatesRefreshTime = System.currentTimeMillis() + 2000;
            }
            mSlatesHandler.postDelayed(mSendSlateRequestRunnable, Util.getTimeDifferent(mSlatesRefreshTime));

        }
        if (mReloadHeaderHandler != null && reloadHeaderViewRunnable != null && mHeaderRefreshTime != -1) {
            if (System.currentTimeMillis() > mHeaderRefreshTime) {
                mHeaderRefreshTime = System.currentTimeMillis() + 2000;
            }
            mReloadHeaderHandler.postDelayed(reloadHeaderViewRunnable, Util.getTimeDifferent(mHeaderRefreshTime));
        }
    }


    /**
     * The option menu is closed first, then full screen is left. Returning false lets the back key
     * go on to the system. Both mPlayerOptionView and playerView must be non-null.
     */
    private boolean backPressed() {
        if (mPlayerOptionView.getVisibility() == View.VISIBLE) {
            // if option menu is displaying
            mPlayerOptionView.setVisibility(View.GONE);
        }
        else if (playerView.getFullScreen()) {
            // if fullscreen
            playerView.toggleFullScreen();
        } else {
            return false;
        }
        return true;
    }

    // ------ updates channel list --------
    public void refreshLiveChannels(ChannelsResp channelsResp) {
        // After the lists are replaced, a playing non-Ch99 channel is kept only if some entry in
        // channelList has the same playable string. Otherwise playback switches to ch99. The
        // search covers channelList only, and nothing happens while currentChannel is null.
        updateLiveChannels(channelsResp);

        // if not playing ch99
        if (currentChannel != null && currentChannel.getLiveType() != AbsLiveChannel.LiveType.Ch99) {
            Util.Log(TAG, "refresh live: not playing ch99");
            for (Channel ch : channelList) {

                Util.Log(TAG, "refresh live: compare:" + ch.getPlayableChannelStr() + " " + currentChannel.getPlayableChannelStr());
                if (ch.getPlayableChannelStr().equals(currentChannel.getPlayableChannelStr())) {
                    // current channel still exists
                    return;
                }
            }
            onChannelClicked(ch99);
        }
    }

    // receive from ChannelsRequestListener & refreshLiveChannels
    private void updateLiveChannels(ChannelsResp channelsResp) {
        // A null response leaves both lists as they were. A null sub-list becomes an empty list,
        // so the later size() checks and loops have a list to work on.
        if (channelsResp != null) {
            if (channelsResp.channels == null) {
                channelList = new ArrayList<Channel>();
            } else {
                channelList = channelsResp.channels;
            }

            if (channelsResp.fblives == null) {
                fbLiveList = new ArrayList<FbLive>();
            } else {
                fbLiveList = channelsResp.fblives;
            }
        }
    }

    // ------ create player view --------
    protected void createPlayerView() {
        // Builds the player, registers this fragment with both option views, attaches the live
        // strategy and adds the player full size to the container. The cast requires the
        // strategy's device strategy to be a PlayerDeviceAbsAppStgy.
        playerView = new PlayerView(getContext());
        mPlayerChannelOptionView.OnOptionItemClickListenerRegister(this);
        mPlayerOptionView.OnOptionItemClickListenerRegister(this);
        PlayerModeLiveStgy playerModeLiveStgy = new PlayerModeLiveStgy(playerView);
        playerView.setStgy(playerModeLiveStgy);
        ((PlayerDeviceAbsAppStgy) playerModeLiveStgy.playerDeviceStgy).setControlView(playerControlView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(lp);
        rl_playerView_container.addView(playerView);

        playerView.setPlayerViewEventListener(this);
    }

    // ------ internal requests... --------

    /**
     * Send channel list request
     */
    protected void sendChannelListRequest() {
        ChannelsRequest channelsRequest = new ChannelsRequest();
        // The result comes back on ChannelsRequestListener, which picks a channel and then
        // continues the chain.
        getSolreBexSpiceManager().execute(channelsRequest, "channelsRequest", -1L, new ChannelsRequestListener());
    }


    /**
     * Send program request / epg
     */
    protected void sendChannelDetailRequest() {
        // No request is sent when getChannel() returns null. The loading shown here is dismissed
        // by ChannelRequestListener on both success and failure.
        if (getChannel() != null) {
            showAPILoading();
            ChannelRequest channelRequest = new ChannelRequest(getChannel());
            getSolreBexSpiceManager().execute(channelRequest, "channelRequest", -1L, new ChannelRequestListener());

        }
    }

    protected void sendLiveVideoRequest() {
        // Off Wi-Fi, the stream request is blocked unless the mobile data preference is on; the
        // player shows the 3G message instead.
        if (!Util.isWIFINetwork(getActivity()) &&
                !Util.getBoolean(getActivity(), getActivity().getResources().getString(R.string.sp__mobiledata))) {
            playerView.displayError(getActivity().getResources().getString(R.string.video__not_allow_3g_msg), true, "");
        } else {

            // FbLive channels play their playable string directly, with no ad spec and no NOW
            // request.
            if(currentChannel.getLiveType() == AbsLiveChannel.LiveType.FbLive){
                playVideo(currentChannel.getPlayableChannelStr(), null);
            }else {
                // Channels use the channel number from the preference, except Adhoc ones, which
                // send their own playable string.
                String ch = Util.getPreference(getActivity(), getActivity().getResources().getString(R.string.key__default_channel_no), "");
                if(currentChannel.getLiveType() == AbsLiveChannel.LiveType.Adhoc){
                    ch = currentChannel.getPlayableChannelStr();
                }
                // The NOW API's live call (LiveRequest.kt is the TV form): link, then the JSON body.
                final String link = Util.getPreference(getActivity(), getActivity().getResources().getString(R.string.key__videoendpoint), "");
                // body is built as a final String so the anonymous request can read it from its
                // network call. The device field is "4" on tablets and "3" otherwise.
                final String body = new Gson().toJson(new LiveVideoRequestParam(Util.getCallReferenceNumber(), ch,
                        "prod", "", Constants.isTablet ? "4" : "3", "", Util.getSession(getActivity()), "HLS"));
                RetrofitSpiceRequest<LiveResp, NowAPIInterface> liveRequest = new RetrofitSpiceRequest<LiveResp, NowAPIInterface>(LiveResp.class, NowAPIInterface.class) {
                    @Override
                    public LiveResp loadDataFromNetwork() throws Exception {
                        // The JSON is encoded as UTF-8 bytes and sent with the application/json
                        // type.
                        return getService().retrieveLive(link, new TypedByteArray("application/json", body.getBytes("UTF-8")));
                    }
                };
                getNowSpiceManager().execute(liveRequest, "liveRequest", -1L, new LiveRequestListener());
            }
        }
    }

    protected abstract void showAPILoading();

    protected abstract void dismissAPILoading();

    /**
     * One Runnable instance is reused for every post, so removeCallbacks can cancel it by
     * identity.
     */
    Runnable mSendSlateRequestRunnable = new Runnable() {
        @Override
        public void run() {
            sendSlateRequest();
        }
    };

    protected void sendSlateRequest() {
        // The slate request is keyed on getChannel(), not on currentChannel.
        SlatesRequest slatesRequest = new SlatesRequest(getChannel());
        getSolreBexSpiceManager().execute(slatesRequest, "slatesRequest", -1L, new SlatesRequestListener());
    }

    protected String getChannel() {
        return mChannel;
    }

    // ------ internal request listeners --------
    private class SlatesRequestListener implements RequestListener<SlatesResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed poll is not rescheduled. onRetryClicked restarts from sendSlateRequest.
            spiceException.printStackTrace();
            if (!Util.isOnline(getContext())) {
                playerView.displayError(getContext().getString(R.string.popup__no_network), true, spiceException.getLocalizedMessage());
            } else {
                playerView.displayError(getContext().getString(R.string.general_cms_error), true, spiceException.getLocalizedMessage());
            }
        }

        @Override
        public void onRequestSuccess(SlatesResp slatesResp) {
            // The default next poll is 2 h ahead (7,200,000 ms). It is used whenever no Ch99 slate
            // applies.
            mSlatesRefreshTime = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
            // Only the first slate is read, and only while Ch99 is playing. Before its start the
            // stream plays and the next poll is set to the start. Otherwise the slate message is
            // shown as a non-retryable error and the next poll is set to the end.
            // slatesResp.slates must not be null. Watermark slates are the TV player's overlay, not
            // blackouts, so they are left out here.
            for (Iterator<Slates> iterator = slatesResp.slates.iterator(); iterator.hasNext(); ) {
                // Iterator.remove drops entries during the loop without a
                // ConcurrentModificationException, and it edits the response's own list.
                if (iterator.next().isWatermark()) iterator.remove();
            }
            // Only the start date is compared; the end date serves only as the next poll time. For
            // example, at 10:00 with a slate from 11:00 to 12:00, the stream plays and the next
            // poll is at 11:00. At that poll the message is shown and the following poll is set
            // for 12:00.
            if (currentChannel.getLiveType() == AbsLiveChannel.LiveType.Ch99 && slatesResp.slates.size() > 0){
                    Slates slates = slatesResp.slates.get(0);
                    Calendar calendar = Calendar.getInstance();
                    if (calendar.getTimeInMillis() < Slates.getTimestamp(slates.getStartDate())) {
                        // start to show
                        mSlatesRefreshTime = Slates.getTimestamp(slates.getStartDate());
                        sendLiveVideoRequest();
                    } else {
                        // start to hide
                        mSlatesRefreshTime = Slates.getTimestamp(slates.getEndDate());
                        playerView.displayError(slates.getMsg(), false, "");
                    }
            }else {
                sendLiveVideoRequest();
            }

            // stop the original timer
            if (mSlatesHandler != null && mSendSlateRequestRunnable != null) {
                mSlatesHandler.removeCallbacks(mSendSlateRequestRunnable);
            }

            // create a new one
            mSlatesHandler.postDelayed(mSendSlateRequestRunnable, Util.getTimeDifferent(mSlatesRefreshTime));
        }
    }

    private class LiveRequestListener implements RequestListener<LiveResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            if (!Util.isOnline(getContext())) {
                playerView.displayError(getContext().getString(R.string.popup__no_network), true, spiceException.getLocalizedMessage());
            } else {
                playerView.displayError(getContext().getString(R.string.general_cms_error), true, spiceException.getLocalizedMessage());
            }
        }

        @Override
        public void onRequestSuccess(LiveResp liveResp) {
            // The hook runs before the response is checked, even when no link comes back.
            onLiveRequestSuccess();
            // Only the first adaptive HLS URL is played.
            if (liveResp != null && liveResp.getAsset() != null &&
                    liveResp.getAsset().getHls() != null &&
                    liveResp.getAsset().getHls().getAdaptive() != null) {
                // update adspec
                if (currentChannel.getLiveType() == AbsLiveChannel.LiveType.Adhoc) {
                    for (AbsAd ad : mCh99AdSpec.android.prerolls) {
                        ad.target.put("solrebex_program_id", ((Channel) currentChannel).getChannelNo());
                    }
                    for (AbsAd ad : mCh99AdSpec.tablet.prerolls) {
                        ad.target.put("solrebex_program_id", ((Channel) currentChannel).getChannelNo());
                    }
                }
                // send playVideo
                playVideo(liveResp.getAsset().getHls().getAdaptive().get(0), mCh99AdSpec);
            } else if(liveResp != null && getContext().getString(R.string.key__geo_check_fail).equals(liveResp.getResponseCode())){
                playerView.displayError(getContext().getString(R.string.video__geo_block), false, "");
            } else {
                playerView.displayError(getContext().getString(R.string.general_cms_error), true,"Fail to get HLS link");
            }
        }
    }

    // picks the channel to play when the list first arrives
    private class ChannelsRequestListener implements RequestListener<ChannelsResp> {
        /**
         * The retry dialog re-sends the whole channel list request.
         */
        private void retry(String message) {
            Util.showRetryAlertDialog(getContext(), message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendChannelListRequest();
                        }
                    }).show();
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(TAG, "onRequestFailure: ", spiceException);
            spiceException.printStackTrace();
            dismissAPILoading();
            if (!Util.isOnline(getContext())) {
                retry(getContext().getResources().getString(R.string.popup__no_network));
            } else {
                retry(getContext().getResources().getString(R.string.general_cms_error));
            }
        }

        @Override
        public void onRequestSuccess(ChannelsResp channelsResp) {
            // A channel is chosen only while currentChannel is null. Later list arrivals keep the
            // current channel and only re-request its detail.
            updateLiveChannels(channelsResp);
            if (currentChannel == null) {
                // This uses the same condition as showChannelMenu, so the indicator animates only
                // when the menu would have something to offer.
                if (channelList.size() > 1 || fbLiveList.size() > 0) {
                    liveIndAnimate();
                }
                // If several channels match, the last one wins, both for Ch99 and for an event id
                // of type 0.
                for (Channel channel : channelList) {
                    if (channel.getLiveType() == AbsLiveChannel.LiveType.Ch99) {
                        ch99 = channel;
                    }
                    if (mFromLiveEvent != null && mFromLiveEvent.type == 0
                            && channel.getId().equals(mFromLiveEvent.id)) {
                        currentChannel = channel;
                    }
                }
                if (mFromLiveEvent != null && mFromLiveEvent.type == 1) {
                    for (FbLive channel : fbLiveList) {
                        if (channel.getId().equals(mFromLiveEvent.id)) {
                            currentChannel = channel;
                        }
                    }
                }
                // The event is consumed once, so later list loads do not apply it again.
                mFromLiveEvent = null;
                // Falls back to ch99. currentChannel can still be null if the list had no Ch99
                // channel.
                if (currentChannel == null) {
                    currentChannel = ch99;
                }
            }
            // The detail request is sent after every successful list load.
            sendChannelDetailRequest();
        }
    }

    private class ChannelRequestListener implements RequestListener<ChannelResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            dismissAPILoading();
            if (!Util.isOnline(getContext())) {
                retry(getContext().getResources().getString(R.string.popup__no_network));
            } else {
                retry(getContext().getResources().getString(R.string.general_cms_error));
            }
        }

        private void retry(String message) {
            Util.showRetryAlertDialog(getContext(), message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This retry builds the request from mChannel and does not call
                            // showAPILoading.
                            ChannelRequest channelRequest = new ChannelRequest(mChannel);
                            getSolreBexSpiceManager().execute(channelRequest, "channelRequest", -1L, new ChannelRequestListener());
                        }
                    }).show();
        }

        @Override
        public void onRequestSuccess(ChannelResp channelResp) {
            // Loading is dismissed first, whatever the response holds.
            dismissAPILoading();

            if (channelResp != null) {
                // A detail response with missing or empty EPGs ends the chain here: no slate poll,
                // no header reload and no hook.
                if (channelResp != null &&
                        channelResp.channel != null &&
                        channelResp.channel.getEpgs() != null &&
                        channelResp.channel.getEpgs().size() > 0) {
                    // request channel now
                    if("99".equals(channelResp.channel.getSlug())) {
                        mCh99AdSpec = channelResp.ad_spec;
                    }
                    // The slate poll starts before the header reload, and its response is what
                    // triggers the stream request.
                    sendSlateRequest();

                    if("99".equals(channelResp.channel.getSlug())) {
                        mCh99EPGs = channelResp.channel.getEpgs();
                    }
                    reloadHeader();

                    // callback
                    onChannelRequestSuccess();


                }
            }
        }
    }


    /**
     * Prunes the EPG list, then works only when mChannel is "99". It needs at least three entries:
     * with two or fewer (nextEpgIndex + 1 = 2) it refetches the channel detail once and binds nothing;
     * if the refetched list is still short it binds current and next, when there is a next, and
     * retries when the programme ends.
     * With [current, next, later] it binds current and next and schedules the next reload.
     */
    private void reloadHeader() {
        // Pruning runs first, so the size checks below see only the entries in the time window.
        removeOutdatedEPG();
        // This branch is gated on mChannel, not on currentChannel.
        if("99".equals(mChannel) && mCh99EPGs != null && mCh99EPGs.size() > 0){
            mCh99CurrentEPG = mCh99EPGs.get(0);
            int nextEpgIndex = 1;

            // Example: two entries remain after pruning. The first time, the flag is set, the
            // detail is refetched and nothing is bound. If the refetch still yields two, [0] and
            // [1] are bound and a reload is posted for the end of [0].
            if (mCh99EPGs.size() <= nextEpgIndex + 1 && !mCh99EPGsRefetched) {
                // already in last 2 item, need to request the list again..
                Util.Log("LiveDebug", "already in last 2 item, need to request the list again..");
                mCh99EPGsRefetched = true;
                sendChannelDetailRequest();
            } else {
                // With a single entry, nextEpg is null. Nothing is bound, but the reload is still
                // scheduled.
                EPG nextEpg = mCh99EPGs.size() > nextEpgIndex ? mCh99EPGs.get(nextEpgIndex) : null;
                if (mCh99CurrentEPG != null) {
                    if (reloadHeaderViewRunnable != null &&
                            reloadHeaderViewRunnable != null) {
                        mReloadHeaderHandler.removeCallbacks(reloadHeaderViewRunnable);
                    }
                    // The reload is due when the current programme ends, so the header moves
                    // forward at each programme boundary.
                    mHeaderRefreshTime = mCh99CurrentEPG.getEnd();
                    mReloadHeaderHandler.postDelayed(reloadHeaderViewRunnable, Util.getTimeDifferent(mHeaderRefreshTime));
                }
                if (nextEpg != null) {
                    bindLiveView(mCh99CurrentEPG, nextEpg);
                }
            }
        }
    }

    private void removeOutdatedEPG() {
        // Keeps entries that have not ended and that start within the next 12 hours, in their
        // original order. At 09:00, an 08:00–10:00 entry is kept, 06:00–08:00 is dropped, and
        // 22:00–23:00 is dropped because it starts after 21:00.
        List<EPG> ePGs = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.HOUR, 12);
        if(mCh99EPGs != null) {
            for (int i = 0; i < mCh99EPGs.size(); i++) {
                EPG epg = mCh99EPGs.get(i);
                if (epg.getEnd() >= start.getTimeInMillis() && epg.getStart() < end.getTimeInMillis()) {
                    ePGs.add(epg);
                }
            }
        }
        // A null list becomes an empty one here.
        mCh99EPGs = ePGs;
    }

    Runnable reloadHeaderViewRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is reset so that each programme boundary may refetch a short list once.
            mCh99EPGsRefetched = false;
            reloadHeader();
        }
    };

    protected abstract void bindLiveView(EPG mCh99CurrentEPG, EPG nextEpg);

    /**
     * Empty hook, called from LiveRequestListener's success before the link is checked.
     */
    protected void onLiveRequestSuccess() {
    }

    /**
     * Empty hook, called after a detail response that had EPGs.
     */
    protected void onChannelRequestSuccess() {
    }

    // ------ public methods --------
    protected void playVideo(String url, AdSpec adSpec) {
        // The title comes from the live__playing string. adSpec is null for FbLive channels.
        playerView.bindModel(getString(R.string.live__playing), false, url,
                null, 0, adSpec, null, false, 1l, true, null);
    }

    protected abstract void liveIndAnimate();


    // ------ player view event implems --------
    @Override
    public void bookmarkClicked() {
        //not being used
    }

    @Override
    public void shareClicked() {

        // Sharing needs both a current EPG and a channel, and getSocial() must be non-null. The
        // placeholder is replaced by mChannel, the programme title and the episode title; for
        // example, "99", "News" and "Ep1" give "99 NewsEp1", because the titles are joined with no
        // separator.
        if (mCh99CurrentEPG != null && currentChannel != null) {
            Util.sendAppEventTracker(getActivity(), "onShareBtnClick", "Live", currentChannel.getTrackingName());

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String title = mCh99CurrentEPG.getSocial().getShare_title().replace("[{{LIVE}}]{{CURRENT_EP}}",
                    mChannel + " " + mCh99CurrentEPG.getProgram_title() + mCh99CurrentEPG.getEpisode_title());
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, mCh99CurrentEPG.getSocial().getShare_url());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.program__share)));
        }
    }

    @Override
    public void videoOnComplete() {
        // An ended FbLive or Adhoc entry is removed from its list so the menu stops offering it.
        // Falling back to ch99 then re-runs the detail chain.
        if(currentChannel.getLiveType() == AbsLiveChannel.LiveType.FbLive){
            fbLiveList.remove(currentChannel);
        }else if(currentChannel.getLiveType() == AbsLiveChannel.LiveType.Adhoc){
            channelList.remove(currentChannel);
        }
        // fall back to channel 99
        onChannelClicked(ch99);
    }

    @Override
    public void onFullscreen(Boolean isEnterFullscreen) {
        // The channel menu is hidden both on entering and on leaving full screen.
        mPlayerChannelOptionView.setVisibility(View.GONE);
    }

    @Override
    public void playNextVideo() {
        //not being used
    }

    @Override
    public void onRetryClicked() {
        // Retry restarts the chain at the slate poll, not at the list or detail request.
        sendSlateRequest();
    }

    @Override
    public void toggleOptionView() {
        // The option view is filled with the player's current audio and quality counts before it
        // is shown.
        mPlayerOptionView.bindModel(null, null, playerView.getNumOfAudio(), playerView.getCurrentAudio(),
                playerView.getNumOfVideoQuality(), playerView.getCurrentVideoQuality());
        mPlayerOptionView.setVisibility(View.VISIBLE);
    }

    protected void showChannelMenu() {
        // The menu opens only when there is more than one Channel or at least one FbLive. Channels
        // come first, and a new list is built so neither source list is changed.
        if (channelList.size() > 1 || fbLiveList.size() > 0) {
            List<AbsLiveChannel> chList = new ArrayList<>(channelList);
            chList.addAll(fbLiveList);
            mPlayerChannelOptionView.show(chList, mCh99CurrentEPG);
        }
    }

    protected void closeChannelMenu() {
        mPlayerChannelOptionView.setVisibility(View.GONE);
    }

    @Override
    public void onCloseClicked() {
        mPlayerOptionView.setVisibility(View.GONE);
    }

    @Override
    public void onAudioOptionClicked(Boolean isCantonese) {
        // true selects audio track 0; false selects track 1.
        if (isCantonese) {
            playerView.setAudioTrack(0);
        } else {
            playerView.setAudioTrack(1);
        }
    }

    @Override
    public void onSubtitleOptionClicked(SubtitleOption subtitleOption) {
        //not being used
    }

    @Override
    public void onVideoQualityClicked(PlayerOptionView.VideoQuality videoQuality) {
        //not being used
    }

    @Override
    public void onChannelClicked(AbsLiveChannel curVal) {
        // Setting the channel and requesting detail re-runs the detail, slate and stream chain.
        // The detail request is built from getChannel(), not from curVal.
        currentChannel = curVal;
        sendChannelDetailRequest();
        closeChannelMenu();

    }

    @Override
    public void onStreamEventTracking(String type, String value) {
        // Stream events are tracked only once a channel has been chosen.
        if (currentChannel != null) {
            Util.sendStreamEventTracker(getActivity(), type, currentChannel.getTrackingName(), value);
        }
    }
}
