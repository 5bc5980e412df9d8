/*
 * Plays one live channel in a JW Player view and keeps it in step with the server's schedule.
 * onCreate either sends the user to login first or adds the control fragment and starts a chained
 * request: the channel with its EPG, then its slates, then the stream URL and DRM token. The
 * player is built only when that chain completes. Three Handler/Runnable pairs then poll the EPG,
 * the slates and the channel list; each poll posts its own next run, and onDestroy cancels them
 * along with every Rx subscription. The PlayerEvent inner class turns player callbacks into
 * control-fragment, watermark and media-session updates, and the MediaSession reports state to the
 * system now-playing card.
 */
package com.qualevel.solrebex.controller.page.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;
import com.qualevel.solrebex.controller.network.now.request.LiveRequest;
import com.qualevel.solrebex.controller.network.viu.APIManagerV2;
import com.qualevel.solrebex.controller.page.LoginActivity;
import com.qualevel.solrebex.model.now.network.VideoResp;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.ad.AdManager;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.channel.Channel;
import com.qualevel.solrebex.model.solrebex.live.Slates;
import com.qualevel.solrebex.model.solrebex.network.ChannelEPGResp;
import com.qualevel.solrebex.model.solrebex.network.ChannelsResp;
import com.qualevel.solrebex.model.solrebex.network.SlatesResp;
import com.qualevel.solrebex.model.solrebex.network.abs.AdResp;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.util.SolreBexTracker;
import com.qualevel.solrebex.view.player.LiveWatermarkView;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.CaptionsConfig;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.ads.ImaAdvertising;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Of the control-interface methods, only play/pause, the quality menu and the audio menu act on
 * the player. The seek, next, previous, caption and replay methods are empty, so calls to them,
 * including rewind and fast-forward from the media session, do nothing.
 */
public class LiveVideoPlaybackActivity extends AbsSpiceFragmentActivity implements VideoPlaybackControlInterface {

    private static final String TAG = "LiveVideoPlayActivity";
    //Parameter
    public static final String PARAM_CHANNEL_SLUG = "channel_slug";
    /**
     * When true and the user isn't logged in, onCreate opens LoginActivity and stops before any
     * playback setup.
     */
    public static final String PARAM_REQUIRE_LOGIN = "require_login";
    /**
     * Fallback channel slug. When the current channel has no current EPG and either leaves the
     * channel list or its stream completes, the activity reopens on this slug and copies it into
     * the new intent, so the fallback carries forward.
     */
    public static final String PARAM_DEFAULT_CHANNEL_SLUG = "default_channel_slug";
    /**
     * Matched in onActivityResult to tell the premium-login result apart from other results.
     */
    public static final int LivePlaybackPremiumContentLoginRequestCode = 20001;

    //Layout
    RelativeLayout mJWPlayerContainer;
    ProgressBar mLoadingIndicator;
    /**
     * Shows the active slate's message over the player. It is VISIBLE while a slate is in force
     * and GONE otherwise.
     */
    TextView mSlateView;
    /**
     * Loaded once in onCreate and copied into each error fragment that showRetryError creates.
     */
    String playerErrorMsg, playerErrorRetryText;

    /**
     * Null until the initial request chain completes. Every lifecycle and control method except
     * isPlaying and showAudioChannelMenu checks for null first.
     */
    private JWPlayerView playerView;
    /**
     * Replaced on each EPG refresh. createJWPlayer, setupSystemNowPlayerCard and the fallback
     * checks read whichever instance is current.
     */
    private Channel mChannel;
    private String mChannelSlug;
    /**
     * Read once when the player is built to make the preroll ad breaks. Later EPG refreshes
     * replace it, but that does not change the ads of a player that already exists.
     */
    private AdSpec mAdSpec;
    /**
     * Last track list reported by the player. refreshEPG uses it to reapply the audio-button
     * visibility, and it stays null until the player reports tracks.
     */
    private List<AudioTrack> mAudioTrackList;

    //Media Session
    private MediaSessionCompat mSession;
    private LiveVideoPlaybackControlFragment mVideoPlaybackControlFragment;
    /**
     * Absolute wall-clock time in ms of the next slate poll. It stays -1 until the first slates
     * response arrives.
     */
    long mSlatesRefreshTime = -1l;
    /**
     * Every request subscription is added here. onDestroy unsubscribes them all so that no
     * response reaches views after the activity is gone.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Each handler carries exactly one runnable. Every scheduling site calls removeCallbacks
     * before postDelayed, so at most one poll of each kind is pending at a time.
     */
    private Handler mSlatesHandler = new Handler(), mEPGHandler = new Handler(), mChannelsHandler = new Handler();

    /**
     * Created in onCreate and updated or cleared by every slates response. It is attached to the
     * player container only by addWatermarkView, once the prerolls have finished.
     */
    LiveWatermarkView liveWatermarkView;
    /**
     * This runnable and the two below re-enter the matching refresh method on the main thread.
     * Each refresh method reposts its runnable when its response arrives, which keeps the polling
     * going.
     */
    private Runnable mSendSlateRequestRunnable = new Runnable() {
        @Override
        public void run() {
            LiveVideoPlaybackActivity.this.refreshSlate();
        }
    };

    private Runnable mSendEPGRequestRunnable = new Runnable() {
        @Override
        public void run() {
            LiveVideoPlaybackActivity.this.refreshEPG();
        }
    };

    private Runnable mSendChannelsRequestRunnable = new Runnable() {
        @Override
        public void run() {
            LiveVideoPlaybackActivity.this.refreshChannels();
        }
    };

    /**
     * Created together with playerView in createJWPlayer. Because of that, onDestroy can call it
     * whenever playerView is non-null.
     */
    JWPlayerEventHandler eventHandler;
    /**
     * A new instance is made for every player, so its preroll count and flags start fresh each
     * time.
     */
    private PlayerEvent playerEvent;

