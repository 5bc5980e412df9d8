/*
 * Wraps a JWPlayerView with a custom control view, IMA ad scheduling, captions, error and
 * play-next slates, and stream and AWS event tracking. bindModel resets the per-video flags,
 * builds one PlaylistItem (file, ad breaks, captions) and loads it. The player then drives all
 * state through the listener callbacks registered in initial, which update the control view via
 * playerModeStgy.playerDeviceStgy, forward events to PlayerViewEventListener and send AWS events
 * when trackingAttr is set. Completion runs from onComplete or onAdComplete into
 * onVideoCompleteAction. In fullscreen, slates are deferred through onFullscreenRunnable until
 * onFullscreen reports the exit. setStgy and setPlayerViewEventListener need to be called before
 * bindModel and playback.
 */
package com.qualevel.solrebex.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.custom.AWSEventsMetrics;
import com.qualevel.solrebex.model.solrebex.ad.AbsAd;
import com.qualevel.solrebex.model.solrebex.ad.AbsAdContainer;
import com.qualevel.solrebex.model.solrebex.ad.AdManager;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.util.AWSAnalyticsHelper;
import com.qualevel.solrebex.util.SubtitleOption;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.util.VideoEngagement;
import com.qualevel.solrebex.view.player.player_strategy.PlayerModeAbsStgy;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.ads.Ad;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.meta.Metadata;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * A light weight wrapper around JWPlayerView that handles the video
 * playback, ads, captions and event tracking.
 */