    /**
     * Audio track the user chose in the audio menu. onPlay restores it once the prerolls end, and
     * the menu opens with it selected.
     */
    private int playerCurrentAudioIndex = 0;
    UserInfo user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playerErrorMsg = getString(R.string.player__error);
        playerErrorRetryText = getString(R.string.player__retry);
        // The watermark view is made before the login gate, so onDestroy's null check on it never
        // applies when the activity closes from the login path.
        liveWatermarkView = new LiveWatermarkView(this);
        user = UserInfo.getInstance(this);
        setContentView(R.layout.activity_live_video_playback);
        mJWPlayerContainer = (RelativeLayout) findViewById(R.id.rl_jwplayer_container);
        mLoadingIndicator = (ProgressBar) findViewById(R.id.progressBar_jwplayer_loading);
        mSlateView = (TextView) findViewById(R.id.slate);

        // Login gate. The method returns early, with no control fragment and no requests. A
        // successful login leads to recreate() in onActivityResult, which runs onCreate again with
        // the user now logged in.
        boolean loginRequire = getIntent().getBooleanExtra(PARAM_REQUIRE_LOGIN, false);
        // The launching intent must carry extras, because the slug is read straight from
        // getExtras().
        mChannelSlug = getIntent().getExtras().getString(PARAM_CHANNEL_SLUG);
        if (loginRequire && !user.isLogined()) {
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            startActivityForResult(intent, LivePlaybackPremiumContentLoginRequestCode);
            SolreBexTracker.getInstance(this).sendAppEventTracker("onOpenLogin", "exclusive", mChannelSlug);
            return;
        }

        // On the first launch the container is empty, so a fragment is added. After a
        // configuration change, the fragment manager has already restored the existing one.
        if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_video_playback_control) instanceof LiveVideoPlaybackControlFragment)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.add(R.id.fragment_video_playback_control, new LiveVideoPlaybackControlFragment());
            transaction.commit();
        }
        // commit() runs later, so the lookup right after a fresh add may find nothing. In that
        // case the else branch creates another fragment that replaces it. Either way,
        // mVideoPlaybackControlFragment ends up as the instance that will sit in the container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_video_playback_control);
        if (fragment instanceof LiveVideoPlaybackControlFragment) {
            mVideoPlaybackControlFragment = (LiveVideoPlaybackControlFragment) fragment;
        } else {
            mVideoPlaybackControlFragment = new LiveVideoPlaybackControlFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_video_playback_control, mVideoPlaybackControlFragment)
                    .commit();
        }

        // Controls stay hidden and the spinner stays on top until the player reports onPlay or an
        // ad takes over.
        mVideoPlaybackControlFragment.show(false);
        mLoadingIndicator.setVisibility(View.VISIBLE);
        mLoadingIndicator.bringToFront();

        SolreBexTracker.getInstance(this).sendAppEventTracker("Live", mChannelSlug, "");
        // Nothing in the activity is played until this chain completes. Its onCompleted is the
        // only place in the initial flow that builds the player.
        sendInitialRequests();
    }

    /**
     * Three stages are chained with flatMap: channel EPG, then slates, then the concat of the
     * live-stream request and the slate flag. observeOn(mainThread) before each stage lets the
     * lambdas touch views and fields directly. An error at any stage skips the remaining stages
     * and shows the retry screen.
     */
    private void sendInitialRequests() {
        Subscription subscription = APIManagerV2.getInstance(this).getSolreBexService().retrieveChannelEPGObservable(mChannelSlug)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(channelEPGResp -> {
                    Log.d(TAG, "sendInitialRequests call() called with: channelEPGResp = [" + channelEPGResp + "] " + Thread.currentThread().getName());
                    // Channel and ad spec are stored here, before any stage that needs them.
                    // createJWPlayer and onCompleted later read both.
                    mChannel = channelEPGResp.channel;
                    mAdSpec = channelEPGResp.channel.getAd_spec();
                    mVideoPlaybackControlFragment.setChannel(mChannel);

                    // Clears any queued EPG poll before a new one is scheduled, which keeps a
                    // single pending poll.
                    if (mEPGHandler != null && mSendEPGRequestRunnable != null) {
                        mEPGHandler.removeCallbacks(mSendEPGRequestRunnable);
                    }

                    // The current EPG is recomputed from the EPG list, and an EPG poll is
                    // scheduled, only when the response has both. A channel without a current EPG
                    // instead gets the channel-list poll in onCompleted.
                    if (channelEPGResp.channel.getCurrentEPG() != null && channelEPGResp.channel.getEpgs() != null) {
                        channelEPGResp.channel.setCurrentEPG(Util.getCurrentEPG(channelEPGResp.channel.getEpgs()));
                        List<Channel> channels = new ArrayList<>();
                        channels.add(channelEPGResp.channel);
                        long nextRefreshAt = Util.getNextRefreshChannelListTimestamp(channels);
                        long delay = Util.getNextRefreshDelay(nextRefreshAt);
                        Log.d(TAG, "refresh channel list after " + delay + " ms");
                        mEPGHandler.postDelayed(mSendEPGRequestRunnable, delay);
                    }

                    // Slates are fetched for the slug the server returned in the channel. Later
                    // slate polls use mChannelSlug from the intent.
                    return APIManagerV2.getInstance(this).getSolreBexService().retrieveSlatesObservable(channelEPGResp.channel.getSlug());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(slatesResp -> {
                    Log.d(TAG, "sendInitialRequests call() called with: slatesResp = [" + slatesResp + "] " + Thread.currentThread().getName());
                    // Defaults to false, so a null slates response lets playback start with no
                    // slate shown.
                    boolean shouldShowSlate = false;
                    if (slatesResp != null) {
                        Slates nextSlate = getNextSlate(slatesResp.slates);
                        Slates nextWatermark = getNextWatermark(slatesResp.slates);
                        Log.d("LiveWatermark", "getNextWatermark " + nextWatermark);
                        liveWatermarkView.updateWatermark(nextWatermark);
                        // The next slate poll is set a fixed interval from now, whatever the
                        // slates' own start and end times are.
                        mSlatesRefreshTime = getNextSlateRefreshTimestamp();
                        shouldShowSlate = shouldShowSlate(nextSlate);

                        // An active slate shows its message and leaves the control fragment as it
                        // was. With no active slate, the text is cleared and the controls stay
                        // hidden until onPlay.
                        if (shouldShowSlate) {
                            mSlateView.setVisibility(View.VISIBLE);
                            mSlateView.setText(nextSlate.getMsg());
                        } else {
                            mSlateView.setVisibility(View.GONE);
                            mSlateView.setText(null);
                            mVideoPlaybackControlFragment.show(false);
                        }

                        if (mSlatesHandler != null && mSendSlateRequestRunnable != null) {
                            mSlatesHandler.removeCallbacks(mSendSlateRequestRunnable);
                        }
                        Log.d(TAG, "handleSlateResponse: mSlatesRefreshTime = " + mSlatesRefreshTime);
                        // The delay is taken from the absolute refresh time stored just above.
                        // refreshSlate sets and posts it the same way, so initial and later polls
                        // share one schedule.
                        mSlatesHandler.postDelayed(mSendSlateRequestRunnable, Util.getTimeDifferent(mSlatesRefreshTime));
                    }else{
                        // A null response clears any watermark. No slate poll is scheduled on this
                        // path.
                        liveWatermarkView.updateWatermark(null);
                    }
                    String vodChannelNo = mChannel.getChannelNoForVod();
                    // concat subscribes to the live request first and emits the Boolean only after
                    // that request finishes. The observer therefore sees the VideoResp before the
                    // slate flag, and onCompleted runs after both have arrived.
                    return Observable.concat(
                            new LiveRequest(this,vodChannelNo).request()
                                    .toObservable()
                            .subscribeOn(Schedulers.io()),
                        Observable.just(shouldShowSlate));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    // These fields collect values across onNext calls. onCompleted reads them once
                    // all items have been emitted.
                    boolean showSlate = false;
                    String vodUrl, drmToken;
                    @Override
                    public void onCompleted() {
                        Log.d(TAG,"sendInitialRequests onCompleted: "+Thread.currentThread().getName());
                        // The player is built even when a slate is active, then stopped right
                        // away. That stopped player reports IDLE, which refreshSlate later takes
                        // as the cue to restart the activity once the slate is over.
                        createJWPlayer(vodUrl,drmToken,mAdSpec,null,false);
                        if (showSlate) {
                            playerView.stop();
                        }
                        // With no current EPG the channel is watched through the full channel list
                        // instead of EPG polls. refreshChannels decides whether to switch to the
                        // fallback channel.
                        if (mChannel.getCurrentEPG() == null) {
                            if (mChannelsHandler != null && mSendChannelsRequestRunnable != null) {
                                mChannelsHandler.removeCallbacks(mSendChannelsRequestRunnable);
                            }
                            Log.d(TAG, "refresh channel list after 600000 ms");
                            mChannelsHandler.postDelayed(mSendChannelsRequestRunnable, Constants.CHANNELS_REFRESH_INTERVAL);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG,"sendInitialRequests onError: ",e);
                        // Any failure in the chain lands here, and no player is created. The retry
                        // fragment is left to recover.
                        showRetryError();
                    }

                    @Override
                    public void onNext(Object o) {
                        Log.d(TAG, "sendInitialRequests onNext() called with: o = [" + o + "], "+Thread.currentThread().getName());

                        // Sorts the two kinds of item concat emits. Any other type is ignored.
                        if(o instanceof VideoResp){
                            VideoResp videoResp = (VideoResp) o;
                            vodUrl = videoResp.streamUrl();
                            drmToken = videoResp.drmToken();
                        }else if(o instanceof Boolean){
                            showSlate = (boolean) o;
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Returns the first non-watermark slate, in list order, that hasn't ended yet. It may not have
     * started; shouldShowSlate checks that. Example: [watermark, slate ended a minute ago, slate
     * ending in an hour] gives the third entry. It returns null when every slate is a watermark or
     * has expired.
     */
    private Slates getNextSlate(List<Slates> slatesList) {
        Slates nextSlate = null;
        long now = System.currentTimeMillis();
        for (Slates slate : slatesList) {
            if (slate.isWatermark()) {
                continue;
            }
            if (Slates.getTimestamp(slate.getEndDate()) < now) {
                continue;
            }
            nextSlate = slate;
            break;
        }

        return nextSlate;
    }

    /**
     * Same scan as getNextSlate but over watermark entries only: the first watermark, in list
     * order, whose end time is not past. It returns null if none qualifies, which makes
     * updateWatermark receive null.
     */
    private Slates getNextWatermark(List<Slates> slatesList) {
        Slates nextSlate = null;
        long now = System.currentTimeMillis();
        for (Slates slate : slatesList) {
            if (slate.isWatermark()) {
                Log.d("LiveWatermark", Slates.getTimestamp(slate.getEndDate()) + " " + now);
                if (Slates.getTimestamp(slate.getEndDate()) < now) {
                    continue;
                }
                nextSlate = slate;
                break;
            }
        }

        return nextSlate;
    }

    /**
     * Absolute time of the next slate poll, the current time plus the slate interval. It is not
     * tied to any slate's start or end.
     */
    private long getNextSlateRefreshTimestamp() {
        long now = System.currentTimeMillis();
        return now + Constants.SLATE_REFRESH_INTERVAL;
    }

    /**
     * Only the start time is checked, because getNextSlate has already skipped ended slates.
     * Example: start 10:00, now 10:05 gives true and the slate shows; start 10:30 gives false and
     * playback goes on until a later poll finds it started.
     */
    private boolean shouldShowSlate(Slates slate) {
        long now = System.currentTimeMillis();
        if (slate == null) {
            return false;
        }

        if (Slates.getTimestamp(slate.getStartDate()) <= now) {
            return true;
        }

        return false;
    }

    /**
     * Re-fetches the channel, swaps in the new channel and ad spec, recomputes the current EPG and
     * hands the channel to the control fragment. It then schedules the next EPG poll from the EPG
     * times. On failure it retries after the fixed EPG interval, so polling never stops on error.
     */
    private void refreshEPG() {
        Subscription subscription = APIManagerV2.getInstance(this).getSolreBexService().retrieveChannelEPGObservable(mChannelSlug)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChannelEPGResp>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted() called " + Thread.currentThread().getName());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ", e);
                        if (mEPGHandler != null && mSendEPGRequestRunnable != null) {
                            mEPGHandler.removeCallbacks(mSendEPGRequestRunnable);
                        }
                        // Absolute retry time, now plus the EPG interval. It is turned back into a
                        // delay in the next step.
                        long nextRefreshAt = System.currentTimeMillis() + Constants.CHANNEL_EPG_REFRESH_INTERVAL;
                        Log.d(TAG, "call: epg nextRefreshAt=" + nextRefreshAt);
                        mEPGHandler.postDelayed(mSendEPGRequestRunnable, Util.getTimeDifferent(nextRefreshAt));
                    }

                    @Override
                    public void onNext(ChannelEPGResp channelEPGResp) {
                        Log.d(TAG, "onNext() called with: channelEPGResp = [" + channelEPGResp + "] " + Thread.currentThread().getName());
                        mChannel = channelEPGResp.channel;
                        mAdSpec = channelEPGResp.channel.getAd_spec();
                        if (mChannel.getEpgs() != null) {
                            EPG currentEPG = Util.getCurrentEPG(mChannel.getEpgs());
                            mChannel.setCurrentEPG(currentEPG);
                        }
                        mVideoPlaybackControlFragment.setChannel(mChannel);
                        // The audio-button visibility is reapplied from the last track list the
                        // player reported, so it keeps matching the loaded stream. This step is
                        // skipped until the player has reported tracks.
                        if (mAudioTrackList != null) {
                            mVideoPlaybackControlFragment.showAudioButton(mAudioTrackList.size() > 1);
                        }

                        if (mEPGHandler != null && mSendEPGRequestRunnable != null) {
                            mEPGHandler.removeCallbacks(mSendEPGRequestRunnable);
                        }
                        // The Util timestamp helper takes a list, so the single channel is wrapped
                        // in a one-element list.
                        List<Channel> channels = new ArrayList<>();
                        channels.add(channelEPGResp.channel);
                        long nextRefreshAt = Util.getNextRefreshChannelListTimestamp(channels);
                        long delay = Util.getNextRefreshDelay(nextRefreshAt);
                        Log.d(TAG, "refresh channel list after " + delay + " ms");
                        mEPGHandler.postDelayed(mSendEPGRequestRunnable, delay);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Each slate poll updates the watermark and schedules the next poll before checking the
     * player. That keeps polling going even while no player exists yet. With a player, an active
     * slate stops playback, and when no slate is active a PAUSED or IDLE player is revived as the
     * comment below describes.
     */
    private void refreshSlate() {
        Subscription subscription =
                APIManagerV2.getInstance(this).getSolreBexService().retrieveSlatesObservable(mChannelSlug)
                        .onBackpressureBuffer()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SlatesResp>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "mSendSlateRequestRunnable onCompleted: " + Thread.currentThread().getName());
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "mSendSlateRequestRunnable onError: ", e);
                                // Only the watermark is cleared. No new poll is posted here, so
                                // after a failed slate request nothing reschedules slate polling
                                // until the activity is started again.
                                liveWatermarkView.updateWatermark(null);
                            }

                            @Override
                            public void onNext(SlatesResp slatesResp) {
                                Log.d(TAG, "mSendSlateRequestRunnable onNext() called with: slatesResp = [" + slatesResp + "], "+Thread.currentThread().getName());

                                Slates nextSlate = getNextSlate(slatesResp.slates);
                                Slates nextWatermark = getNextWatermark(slatesResp.slates);
                                liveWatermarkView.updateWatermark(nextWatermark);
                                mSlatesRefreshTime = getNextSlateRefreshTimestamp();
                                if (mSlatesHandler != null && mSendSlateRequestRunnable != null) {
                                    mSlatesHandler.removeCallbacks(mSendSlateRequestRunnable);
                                }
                                Log.d(TAG, "handleSlateResponse: mSlatesRefreshTime = " + mSlatesRefreshTime);
                                mSlatesHandler.postDelayed(mSendSlateRequestRunnable, Util.getTimeDifferent(mSlatesRefreshTime));

                                // Before the initial chain has built the player, the slate text
                                // and the player state are left untouched. Only the watermark and
                                // the schedule are updated.
                                if (playerView == null) {
                                    return;
                                }
                                Log.d(TAG, "refreshSlate onNext: playerView state=" + playerView.getState());

                                if (shouldShowSlate(nextSlate)) {
                                    Log.d(TAG, "refreshSlate onNext: need to show slate");
                                    mSlateView.setVisibility(View.VISIBLE);
                                    mSlateView.setText(nextSlate.getMsg());

                                    // Only a PLAYING player is stopped. A player already paused or
                                    // idle keeps its state while the slate shows.
                                    if (playerView.getState() == PlayerState.PLAYING) {
                                        playerView.stop();
                                        Log.d(TAG, "refreshSlate onNext: stop player");
                                    }
                                } else {
                                    // A PAUSED or stopped (IDLE) player with no active slate is
                                    // brought back by restarting this activity with the same
                                    // intent. That reruns the whole initial chain and builds a
                                    // fresh player.
                                    if (playerView.getState() == PlayerState.PAUSED || playerView.getState() == PlayerState.IDLE) {
                                        Log.d(TAG, "refreshSlate onNext: resume playback by recreating activity");
                                        finish();
                                        startActivity(getIntent());
                                    }
                                }
                            }
                        });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Checks the full channel list for the current slug. An empty or missing list closes the
     * activity. If the slug is present, the next check is scheduled and nothing else changes. If
     * it is absent, the activity switches to the fallback slug, but only when the channel has no
     * current EPG. Otherwise nothing more is scheduled.
     */
    private void refreshChannels() {
        Subscription subscription =
                APIManagerV2.getInstance(this).getSolreBexService().retrieveChannels()
                        .onBackpressureBuffer()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ChannelsResp>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed request is retried after the fixed channel interval, so
                                // a network error does not end this polling.
                                Log.e(TAG, "onError: ", e);
                                if (mChannelsHandler != null && mSendChannelsRequestRunnable != null) {
                                    mChannelsHandler.removeCallbacks(mSendChannelsRequestRunnable);
                                }
                                Log.d(TAG, "refresh channel list after 600000 ms");
                                mChannelsHandler.postDelayed(mSendChannelsRequestRunnable, Constants.CHANNELS_REFRESH_INTERVAL);
                            }

                            @Override
                            public void onNext(ChannelsResp channelsResp) {
                                Log.d(TAG, "refreshChannels onNext() called with: channelsResp = [" + channelsResp + "]");
                                if (channelsResp.channels == null || channelsResp.channels.size() == 0) {
                                    finish();
                                    return;
                                }
                                for (Channel channel : channelsResp.channels) {
                                    if (mChannelSlug.equals(channel.getSlug())) {
                                        if (mChannelsHandler != null && mSendChannelsRequestRunnable != null) {
                                            mChannelsHandler.removeCallbacks(mSendChannelsRequestRunnable);
                                        }
                                        Log.d(TAG, "refresh channel list after 600000 ms");
                                        mChannelsHandler.postDelayed(mSendChannelsRequestRunnable, Constants.CHANNELS_REFRESH_INTERVAL);
                                        return;
                                    }
                                }
                                if (mChannel.getCurrentEPG() == null) {
                                    // Only the two slug extras go into the new intent.
                                    // PARAM_REQUIRE_LOGIN is not copied, so the fallback channel
                                    // opens without the login gate.
                                    Intent intent = new Intent(LiveVideoPlaybackActivity.this, LiveVideoPlaybackActivity.class);
                                    intent.putExtra(PARAM_CHANNEL_SLUG, getIntent().getStringExtra(PARAM_DEFAULT_CHANNEL_SLUG));
                                    intent.putExtra(PARAM_DEFAULT_CHANNEL_SLUG, getIntent().getStringExtra(PARAM_DEFAULT_CHANNEL_SLUG));
                                    finish();
                                    startActivity(intent);
                                }
                            }
                        });
        mCompositeSubscription.add(subscription);
    }

    @Override
    protected void onStart() {
        // Set before super.onStart(), so the flag is already true when the base class's onStart
        // runs.
        skipLocale = true;
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView != null) {
            // Forwards the lifecycle event to the player, which the player view expects alongside
            // its onPause and onDestroy.
            playerView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While playing, the activity asks to stay visible behind other activities so audio and
        // video can continue. The player is paused only if the system refuses. When not playing,
        // it pauses the player and withdraws the request.
        if (playerView != null && playerView.getState() == PlayerState.PLAYING) {
            boolean requestSuccess = requestVisibleBehind(true);
            if (!requestSuccess) {
                if (playerView != null) {
                    playerView.onPause();
                }
            }
        } else {
            if (playerView != null) {
                playerView.onPause();
            }
            requestVisibleBehind(false);
        }
    }

    /**
     * The system has withdrawn background visibility, so playback is paused and the activity
     * closes instead of staying in the background.
     */
    @Override
    public void onVisibleBehindCanceled() {
        if (playerView != null) {
            playerView.onPause();
        }
        finish();
        super.onVisibleBehindCanceled();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: the event handler is detached first, then an empty playlist is loaded,
        // then the player is destroyed. After that, the session is released, subscriptions are
        // cancelled and every pending poll is removed, so no callback or restart fires on a dead
        // activity.
        if (null != playerView) {
            eventHandler.onDestroy();
            playerView.load(new LinkedList<>());
            playerView.onDestroy();
        }
        if (mSession != null) {
            mSession.release();
        }
        mCompositeSubscription.unsubscribe();
        if (mSlatesHandler != null && mSendSlateRequestRunnable != null) {
            mSlatesHandler.removeCallbacks(mSendSlateRequestRunnable);
        }
        if (mEPGHandler != null && mSendEPGRequestRunnable != null) {
            mEPGHandler.removeCallbacks(mSendEPGRequestRunnable);
        }
        if (mChannelsHandler != null && mSendChannelsRequestRunnable != null) {
            mChannelsHandler.removeCallbacks(mSendChannelsRequestRunnable);
        }

        if(liveWatermarkView != null)
            liveWatermarkView.onDestroy();

        super.onDestroy();
    }

    @Override
    public void playPause() {
        if (playerView == null) {
            return;
        }
        // Anything other than PLAYING, including BUFFERING and IDLE, leads to play(), so the
        // button also restarts a stopped player.
        if (playerView.getState() == PlayerState.PLAYING) {
            playerView.pause();
        } else {
            playerView.play();
        }
    }

    @Override
    public boolean isPlaying() {
        // True only in PLAYING. BUFFERING and PAUSED count as not playing.
        return (playerView.getState() == PlayerState.PLAYING);
    }

    @Override
    public void playNextVideo() {
    }

    @Override
    public void playPreviousVideo() {
    }

    @Override
    public void seekForward() {
    }

    @Override
    public void seekBackward() {
    }

    @Override
    public void showQualityMenu() {
        if (playerView == null) {
            return;
        }
        // Labels are kept in the same order as the player's quality levels, so the index the
        // dialog returns is passed straight to setCurrentQuality.
        List<QualityLevel> qualities = playerView.getQualityLevels();
        ArrayList<String> qualitiesArrayList = new ArrayList<>();
        for (int i = 0; i < qualities.size(); i++) {
            qualitiesArrayList.add(qualities.get(i).getLabel());
        }
        FragmentManager fm = getSupportFragmentManager();
        QualityMenuDialogFragment qualityDialog = QualityMenuDialogFragment.newInstance(qualitiesArrayList, playerView.getCurrentQuality());
        qualityDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        qualityDialog.setPlayerMenuDialogDidClickListener(new AbstractPlayerMenuDialogFragment.PlayerMenuDialogDidClickListener() {
            @Override
            public void didClickButtonIndex(int buttonIndex) {
                playerView.setCurrentQuality(buttonIndex);
            }
        });
        qualityDialog.show(fm, QualityMenuDialogFragment.class.getSimpleName());
    }

    @Override
    public void showCaptionMenu() {
    }

    @Override
    public void showAudioChannelMenu() {
        ArrayList<String> audioArrayListString = new ArrayList<>();
        // With no track list, the dialog still opens with an empty list.
        if (playerView.getAudioTracks() != null) {
            for (int i = 0; i < playerView.getAudioTracks().size(); i++) {
                // The first ten tracks use the string resources label_number_1 to label_number_10.
                // From index 10 on, the one-based position is appended, e.g. the twelfth track shows 12.
                if (i < 10) {
                    audioArrayListString.add(getString(R.string.player__audio) + getString(getResources().getIdentifier("label_number_" + (i + 1), "string", getPackageName())));
                } else {
                    audioArrayListString.add(getString(R.string.player__audio) + (i + 1));
                }
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        // Opens with the remembered index highlighted rather than the player's current track.
        AudioMenuDialogFragment mediaAudioFragment = AudioMenuDialogFragment.newInstance(audioArrayListString, playerCurrentAudioIndex);
        mediaAudioFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        mediaAudioFragment.setPlayerMenuDialogDidClickListener(new AbstractPlayerMenuDialogFragment.PlayerMenuDialogDidClickListener() {
            @Override
            public void didClickButtonIndex(int buttonIndex) {
                playerView.setCurrentAudioTrack(buttonIndex);
                // Kept so that onPlay can put this track back after the prerolls, which may change
                // the track.
                playerCurrentAudioIndex = buttonIndex;
            }
        });
        mediaAudioFragment.show(fm, AudioMenuDialogFragment.class.getSimpleName());
    }

    @Override
    public void replay() {
    }

//Video ended

    private void onVideoCompleteAction() {
        // On completion the controls stay on screen with fading off. A channel with no current EPG
        // then switches to the fallback slug, the same way refreshChannels does. PlayerEvent calls
        // this after the content finishes, and again from each ad completion that follows.
        mVideoPlaybackControlFragment.show(true);
        updateNowPlayingStatePosition();
        mVideoPlaybackControlFragment.tickle();
        mVideoPlaybackControlFragment.setFadingEnabled(false);
        if (mChannel.getCurrentEPG() == null) {
            Intent intent = new Intent(this, LiveVideoPlaybackActivity.class);
            intent.putExtra(PARAM_CHANNEL_SLUG, getIntent().getStringExtra(PARAM_DEFAULT_CHANNEL_SLUG));
            intent.putExtra(PARAM_DEFAULT_CHANNEL_SLUG, getIntent().getStringExtra(PARAM_DEFAULT_CHANNEL_SLUG));
            finish();
            startActivity(intent);
        }
    }

    //************************************************ JW Player ************************************************
    private void createJWPlayer(String videoUrl, String drmToken, @Nullable AdSpec adSpec, @Nullable List<String> loadingScreenUrls, boolean showSubtitle) {
        // One preroll break per entry in the Android TV ad spec, counted in numOfPreroll. With no
        // prerolls, isPrerollJustFinished starts true, so the first onPlay performs the post-ad
        // setup at once. Example: two prerolls give a count of 2, and the setup runs on the first
        // onPlay after both have ended or failed.
        LinkedList<AdBreak> adBreaks = new LinkedList<>();
        playerEvent = new PlayerEvent();
        if(adSpec != null && adSpec.androidtv != null && adSpec.androidtv.prerolls!=null){
            for(int i = 0;i < adSpec.androidtv.prerolls.size(); i++){
                AdResp adURL = adSpec.androidtv.prerolls.get(i);
                String adTag = AdManager.getAdUrl(adSpec.getAd_id(), adURL, adSpec.referer);
                adBreaks.add(new AdBreak("pre", AdSource.IMA, adTag));
                playerEvent.numOfPreroll++;
            }
        }
        playerEvent.isPrerollJustFinished = playerEvent.numOfPreroll == 0;

        // The DRM callback gets the token from the live request. The token can be null when that
        // request emitted no VideoResp.
        PlaylistItem playlistItem = new PlaylistItem.Builder()
                .file(videoUrl)
                .mediaDrmCallback(new DRMCallback(drmToken))
                .build();

        if (showSubtitle) {
            // The caption URL is the stream URL cut before ".m3u8" with "-TRD.srt" appended, for
            // example "path/stream.m3u8" becomes "path/stream-TRD.srt". Any query after .m3u8 is
            // dropped. The initial flow passes false, so this branch doesn't run there.
            String subtitleURL = videoUrl.substring(0,videoUrl.indexOf(".m3u8"))+"-TRD.srt";
            playlistItem.setCaptions(Collections.singletonList(new Caption(subtitleURL)));
        }

        List<PlaylistItem> playlistItems = new ArrayList<>();
        playlistItems.add(playlistItem);
        ImaAdvertising ima = new ImaAdvertising(adBreaks);
        CaptionsConfig captionsConfig = new CaptionsConfig.Builder().backgroundOpacity(0).edgeStyle("raised").build();
        // Player controls are off because the control fragment drives playback through this
        // activity. autostart begins the prerolls, or else the stream, as soon as the view is set
        // up.
        PlayerConfig playerConfig = new PlayerConfig.Builder()
                .autostart(true)
                .playlist(playlistItems)
                .captionsConfig(captionsConfig)
                .advertising(ima)
                .controls(false)
                .build();
        playerView = new JWPlayerView(this, playerConfig);
        eventHandler = new JWPlayerEventHandler(playerView);
        eventHandler.setEventListener(playerEvent);
        // The player fills the container. addWatermarkView later adds the watermark after it,
        // which places it above the player.
        mJWPlayerContainer.addView(playerView);
        RelativeLayout.LayoutParams playerViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(playerViewLP);

        if (showSubtitle) {
            playerView.setCurrentCaptions(1);
        }

        // Brought to front again because the new player view was just added above the spinner.
        mLoadingIndicator.bringToFront();
        // A new media session is made for each player, and its callback routes system transport
        // controls back to playerView. It starts inactive; onPlay activates it on the first
        // playback.
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(new MediaSessionCallback());
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The logo is fetched as an 800x450 bitmap and passed to the now-playing card when ready.
        // If it fails, Glide reports the error drawable through onLoadFailed, which this target
        // doesn't override, so no metadata is set.
        Glide.with(this).asBitmap().load(mChannel.getChannelLogoLink()).centerCrop().error(R.drawable.placeholder_program).dontAnimate().into(new SimpleTarget<Bitmap>(800, 450) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                setupSystemNowPlayerCard(resource);
            }
        });
    }

    /**
     * Per-player state. numOfPreroll counts down as ads end, isPrerollJustFinished triggers one
     * round of post-ad setup, isStreamFired limits the Streamview event to once per player, and
     * isVideoCompleted lets a late ad completion repeat the completion action.
     */
    private class PlayerEvent implements PlayerEventListener {
        private boolean isVideoCompleted = false;
        private boolean isStreamFired = false;
        private boolean isPrerollJustFinished = false;
        private int numOfPreroll = 0;

        @Override
        public void onSeeked() {
            // Hides the spinner that onBuffer showed, once seeking settles.
            mLoadingIndicator.setVisibility(View.GONE);
        }

        @Override
        public void onSeek(final int message, final int duration) {
        }

        @Override
        public void onTime(final long position, final long duration) {
        }

        @Override
        public void onPause() {
            // Keeps the controls visible while paused by turning fading off. onPlay turns it back
            // on.
            mVideoPlaybackControlFragment.tickle();
            mVideoPlaybackControlFragment.setFadingEnabled(false);
            updateNowPlayingStatePosition();
            SolreBexTracker.getInstance(LiveVideoPlaybackActivity.this).sendStreamEventTracker("onVideoPause", mChannelSlug, "");
        }

        @Override
        public void onPlay() {
            // Every play updates the session state, hides the spinner and shows the controls with
            // fading on. The block below runs only on the first play after all prerolls have
            // finished.
            updateNowPlayingStatePosition();
            mLoadingIndicator.setVisibility(View.GONE);
            mVideoPlaybackControlFragment.setFadingEnabled(true);
            mVideoPlaybackControlFragment.show(true);

            if (isPrerollJustFinished) {
                if (Constants.isDebuging) {
                    Log.i(TAG, "onPlay After Ad, Current Audio:" + playerView.getCurrentAudioTrack() + "\n Set AudioTrack to " + playerCurrentAudioIndex);
                }

                // The ad break can change the active audio track, so the user's choice from the
                // audio menu is applied again here.
                if (playerView.getCurrentAudioTrack() != playerCurrentAudioIndex) {
                    playerView.setCurrentAudioTrack(playerCurrentAudioIndex);
                }
                if(playerView.getCurrentQuality() != 0){
                    playerView.setCurrentQuality(playerView.getCurrentQuality());
                }
                // Cleared so that later play events, such as after a pause, skip this setup. It
                // becomes true again only when onAdCompleteAction counts down to zero.
                isPrerollJustFinished = false;
                addWatermarkView();
                mVideoPlaybackControlFragment.show(true);
                mVideoPlaybackControlFragment.tickle();

            }

            // The session is activated on the first play of each player, so the system card
            // appears only once playback has begun.
            if (!mSession.isActive()) {
                mSession.setActive(true);
            }
            // onVideoPlays is not tracked when the reported state is PAUSED. Streamview below is
            // sent just once per player.
            if (playerView.getState() != PlayerState.PAUSED) {
                SolreBexTracker.getInstance(LiveVideoPlaybackActivity.this).sendStreamEventTracker("onVideoPlays", mChannelSlug, "");
            }

            if (!isStreamFired) {
                SolreBexTracker.getInstance(LiveVideoPlaybackActivity.this).sendStreamEventTracker("Streamview", mChannelSlug, "");
                isStreamFired = true;
            }

        }

        @Override
        public void onMeta() {
        }

        @Override
        public void onBuffer() {
            // Shows the spinner during buffering. onPlay, onSeeked or onAdImpression hide it
            // again.
            mLoadingIndicator.setVisibility(View.VISIBLE);
            SolreBexTracker.getInstance(LiveVideoPlaybackActivity.this).sendStreamEventTracker("onVideoBuffer", mChannelSlug, "");
        }

        @Override
        public void onComplete() {
            // The flag is set before the completion action, so that any ad completing afterwards
            // runs the action again through onAdCompleteAction.
            isVideoCompleted = true;
            SolreBexTracker.getInstance(LiveVideoPlaybackActivity.this).sendStreamEventTracker("onVideoCompletes", mChannelSlug, "");
            onVideoCompleteAction();
        }

        @Override
        public void onCaptionsList(List<Caption> list) {
            // The caption button is enabled only when the list has more than one entry. It is
            // never turned off again here.
            if (list.size() > 1) {
                mVideoPlaybackControlFragment.captionAvailable(true);
            }
        }

        @Override
        public void onError(String message) {
            // Every player error opens a new retry fragment over the player.
            showRetryError();
            message.contains("403: Forbidden");
        }

        @Override
        public void onAudioTracks(List<AudioTrack> audioTracks) {
            // Stored so that refreshEPG can reapply the audio-button visibility after updating the
            // channel.
            mAudioTrackList = audioTracks;
            mVideoPlaybackControlFragment.showAudioButton(audioTracks.size() > 1);
        }

        @Override
        public void onLevels(List<QualityLevel> levels) {
            // The quality button appears only when there is more than one level to choose from.
            mVideoPlaybackControlFragment.showQualityButton(levels.size() > 1);
        }

        @Override
        public void onFirstFrame() {
        }

        @Override
        public void onAdImpression() {
            // Hides the spinner and the controls while an ad plays. onAdCompleteAction or onPlay
            // shows the controls again.
            mLoadingIndicator.setVisibility(View.GONE);
            mVideoPlaybackControlFragment.show(false);
        }

        @Override
        public void onAdTime() {
        }

        @Override
        public void onAdPlay() {
        }

        @Override
        public void onAdError() {
            onAdCompleteAction();
        }

        @Override
        public void onAdComplete() {
            onAdCompleteAction();
        }

        /**
         * Ad errors and ad completions are handled the same way, so the count still reaches zero
         * when an ad fails. Example: with two prerolls, one error and one completion take the
         * count from 2 to 0 and set isPrerollJustFinished for the next onPlay.
         */
        void onAdCompleteAction() {
            numOfPreroll--;
            mVideoPlaybackControlFragment.show(true);
            if (isVideoCompleted) {
                onVideoCompleteAction();
            }
            if (numOfPreroll == 0) {
                isPrerollJustFinished = true;
            }
        }
    }

    //************************************************ System Media Player ************************************************
    private void setupSystemNowPlayerCard(Bitmap albumArt) {
        // With a current EPG, the title and subtitle come from an EPG freshly picked from the
        // list, while the artist comes from the channel's stored current EPG. Without one, the
        // channel name fills every title field and the subtitle is null.
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        if (this.mChannel.getCurrentEPG() != null) {
            EPG currentEPG = Util.getCurrentEPG(this.mChannel.getEpgs());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currentEPG.getProgram_title());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, currentEPG.getEpisode_title());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, mChannel.getChannelLogoLink());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentEPG.getEpisode_title());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, this.mChannel.getCurrentEPG().getProgram_title());
        } else {
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, this.mChannel.getName());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, null);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, mChannel.getChannelLogoLink());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, this.mChannel.getName());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, this.mChannel.getName());
        }
        // The art is attached only when the logo loaded. The text fields are set either way.
        if (albumArt != null) {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, albumArt);
        }
        mSession.setMetadata(metadataBuilder.build());
    }

    /**
     * Play and pause go straight to the player. Rewind and fast-forward call the empty seek
     * methods and have no effect on a live stream.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            if (playerView != null) {
                playerView.play();
            }
        }

        @Override
        public void onPause() {
            if (playerView != null) {
                playerView.pause();
            }
        }

        @Override
        public void onRewind() {
            seekBackward();
        }

        @Override
        public void onFastForward() {
            seekForward();
        }
    }

    private int currentPlayCardState() {
        // With no player yet, the card reports STATE_NONE. IDLE and any state not listed also map
        // to STATE_NONE.
        if (playerView == null) return PlaybackStateCompat.STATE_NONE;
        switch (playerView.getState()) {
            case PLAYING:
                return PlaybackStateCompat.STATE_PLAYING;
            case PAUSED:
                return PlaybackStateCompat.STATE_PAUSED;
            case BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case IDLE:
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    private void updateNowPlayingStatePosition() {
        // Play, pause and seek actions are advertised so the system shows those buttons. Seek
        // requests then reach the empty seek methods.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_FAST_FORWARD |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_REWIND |
                                PlaybackStateCompat.ACTION_PAUSE);
        // Position is always 0 at speed 1.0, because the live stream has no position to report.
        // Only the state changes between calls.
        stateBuilder.setState(currentPlayCardState(), 0L, 1.0F);
        mSession.setPlaybackState(stateBuilder.build());
    }

//Error handling
    private void showRetryError() {

        Log.d("Robin","show retry error");

        // Each call adds another error fragment to the container rather than replacing one.
        // commitAllowingStateLoss lets it run from network and player callbacks even after the
        // activity state has been saved.
        VideoPlaybackErrorFragment errorFragment = new VideoPlaybackErrorFragment();
        errorFragment.errorMsg = playerErrorMsg;
        errorFragment.retryButtonMsg = playerErrorRetryText;
        // The fragment gets a reference back to this activity, which lets it drive a retry.
        errorFragment.setVideoPlaybackActivity(LiveVideoPlaybackActivity.this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(R.id.fragment_error, errorFragment);
        findViewById(R.id.fragment_error).setVisibility(View.VISIBLE);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login recreates the activity so onCreate passes the login gate. Any other
        // result, including back, closes the activity.
        if (requestCode == LivePlaybackPremiumContentLoginRequestCode) {
            if (resultCode == LoginActivity.LOGIN_SUCCESS_RESULT) {
                recreate();
            } else {
                finish();
            }
        }
    }

    private void addWatermarkView() {
        Log.d("Robin","addWatermarkView");
        // Removed first because adding a view that already has a parent throws. This lets the
        // method run once per preroll cycle and keeps the watermark above the player.
        mJWPlayerContainer.removeView(liveWatermarkView);
        mJWPlayerContainer.addView(liveWatermarkView);
        //add watermark
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Size and margins are percentages of the display. Example on 1920x1080: width 6*1920/100
        // = 115, height (int)(3.1*1080/100) = 33, right margin 3*1920/100 = 57, bottom margin
        // 10*1080/100 = 108. Integer division truncates the first three values.
        int width = 6 * size.x / 100;
        int height = (int) (3.1 * size.y / 100);
        int marginRight = 3 * size.x / 100;
        int marginBottom = 10 * size.y / 100;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // Anchored to the bottom-right corner of the player container, inset by the margins
        // computed above.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = marginBottom;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = marginRight;
        liveWatermarkView.setLayoutParams(layoutParams);
    }
}