public class PlayerView extends RelativeLayout implements AdvertisingEvents.OnAdClickListener,
        AdvertisingEvents.OnAdCompleteListener, AdvertisingEvents.OnAdErrorListener, AdvertisingEvents.OnAdImpressionListener,
        AdvertisingEvents.OnAdPauseListener, AdvertisingEvents.OnAdPlayListener, AdvertisingEvents.OnAdSkippedListener,
        AdvertisingEvents.OnAdTimeListener, VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnTimeListener,
        VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnBufferListener, VideoPlayerEvents.OnPauseListener,
        VideoPlayerEvents.OnCompleteListener, VideoPlayerEvents.OnIdleListener, VideoPlayerEvents.OnSetupErrorListener,
        VideoPlayerEvents.OnErrorListener, AdvertisingEvents.OnAdRequestListener, VideoPlayerEvents.OnCaptionsListListener,
        VideoPlayerEvents.OnCaptionsChangedListener, VideoPlayerEvents.OnFullscreenListener, VideoPlayerEvents.OnAudioTracksListener,
        VideoPlayerEvents.OnLevelsListener, VideoPlayerEvents.OnMetaListener,VideoPlayerEvents.OnFirstFrameListener,
        VideoPlayerEvents.OnSeekListener, PlayerSlateView.PlayerErrorSlateViewOnRetryClickListener {

    private static String TAG = "PlayerView";

    @InjectView(R.id.jwp_playerview_player)
    JWPlayerView mJwp_playerview_player;

    @InjectView(R.id.rl_playerview_container)
    RelativeLayout mRl_playerview_container;

    @InjectView(R.id.pb_playerview)
    ProgressBar pb_playerview;

    @InjectView(R.id.iv_player_logo)
    ImageView iv_player_logo;

    @InjectView(R.id.rl_player_logo_container)
    RelativeLayout rl_player_logo_container;

    /**
     * Slate overlay for errors and the play-next countdown; it is looked up by id in initial
     * rather than injected, and its retry and play-next clicks come back to this class.
     */
    PlayerSlateView error_slate_view;

    /**
     * Receives user actions and stream tracking events; several player callbacks call it without a
     * null check, so it has to be set before playback starts.
     */
    PlayerViewEventListener playerViewEventListener;

    /**
     * Created in bindModel only when tracking attributes are given; started on first frame or
     * resume, stopped on pause, and destroyed on rebind or destroy.
     */
    VideoEngagement videoEngagementHelper;

    public interface PlayerViewEventListener {
        void onFullscreen(Boolean isFullscreen);
        void shareClicked();
        void bookmarkClicked();
        void toggleOptionView();
        void videoOnComplete();
        void onRetryClicked();
        void onStreamEventTracking(String event, String id);
        void playNextVideo();
    }

    /**
     * Supplies playerDeviceStgy, the control view that nearly every callback updates; it is
     * dereferenced without checks, so setStgy must come before bindModel.
     */
    PlayerModeAbsStgy playerModeStgy;


    /* Flag indicating whether another video follows this one;
    if its value is true, a countdown to play the next video is displayed when this video completes
     */
    boolean hasNextVideo = false;

    // indicate whether the video is completed so far,if it is complete countdown display checking is need
    boolean isVideoCompleted = false;

    /**
     * True from an ad impression until onAdComplete or onAdError; read through getIsPlayingAd.
     */
    boolean isPlayingAd = false;

    boolean isContainAd = false;

    /**
     * Guards the one-time streamview tracking and app review count increment for each bound video.
     */
    boolean isStreamFired = false;

    /**
     * Set after each ad ends so that the next onPlay reapplies a non-default audio track once.
     */
    boolean isAdJustFinished = false;

    /**
     * Latest position reported by onTime; getLastWatchedPosition divides it by 1000.
     */
    long lastWatchedPosition = 0;
    /**
     * Seconds handed to the slate's play-next countdown.
     */
    final int countDownSec = 6;

    /**
     * Action to run after the next fullscreen change; onFullscreen posts it once and then clears
     * it.
     */
    Runnable onFullscreenRunnable = null;

    /**
     * True until the first onPause of a bound video; while it is true, no VideoPause or VideoPlay
     * AWS events are sent.
     */
    Boolean isFirstPause = true;
    /**
     * Set by onFirstFrame; lets playerOnResume restart engagement tracking only once frames have
     * been shown.
     */
    Boolean isAfterFirstFrame = false;

    ArrayList<SubtitleOption> subtitleOptions;
    /**
     * Null means the bound video has no subtitles; otherwise it holds the selected option, which
     * may be the OFF option.
     */
    SubtitleOption currentCaption;

    HashMap<Integer, PlayerOptionView.VideoQuality> qualityMap;

    /** the position to start this video , its unit is millisecond **/
    int startPosition;
    /** the title of video, it is passed to the playback control view **/
    String videoTitle;

    /************ for solrebex analysis *********************/
    AWSEventsAttribute trackingAttr;


    /**
     * Every constructor ends in initial, so inflation, injection and listener setup happen
     * whichever way the view is created.
     */
    public PlayerView(Context context) {
        super(context);
        initial(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        View.inflate(context, R.layout.view_player, this);

        // Injection runs after inflation so that the view ids can be found in the inflated
        // hierarchy.
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);

        error_slate_view = (PlayerSlateView)findViewById(R.id.player_error_slate_view);
        error_slate_view.setRetryClickListener(this);

        // Listeners are registered only when injection found the player view.
        if(mJwp_playerview_player!= null) {
            // Keep the screen on while the player is shown
            mJwp_playerview_player.setKeepScreenOn(true);

            mJwp_playerview_player.addOnAdClickListener(this);
            mJwp_playerview_player.addOnAdCompleteListener(this);
            mJwp_playerview_player.addOnAdErrorListener(this);
            mJwp_playerview_player.addOnAdImpressionListener(this);
            mJwp_playerview_player.addOnAdPauseListener(this);
            mJwp_playerview_player.addOnAdPlayListener(this);
            mJwp_playerview_player.addOnAdSkippedListener(this);
            mJwp_playerview_player.addOnAdTimeListener(this);
            mJwp_playerview_player.addOnAdRequestListener(this);
            mJwp_playerview_player.addOnSetupErrorListener(this);
            mJwp_playerview_player.addOnBufferListener(this);
            mJwp_playerview_player.addOnCompleteListener(this);
            mJwp_playerview_player.addOnErrorListener(this);
            mJwp_playerview_player.addOnIdleListener(this);
            mJwp_playerview_player.addOnPauseListener(this);
            mJwp_playerview_player.addOnPlayListener(this);
            mJwp_playerview_player.addOnPlaylistItemListener(this);
            mJwp_playerview_player.addOnTimeListener(this);
            mJwp_playerview_player.addOnCaptionsListListener(this);
            mJwp_playerview_player.addOnAudioTracksListener(this);
            mJwp_playerview_player.addOnCaptionsChangedListener(this);
            mJwp_playerview_player.addOnFullscreenListener(this);
            mJwp_playerview_player.addOnLevelsListener(this);
            mJwp_playerview_player.addOnMetaListener(this);
            mJwp_playerview_player.addOnFirstFrameListener(this);
            mJwp_playerview_player.addOnSeekListener(this);
        }

        // Config changes take effect through setup; captions get a transparent background with
        // raised edges.
        PlayerConfig mPlayerConfig = mJwp_playerview_player.getConfig();
        mPlayerConfig.setAutostart(true);
        mPlayerConfig.setCaptionsBackgroundOpacity(0);
        mPlayerConfig.setCaptionsEdgeStyle("raised");
        mPlayerConfig.setControls(false);
        mJwp_playerview_player.setup(mPlayerConfig);
    }

    /**
     * Engagement tracking restarts here only after a first frame has been shown; before that,
     * onFirstFrame starts it.
     */
    public void playerOnResume(){
        mJwp_playerview_player.onResume();
        if(isAfterFirstFrame && videoEngagementHelper != null)
            videoEngagementHelper.start();
    }

    /**
     * Engagement tracking stops with the host's pause and starts again in playerOnResume.
     */
    public void playerOnPause(){
        mJwp_playerview_player.onPause();
        if(videoEngagementHelper != null)
            videoEngagementHelper.stop();
    }

    /**
     * Hides the slate, empties the playlist and destroys engagement tracking before the player's
     * own onDestroy runs.
     */
    public void playerOnDestory(){
        if(error_slate_view != null)
            error_slate_view.hideError();
        mJwp_playerview_player.load(new LinkedList<PlaylistItem>());
        if(videoEngagementHelper != null)
            videoEngagementHelper.destroy();
        mJwp_playerview_player.onDestroy();
    }

    public void setStgy(PlayerModeAbsStgy playerModeStgy){
        this.playerModeStgy = playerModeStgy;
    }

    /**
     * Prepares and loads one video. It resets every per-video flag so that state from the previous
     * video does not carry over, puts the ad schedule and captions on a single PlaylistItem, and
     * loads it; autostart from initial then begins playback. The start position is applied later
     * by onPlay, once the duration is known.
     */
    public void bindModel(String videoTitle, Boolean isLogoNeeded, String videoUrl,
                          ArrayList<SubtitleOption> subtitleOptions, long startPositionInSec , AdSpec adSpec , List<String> mid_adbreak , boolean hasNextVideo, long videoDuration , Boolean live , AWSEventsAttribute eventsAttribute) {

        // Stops any current playlist before the per-video state is reset.
        stopPlayer();
        qualityMap = new HashMap<>();

        this.subtitleOptions = subtitleOptions;
        this.hasNextVideo = hasNextVideo;
        trackingAttr = eventsAttribute;

        // Converted to milliseconds, the unit seekTo takes; for example, 90 seconds becomes 90000.
        startPosition = (int) startPositionInSec * 1000;
        isAfterFirstFrame = false;
        isFirstPause = true;
        isContainAd = false;
        isVideoCompleted = false;
        isPlayingAd = false;
        isStreamFired = false;
        isAdJustFinished = false;

        // The previous video's engagement tracker is torn down; a new one is created at the end
        // only if tracking attributes are given.
        if(videoEngagementHelper != null){
            videoEngagementHelper.stop();
            videoEngagementHelper.destroy();
            videoEngagementHelper = null;
        }

        Boolean hasSubtitle = (subtitleOptions != null && subtitleOptions.size() > 0);
        if (!hasSubtitle) {
            currentCaption = null;
        }

        // The control view is rebound with the title and with whether a subtitle option should be
        // offered.
        playerModeStgy.playerDeviceStgy.bindControlView(videoTitle, hasSubtitle, playerModeStgy);
        this.videoTitle = videoTitle;

        Util.Log("PlayerDebug", "logo needed " + isLogoNeeded);
        if(isLogoNeeded){
            rl_player_logo_container.setVisibility(View.VISIBLE);
        }else{
            rl_player_logo_container.setVisibility(View.GONE);
        }

        LinkedList<com.longtailvideo.jwplayer.media.ads.AdBreak> schedule = new LinkedList<com.longtailvideo.jwplayer.media.ads.AdBreak>();

        // Build the ad schedule for pre, mid and post rolls
        if(adSpec!=null){
            // The device strategy picks which ad container applies to this spec.
            AbsAdContainer container = playerModeStgy.playerDeviceStgy.getAdSpecContainer(adSpec);
            // Set only when postrolls exist. onComplete then leaves its completion action to
            // onAdComplete.
            isContainAd = container.postrolls != null && container.postrolls.size() > 0;

            if(container.prerolls!=null){
                for(int i=0;i<container.prerolls.size();i++){
                    AbsAd ad = container.prerolls.get(i);
                    String adUrl = AdManager.getAdUrl(adSpec.getAd_id(), ad, adSpec.referer);
                    Ad ima = new Ad(AdSource.IMA, adUrl);
                    Util.Log("PlayerDebug", "pre adurl:" + adUrl);

                    com.longtailvideo.jwplayer.media.ads.AdBreak adBreak = new com.longtailvideo.jwplayer.media.ads.AdBreak();
                    // The first preroll always uses "pre"; later ones use "pre" for live streams
                    // and "0%" otherwise, so three prerolls on a non-live video get the offsets
                    // pre, 0%, 0%.
                    if(i==0)
                        adBreak.setOffset("pre");
                    else if(live)
                        adBreak.setOffset("pre");
                    else
                        adBreak.setOffset("0%");
                    adBreak.setAd(ima);
                    schedule.add(adBreak);
                }

            }

            // Each midroll ad is scheduled at every break time, so 2 ads and 3 break times give 6
            // breaks; without a break list, no midrolls are scheduled.
            if(container.midrolls!=null && mid_adbreak!=null){
                for(int i=0;i<container.midrolls.size();i++){
                    AbsAd ad = container.midrolls.get(i);
                    String adUrl = AdManager.getAdUrl(adSpec.getAd_id(), ad, adSpec.referer);
                    for(int j=0;j<mid_adbreak.size();j++) {

                        Ad ima = new Ad(AdSource.IMA, adUrl);
                        Util.Log("PlayerDebug", "mid adurl:" + adUrl);

                        com.longtailvideo.jwplayer.media.ads.AdBreak adBreak = new com.longtailvideo.jwplayer.media.ads.AdBreak();
                        Util.Log("PlayerDebug", "mid break:" + String.valueOf(((long) Double.parseDouble(mid_adbreak.get(j))*100)/videoDuration) + "%");
                        // The offset is the break time as a whole percentage of videoDuration. The
                        // parsed double is truncated to long before it is multiplied by 100, and
                        // the long division truncates again: "90.5" with a duration of 600 gives
                        // 90*100/600 = 15%. Break times and videoDuration must use the same unit.
                        adBreak.setOffset(new StringBuilder().append(String.valueOf(((long) Double.parseDouble(mid_adbreak.get(j)) * 100) / videoDuration)).append("%").toString());
                        adBreak.setAd(ima);
                        schedule.add(adBreak);
                    }
                }

            }

            if(container.postrolls!=null){
                for(int i=0;i<container.postrolls.size();i++){
                    AbsAd ad = container.postrolls.get(i);
                    String adUrl = AdManager.getAdUrl(adSpec.getAd_id(), ad, adSpec.referer);
                    // One "post" break per postroll ad (it was repeated once per midroll break
                    // time, so none ran without midroll breaks and a live stream, with no break
                    // list, threw)
                    Util.Log("PlayerDebug", "post adurl:" + adUrl);

                    Ad ima = new Ad(AdSource.IMA, adUrl);
                    com.longtailvideo.jwplayer.media.ads.AdBreak adBreak = new com.longtailvideo.jwplayer.media.ads.AdBreak();
                    adBreak.setOffset("post");
                    adBreak.setAd(ima);
                    schedule.add(adBreak);
                }
            }
        }

        PlaylistItem.Builder itemBuilder = new PlaylistItem.Builder();
        itemBuilder.file(videoUrl);
        // An empty schedule is not attached, so a video without ads loads a plain item.
        if(schedule.size()>0)
            itemBuilder.adSchedule(schedule);
        PlaylistItem pi = itemBuilder.build();

        // The first subtitle option becomes both the player's default caption track and the
        // current caption.
        if(hasSubtitle) {
            List<Caption> captionList = new ArrayList<Caption>();

            SubtitleOption defaultCaption = null;
            for (int i = 0; i < subtitleOptions.size(); i++) {
                SubtitleOption so = subtitleOptions.get(i);
                Caption caption = new Caption();
                // Each option derives its subtitle URL from the video URL.
                caption.setFile(so.getSrtUrl(videoUrl));

                if(i==0){
                    defaultCaption = so;
                    caption.setDefault(true);
                }

                captionList.add(caption);
            }

            pi.setCaptions(captionList);

            if(defaultCaption != null){
                currentCaption = defaultCaption;
                // Selects the default track before the item loads; currentCaption is already set,
                // so the enabled check in displayCaption passes.
                displayCaption(defaultCaption);
            }
        }


        // Clears any leftover slate and re-enables the controls before the new video loads.
        dismissError();

        isVideoCompleted = false;
        mJwp_playerview_player.load(pi);
        mJwp_playerview_player.setVisibility(View.VISIBLE);


        Util.Log("PlayerDebug", "video " + videoUrl);

        sendAwsEventTracking(AWSAnalyticsHelper.AWSEventType.PlayerLoad);

        if(trackingAttr != null){
            videoEngagementHelper = new VideoEngagement(this);
        }
    }

    /**
     * Stop is called only once a playlist has been loaded; before the first bindModel there is
     * nothing to stop.
     */
    public void stopPlayer(){
        if(mJwp_playerview_player.getPlaylist() != null)
            mJwp_playerview_player.stop();
    }

    /**
     * Whether portrait is allowed in fullscreen comes from the device strategy.
     */
    public void setFullScreen(Boolean isFullscren){
        mJwp_playerview_player.setFullscreen(isFullscren, playerModeStgy.playerDeviceStgy.getAllowPortrait());
    }

    public boolean getIsPlayingAd(){
        return isPlayingAd;
    }

    public boolean getIsPaused(){
        return mJwp_playerview_player.getState() != null && mJwp_playerview_player.getState() == PlayerState.PAUSED;
    }

    public boolean getFullScreen(){
        return mJwp_playerview_player.getFullscreen();
    }

    /**
     * True only when the video has subtitles and the player's current caption index is not 0, the
     * index this class uses for "off".
     */
    public boolean getCaptionShowed(){
        boolean result = false;
        if(getCaptionEnabled() ) {
            Util.Log("PlayerDebug", "Caption: " + mJwp_playerview_player.getCurrentCaptions());
            result = mJwp_playerview_player.getCurrentCaptions() != 0;
        }

        return result;
    }

    public Boolean getCaptionEnabled(){
        return currentCaption != null;
    }

    public SubtitleOption getCurrentCaption(){
        return currentCaption;
    }

    /**
     * Does nothing when the video has no subtitles. OFF maps to player index 0; any other option
     * maps to its list position plus one, so the second subtitle option becomes track 2.
     */
    public void displayCaption(SubtitleOption subtitlingOption){
        if(getCaptionEnabled()) {
            currentCaption = subtitlingOption;
            if(subtitlingOption.getType() == SubtitleOption.SubtitleOptionType.OFF)
                mJwp_playerview_player.setCurrentCaptions(0);
            else
                mJwp_playerview_player.setCurrentCaptions(subtitleOptions.indexOf(subtitlingOption) + 1);
        }
    }

    /**
     * Returns 1 when the player or its track list is missing, so callers can treat the video as
     * having a single track.
     */
    public int getNumOfAudio(){
        return (mJwp_playerview_player != null && mJwp_playerview_player.getAudioTracks() != null)? mJwp_playerview_player.getAudioTracks().size() : 1;
    }

    public int getNumOfVideoQuality(){
        return 0;
    }

    public void setVideoQuality(PlayerOptionView.VideoQuality qualityOption){

    }

    public PlayerOptionView.VideoQuality getCurrentVideoQuality(){
        return PlayerOptionView.VideoQuality.None;
    }

    public int getCurrentAudio(){
        return mJwp_playerview_player.getCurrentAudioTrack();
    }


    public void setAudioTrack(int audioIndex){
        mJwp_playerview_player.setCurrentAudioTrack(audioIndex);
    }

    /**
     * Integer division of the value stored by onTime, so 65432 gives 65.
     */
    public long getLastWatchedPosition(){
        return lastWatchedPosition/1000;
    }

    /**
     * The work is posted to the main thread, so this method can be called from player callbacks.
     * In fullscreen it first leaves fullscreen and stores a repeat of itself, which onFullscreen
     * runs later; otherwise it stops playback, hides the spinner, disables the controls and binds
     * the slate.
     */
    public void displayError(final String errorMessage, final boolean displayRetry, final String errorCode){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable(){
            @Override
            public void run() {
                if(getFullScreen()){
                    onFullscreenRunnable = new Runnable(){
                        @Override
                        public void run() {
                            displayError(errorMessage,displayRetry,errorCode);
                        }};

                    setFullScreen(false);
                    Util.Log("PlayerDebug", "displayError setFullscreen false");

                }
                else{
                    stopPlayer();
                    pb_playerview.setVisibility(GONE);
                    playerModeStgy.playerDeviceStgy.setControlViewEnable(false);
                    // A message containing "404" shows the generic CMS error, an offline device
                    // shows the no-network text, and any other message is shown as given; the
                    // error code is passed on unchanged in every case.
                    if(errorMessage.indexOf("404") !=-1)
                        error_slate_view.bindError(getContext().getResources().getString(R.string.general_cms_error), displayRetry, errorCode);
                    else if(!Util.isOnline(getContext()))
                        error_slate_view.bindError(getContext().getResources().getString(R.string.popup__no_network), displayRetry, errorCode);
                    else
                        error_slate_view.bindError(errorMessage, displayRetry, errorCode);
                }

            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Re-enables the control view that error slates, the countdown and ads disable.
     */
    public void dismissError(){
        playerModeStgy.playerDeviceStgy.setControlViewEnable(true);
        error_slate_view.hideError();
    }

    public boolean checkIsErrorViewPresented() {
        return error_slate_view.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses the same fullscreen deferral as displayError, but runs on the caller's thread instead
     * of being posted; the slate then counts down countDownSec seconds.
     */
    public void displayCountDownPlayNext(){
        if(getFullScreen()){

            onFullscreenRunnable = new Runnable(){
                @Override
                public void run() {
                    displayCountDownPlayNext();
                }};

            setFullScreen(false);
        }
        else {
            stopPlayer();
            pb_playerview.setVisibility(GONE);
            playerModeStgy.playerDeviceStgy.setControlViewEnable(false);
            error_slate_view.bindCountDownReplay(countDownSec);
        }
    }

    /**
     * Pauses and stops playback, then calls the player's onPause and invalidates both views;
     * unlike playerOnDestory, it does not destroy the player.
     */
    public void release(){
        error_slate_view.hideError();
        mJwp_playerview_player.pause();
        mJwp_playerview_player.stop();

        mJwp_playerview_player.onPause();
        mJwp_playerview_player.invalidate();

        this.invalidate();
    }

    @Override
    public void onAdClick(String s) {

    }

    /**
     * Also reached from onAdError. If the content has already completed (the postroll case that
     * onComplete leaves to this method), the completion action runs here; isAdJustFinished makes
     * the next onPlay reapply the audio track.
     */
    @Override
    public void onAdComplete(String s) {
        Util.Log("PlayerDebug","onAdComplete");
        Util.Log("PlayerDebug","onComplete");
        isPlayingAd = false;
        if(isVideoCompleted)
            onVideoCompleteAction();

        isAdJustFinished = true;
    }

    @Override
    public void onAdError(String s, String s1) {
        // An ad error is handled as a completed ad, so the ad flag and any deferred completion
        // still move on.
        onAdComplete("onAdError");
        Util.Log("PlayerDebug","onAdError: " + s + " " + s1);
    }

    /**
     * Hides the spinner and logo and disables the controls while the ad plays; onPlay restores
     * them.
     */
    @Override
    public void onAdImpression(String s, String s1, String s2) {
        Util.Log("PlayerDebug","onAdImpression " + s + " " + s1 + " " + s2);
        isPlayingAd = true;
        pb_playerview.setVisibility(GONE);
        iv_player_logo.setVisibility(GONE);
        playerModeStgy.playerDeviceStgy.setControlViewEnable(false);
    }

    @Override
    public void onAdPause(String s, PlayerState playerState) {
        Util.Log("PlayerDebug","onAdPause");
    }

    @Override
    public void onAdPlay(String s, PlayerState playerState) {
        Util.Log("PlayerDebug","onAdPlay");
    }

    @Override
    public void onAdRequest(String s, String s1) {
        Util.Log("PlayerDebug","onAdRequest");
    }

    @Override
    public void onAdSkipped(String s) {

    }

    @Override
    public void onAdTime(String s, long l, long l1, int i) {
        Util.Log("PlayerDebug","onAdTime");
    }

    @Override
    public void onCaptionsChanged(int i, List<Caption> list) {
    }

    @Override
    public void onCaptionsList(List<Caption> list) {
    }

    /**
     * Sets isVideoCompleted, which onAdComplete checks when it runs the completion action after
     * postrolls.
     */
    @Override
    public void onComplete() {
        playerViewEventListener.videoOnComplete();
        isVideoCompleted = true;
        iv_player_logo.setVisibility(GONE);
        playerViewEventListener.onStreamEventTracking("onVideoCompletes", "");

        // if the video has ads, onVideoCompleteAction() is called once the ad completes
        if(!isContainAd){
            onVideoCompleteAction();
        }
    }



    /**
     * Disables the controls, then shows the play-next countdown when another video follows, or
     * otherwise the slate with retry, and sends the VideoComplete event in both cases.
     */
    private void onVideoCompleteAction(){
        playerModeStgy.playerDeviceStgy.setControlViewEnable(false);
        if(hasNextVideo){
            displayCountDownPlayNext();
        }
        else{
            // The message is empty, so the slate shows empty text when online and the no-network
            // text when offline.
            displayError( "",true, "");
        }
        sendAwsEventTracking(AWSAnalyticsHelper.AWSEventType.VideoComplete);
    }

    /**
     * The player's message becomes the slate's error code, while the shown text is the generic CMS
     * error.
     */
    @Override
    public void onError(String message) {
        displayError(getResources().getString(R.string.general_cms_error), true, message);
    }

    @Override
    public void onIdle(PlayerState playerState) {
        playerModeStgy.playerDeviceStgy.updatePlayBtnState(false);
    }

    /**
     * Stream tracking gets every pause, but the first pause after binding only clears
     * isFirstPause; later pauses also send VideoPause.
     */
    @Override
    public void onPause(PlayerState playerState) {
        playerModeStgy.playerDeviceStgy.updatePlayBtnState(false);
        playerViewEventListener.onStreamEventTracking("onVideoPause", "");
        if(!isFirstPause ) {
            sendAwsEventTracking(AWSAnalyticsHelper.AWSEventType.VideoPause);
        }
        else{
            isFirstPause = false;
        }

    }

    /**
     * Restores the UI hidden by buffering or ads, then handles the start position, stream tracking
     * and audio reapplication.
     */
    @Override
    public void onPlay(PlayerState playerState) {
        pb_playerview.setVisibility(GONE);
        iv_player_logo.setVisibility(VISIBLE);
        playerModeStgy.playerDeviceStgy.setControlViewEnable(true);
        playerModeStgy.playerDeviceStgy.showControl(true);
        playerModeStgy.playerDeviceStgy.updatePlayBtnState(true);

        // seek to the start position once the duration is known
        Util.Log("PlayerDebug", "startPosition:" + startPosition);
        // Seeks to the bound start position on the first play with a known duration, then clears
        // it so that later plays do not jump back.
        if(startPosition!=0){
            if(mJwp_playerview_player.getDuration() != 0){
                seekTo(startPosition);
                startPosition = 0;
            }
        }

        // A play whose reported state is PAUSED is not sent to stream tracking.
        if(playerState != PlayerState.PAUSED)
            playerViewEventListener.onStreamEventTracking("onVideoPlays", "");

        if(!isStreamFired) {
            Util.incrementAppReviewCount(getContext());
            playerViewEventListener.onStreamEventTracking("streamview", "");
            isStreamFired = true;
        }

        // After an ad, the selected audio track is reapplied if it is not index 0.
        if(isAdJustFinished && getCurrentAudio() != 0){
            setAudioTrack(getCurrentAudio());
            isAdJustFinished = false;
        }

        // VideoPlay is sent only after the first pause has been seen.
        if(!isFirstPause) {
            sendAwsEventTracking(AWSAnalyticsHelper.AWSEventType.VideoPlay);
        }
    }

    @Override
    public void onBuffer(PlayerState playerState) {
        // The spinner is shown on every buffer event; onPlay or an ad impression hides it again.
        pb_playerview.setVisibility(VISIBLE);
        playerViewEventListener.onStreamEventTracking("onVideoBuffer","");
        sendAwsEventTracking(AWSAnalyticsHelper.AWSEventType.VideoBuffer);
    }

    @Override
    public void onPlaylistItem(int i, PlaylistItem playlistItem) {

    }

    @Override
    public void onSetupError(String s) {

    }

    @Override
    public void onTime(long l, long l1) {
        // Records the position for getLastWatchedPosition and passes position and duration to the
        // seek bar.
        lastWatchedPosition = l;
        playerModeStgy.playerDeviceStgy.updateSeekBar(l,l1);
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        Util.Log("PlayerDebug", "onFullscreen delegate");
        playerModeStgy.playerDeviceStgy.updateFullscreen(isFullscreen);

        if(playerViewEventListener != null)
            playerViewEventListener.onFullscreen(isFullscreen);

        // This is where deferred slates resume: a pending runnable is posted to the main thread
        // and cleared, so it runs once per fullscreen change.
        if(onFullscreenRunnable != null){

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(onFullscreenRunnable);

            onFullscreenRunnable = null;
        }
    }

    @Override
    public void onLevels(List<QualityLevel> list) {
    }

    @Override
    public void onAudioTracks(List<AudioTrack> list) {
        Util.Log("PlayerDebug", "onAudioTracks: " + list);
        // The audio option is enabled only when there is more than one track.
        playerModeStgy.playerDeviceStgy.multipleAudioAvailable(list.size() > 1);
    }

    @Override
    public void onFirstFrame(int loadTime) {
        Log.d("awsTracking", "first frame");
        // Marks the first frame and starts engagement tracking, then issues pause and play; that
        // pause can reach onPause, which only clears isFirstPause.
        isAfterFirstFrame = true;
        if(videoEngagementHelper != null)
            videoEngagementHelper.start();

        mJwp_playerview_player.pause();
        mJwp_playerview_player.play();
    }

    @Override
    public void onMeta(Metadata metadata) {
        // Each metadata event sends a VideoImpression when tracking is on.
        sendAwsEventTracking(AWSAnalyticsHelper.AWSEventType.VideoImpression);

    }

    /**
     * The seeked position sent to tracking is the requested offset.
     */
    @Override
    public void onSeek(int from,int offset){
        sendAwsSeekEventTracking(from, offset);
    }



    /**
     * Takes milliseconds and reports the requested value to stream tracking. Targets at or past
     * the end (duration times 1000) are clamped to 2 before it; with a duration of 120 and a
     * position of 130000, the player seeks to 119.998.
     */
    public void seekTo(int position){
        Util.Log("PlayerDebug", "seekTo:" + position + " duration:" +  mJwp_playerview_player.getDuration());
        playerViewEventListener.onStreamEventTracking("onVideoSeek", position+"");
        // keep the seek target inside the video duration; the player counts in seconds
        if (position >= mJwp_playerview_player.getDuration() * 1000)
            position = (int) (mJwp_playerview_player.getDuration() * 1000) - 2;

        mJwp_playerview_player.seek(position / 1000.0);

    }

    public void playPauseBtnClicked(){
        // Any state other than PAUSED is treated as playing, so the click pauses.
        if(mJwp_playerview_player.getState() == PlayerState.PAUSED)
            mJwp_playerview_player.play();
        else
            mJwp_playerview_player.pause();
    }

    public void bookMarkClicked(){
        if(playerViewEventListener != null){
            playerViewEventListener.bookmarkClicked();
        }

    }

    public void shareClicked(){
        if(playerViewEventListener != null){
            playerViewEventListener.shareClicked();
        }
    }

    public void toggleOptionView() {
        if(playerViewEventListener != null){
            playerViewEventListener.toggleOptionView();
        }
    }

    public void toggleFullScreen(){
        // Leaving fullscreen updates the control view right away as well as through onFullscreen.
        if(mJwp_playerview_player.getFullscreen()){
            setFullScreen(false);
            playerModeStgy.playerDeviceStgy.updateFullscreen(false);

        }
        else{
            setFullScreen(true);
        }
    }

    @Override
    public void OnPlayerErrorRetryClicked(){
        // Hides the slate and shows the spinner, then leaves reloading to the listener.
        dismissError();
        pb_playerview.setVisibility(VISIBLE);
        playerViewEventListener.onRetryClicked();
    }

    @Override
    public void OnPlayerSlatePlayNextClicked(){
        playerViewEventListener.playNextVideo();
    }

    public void setPlayerViewEventListener(PlayerViewEventListener playerViewEventListener) {
        this.playerViewEventListener = playerViewEventListener;
    }

    /********************** for AWS event tracking and video engagement *******************************************/
    private void sendAwsEventTracking(AWSAnalyticsHelper.AWSEventType eventType){
        // Every AWS event is skipped when no tracking attributes were bound.
        if(trackingAttr != null)
            AWSAnalyticsHelper.getInstance().awsTrackEvent(eventType, trackingAttr, null);
    }

    private void sendAwsSeekEventTracking(int from , int to){
        // The seek positions are written onto the shared attribute object and stay set there after
        // this call.
        if(trackingAttr != null){
            trackingAttr.from_position = from;
            trackingAttr.seeked_position = to;
            AWSAnalyticsHelper.getInstance().awsTrackEvent(AWSAnalyticsHelper.AWSEventType.VideoSeek, trackingAttr, null);
        }
    }

    public AWSEventsMetrics.VideoState getVideoState(){
        // PLAYING, BUFFERING and PAUSED map to Play, Buffer and Pause; IDLE and any other state
        // give Stop.
        return (mJwp_playerview_player.getState() == PlayerState.PLAYING)? AWSEventsMetrics.VideoState.Play :
                (mJwp_playerview_player.getState() == PlayerState.BUFFERING)? AWSEventsMetrics.VideoState.Buffer :
                        (mJwp_playerview_player.getState() == PlayerState.PAUSED)? AWSEventsMetrics.VideoState.Pause :
                                (mJwp_playerview_player.getState() == PlayerState.IDLE)? AWSEventsMetrics.VideoState.Stop : AWSEventsMetrics.VideoState.Stop;
    }

    /**
     * @return seconds of current offset
     */
    public int getPlayerCurrentOffset(){
        // The player reports seconds; the cast drops the fraction, so 125.4 yields 125.
        return (int)mJwp_playerview_player.getPosition();
    }

    /**
     * @return seconds of the video duration
     */
    public int getPlayerDuration(){
        // Truncated to whole seconds, like the current offset.
        return (int)mJwp_playerview_player.getDuration();
    }

    public AWSEventsAttribute getAWSEventsAttr(){
        return trackingAttr;
    }
}
