/*
 * Plays a single episode, trailer or clip in a JW Player view on a TV-style screen. The flow runs
 * in this order: onCreate reads the intent extras and starts PlayerURLAndAdsTask, whose latch
 * waits for three values: the stream URL with its DRM token, the ad spec, and the midroll times.
 * VodRequest and ProgrammeRequestListener supply those values, or the extras do. The task then
 * calls createJWPlayer, first fetching the DASH manifest for caption languages when DRM is on.
 * PlayerEvent turns player callbacks into control-fragment updates, media-session state,
 * watch-position upserts and tracking events, while a one-second heartbeat runnable sends
 * engagement events. Moving to another episode starts a fresh instance of this activity with new
 * extras and finishes the current one.
 */
package com.qualevel.solrebex.controller.page.player;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.qualevel.solrebex.controller.network.now.request.VodRequest;
import com.qualevel.solrebex.controller.network.viu.request.ProgrammeRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpsertWatchRequest;
import com.qualevel.solrebex.controller.page.LoginActivity;
import com.qualevel.solrebex.controller.page.player.CaptionWorkaround.AdaptationSet;
import com.qualevel.solrebex.controller.page.player.CaptionWorkaround.DashParser;
import com.qualevel.solrebex.model.now.network.VideoResp;
import com.qualevel.solrebex.model.tracker.VideoTracker;
import com.qualevel.solrebex.model.solrebex.ad.AdManager;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.network.ProgrammeResp;
import com.qualevel.solrebex.model.solrebex.network.abs.AdResp;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.util.SolreBexTracker;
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
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VideoPlaybackActivity extends AbsSpiceFragmentActivity
        implements VideoPlaybackControlInterface {
    public static final String TAG = "VideoPlaybackActivity";
    /**
     * Intent extra keys. playEpisode writes them and onCreate reads them back, so renaming one
     * breaks the hand-off to the next instance.
     */
    public static final String EPISODE = "Episode";
    public static final String IS_CLIP_ONLY = "IS_CLIP_ONLY";
    public static final String PROGRAM_TRAILER = "Program_trailer";
    public static final String EPISODE_LIST = "Episode_list";
    public static final String IS_RETRYED = "IS_RETRYED";
    public static final String LAST_WATCH_POSITION = "LAST_WATCH_POSITION";
    public static final String AD_SPEC_KEY = "AD_SPEC_KEY";
    /**
     * Request code for the login screen opened by ProgrammeRequestListener; onActivityResult
     * matches it to decide between recreate and finish.
     */
    public static final int VideoPlaybackPremiumContentLoginRequestCode = 10001;

    // String res
    String playerErrorMsg;
    String playerErrorRetryText;

    UserInfo mUser = null;
    RelativeLayout jwplayerContainer;
    ProgressBar loadingIndicator;
    private List<Episode> mEpisodeList;
    private JWPlayerView playerView;
    JWPlayerEventHandler eventHandler;

    private Episode mEpisode, mTrailer;
    private AdSpec mAdSpec;

    private String source = "", genreSlug;

    private VideoPlaybackControlFragment videoPlaybackControlFragment;
    /**
     * Debounce for remote seek presses. seekTarget holds the pending target in milliseconds, and 0
     * means no seek is pending. seeking stops onTime from overwriting the displayed time until
     * onSeeked.
     */
    private Handler seekHandler = new Handler();
    private long seekTarget = 0;
    private boolean seeking = false;
    /**
     * Last known playback position in milliseconds. onTime sets it, and onSeek sets it from the
     * seek end. It is reported to the media session and, divided by 1000, to the watch-position
     * upsert.
     */
    private long videoLastOnTimeValue = 0;
    /**
     * Selected audio track index, reapplied on every onPlay so a choice survives ad breaks and
     * restarts.
     */
    private int playerCurrentAudioIndex = 0;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private MediaSessionCompat mSession;
    /**
     * Heartbeat tick counter, also used once as the first postDelayed delay in milliseconds. It
     * goes up by one per heartbeat tick and is reset to 0 after each engagement event is sent.
     */
    private int interval = 10;
    /**
     * Number of engagement events sent so far. The first six use a 10-tick threshold and later
     * ones a 60-tick threshold (see shouldSendEvent).
     */
    private int numOfSendTracking = 0;
    /**
     * Heartbeat ticks during which the player was PLAYING since the last engagement event;
     * onDestroy sends a final event when this is non-zero.
     */
    private int video_seconds_viewed = 0;

    private AwsVideoTrackingHelper awsVideoTrackingHelper;
    private VideoTracker videoTracker;
    private Runnable heartbeatRunnable;
    private boolean isHeartbeatRunning = false;
    private Handler callTrackinghandler = new Handler();
    /**
     * Passed along to the next instance through IS_RETRYED; while it is true, reInitCurrentVideo
     * does nothing.
     */
    private boolean isRetryed = false;
    /**
     * Resume position in seconds from LAST_WATCH_POSITION. It is handed to PlayerEvent and applied
     * by a seek on the first play after any prerolls.
     */
    private long mVideoStartPosition;
    /**
     * Set by play, ad and error callbacks; reInitCurrentVideo restarts the episode only while this
     * is still false.
     */
    private boolean isAlreadyPlaying = false;

    private Handler playerReInitHandler = new Handler();
    private Runnable playerReInitRunnable;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms between player creation and the reInitCurrentVideo check.
     */
    private int reInitPlayerInterval = 60 * 60 * 1000; // 1hr

    /**
     * Taken from the programme meta and false without it. When true, the next episode is at index
     * + 1 in mEpisodeList; otherwise it is at index - 1.
     */
    private boolean consecutive = false;
    private boolean isClipOnly = false;
    /**
     * Result of showPlayNextFragment near the end of the video; when false, onVideoCompleteAction
     * closes the activity.
     */
    private boolean hasShowPlayNextFragment = false;

    /**
     * Caption index chosen in the menu, or -1 when none has been chosen; onPlay reapplies it
     * whenever it is 0 or more.
     */
    private int currentCaption = -1;
    private boolean isDrmEnabled = false;
    /**
     * For DRM streams, maps each WebVTT representation id in the manifest to its language code. It
     * is filled on the OkHttp thread before the player is created and handed to the WebVTT caption
     * menu.
     */
    private HashMap<String, String> captionMapping = new HashMap<>();
    private PlayerEvent playerEvent;
    /**
     * Seek range in seconds as reported by onSeek, sent with the video_seek event once onSeeked
     * fires.
     */
    private int seekStartTime;
    private int seekEndTime;

    /**
     * Created in createJWPlayer only when an ad spec with androidtv ads and midroll times exist;
     * onTime feeds it positions when it is non-null.
     */
    PlayerMidRollHelper midrollHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerErrorMsg = getString(R.string.player__error);
        playerErrorRetryText = getString(R.string.player__retry);

        hasShowPlayNextFragment = false;

        mUser = UserInfo.getInstance(this);
        setContentView(R.layout.activity_video_playback);
        jwplayerContainer = (RelativeLayout) findViewById(R.id.rl_jwplayer_container);
        loadingIndicator = (ProgressBar) findViewById(R.id.progressBar_jwplayer_loading);

        // Requires extras to be present; EPISODE must be set, because mEpisode is dereferenced
        // right away.
        source = getIntent().getExtras().getString("SOURCE_KEY");
        genreSlug = getIntent().getExtras().getString("GENRE_ID_KEY");
        mEpisode = getIntent().getExtras().getParcelable(EPISODE);
        mTrailer = getIntent().getExtras().getParcelable(PROGRAM_TRAILER);
        mEpisodeList = getIntent().getExtras().getParcelableArrayList(EPISODE_LIST);
        isClipOnly = getIntent().getExtras().getBoolean(IS_CLIP_ONLY);
        mAdSpec = getIntent().getExtras().getParcelable(AD_SPEC_KEY);
        mVideoStartPosition = getIntent().getExtras().getLong(LAST_WATCH_POSITION);
        Log.v("Kester", "source: " + source);

        // init tracking
        awsVideoTrackingHelper = new AwsVideoTrackingHelper(this);
        videoTracker = new VideoTracker();
        videoTracker.setUser(mUser.getUserId());
        videoTracker.setSource(source);
        // Destination has the form "/encore/<programme slug>#<episode slug>", the same format that
        // playEpisode and the PREV_EPISODE_KEY preference use.
        videoTracker.setDestination("/encore/" + mEpisode.getProgramme_slug() + "#" + mEpisode.getSlug());
        videoTracker.setSerie_id(mEpisode.getProgramme_slug());
        videoTracker.setVideo_id(mEpisode.getSlug());
        videoTracker.setEpisode_title(mEpisode.getEpisodeNameU3());
        // On-air start divided by 1000, which turns a millisecond timestamp such as 1500000000000
        // into "1500000000".
        videoTracker.setOnair_datetime(String.valueOf(mEpisode.getOnAirStartDate() / 1000));
        videoTracker.setVideo_type(mEpisode.getProductType());
        // Builds the cached heartbeat runnable; nothing posts it until onResume or the first
        // onPlay.
        heartbeatRunnable = createHeartbeatRunnable();
        // init tracking end

        isRetryed = getIntent().getExtras().getBoolean(IS_RETRYED);
        if (mEpisode.getProgrammeMeta() != null) {
            consecutive = mEpisode.getProgrammeMeta().isConsecutive();
        }

        // A resume point in the last 10 units of the duration restarts from 0. With a duration of
        // 1200, 1195 becomes 0 while 1189 is kept.
        if (mVideoStartPosition >= mEpisode.getDuration() - 10) {
            mVideoStartPosition = 0;
        }

        // setup video control
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_video_playback_control);
        // Reuses a control fragment already attached to the container rather than adding a second
        // one.
        if (fragment instanceof VideoPlaybackControlFragment) {
            videoPlaybackControlFragment = (VideoPlaybackControlFragment) fragment;
        } else {
            videoPlaybackControlFragment = new VideoPlaybackControlFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_video_playback_control, videoPlaybackControlFragment)
                    .commit();
        }

        // Controls stay hidden until onPlay. Next and previous availability is computed from
        // whatever list the intent carried, before ProgrammeRequestListener can fill mEpisodeList.
        videoPlaybackControlFragment.show(false);
        videoPlaybackControlFragment.showPlayNext(nextVideoAvailable());
        videoPlaybackControlFragment.showPlayPrevious(prevVideoAvailable());

        // setup video control end
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.bringToFront();

        // Started at once; its background thread blocks on the latch until the VOD response and
        // the ad/midroll values have each counted down.
        final PlayerURLAndAdsTask playerURLAndAdsTask = new PlayerURLAndAdsTask();
        playerURLAndAdsTask.execute();

        String _episode_productID = mEpisode.getProductId();

        // The literal "Null" product id means no id is known yet. In that case
        // ProgrammeRequestListener makes the VOD request using the matching episode from the
        // programme response.
        if (!_episode_productID.equals("Null")) {
            VodRequest vodRequest = new VodRequest(this, _episode_productID);
            vodRequest.request()
                    .toObservable()
                    .onBackpressureBuffer()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<VideoResp>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            showRetryError();
                        }

                        @Override
                        public void onNext(VideoResp videoResp) {
                            // The first of the three latch count-downs: stream URL and DRM token.
                            playerURLAndAdsTask.setVodURL(videoResp.streamUrl(), videoResp.drmToken());
                        }
                    });
        }

        // clip only or AdSpec and midroll has been sent to player
        if (!isClipOnly && (mAdSpec == null || mEpisode.getMidroll_adbreaks() == null)) {
            // ProgrammeRequestListener supplies the ad spec and midroll times (two count-downs),
            // and may also trigger the VOD request and a login redirect.
            ProgrammeRequest programmeRequest = new ProgrammeRequest(mEpisode.getProgramme_slug());
            getSpiceManager().execute(programmeRequest, "ProgrammeRequest", -1L, new ProgrammeRequestListener(playerURLAndAdsTask));
        } else {
            // Clip-only playback, or an ad spec plus midrolls already present in the extras, feeds
            // the latch directly; a null ad spec still counts down.
            playerURLAndAdsTask.setVideoAdSpc(mAdSpec);
            playerURLAndAdsTask.setMidrollTimes(mEpisode.getMidroll_adbreaks());
            videoTracker.setGenre_id(genreSlug);
        }
    }

    @Override
    protected void onStart() {
        // Set before super.onStart so the base class already sees the flag during its own onStart.
        skipLocale = true;
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (videoPlaybackControlFragment != null) {
            // Media-stop closes the player. Other keys go first to the control fragment, and a
            // true result consumes the event.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                finish();
                return true;
            }
            if (videoPlaybackControlFragment.onKeyLongPress(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the UI thread, posted by PlayerURLAndAdsTask once all inputs are known. It builds
     * the ad breaks, playlist, caption style and player view, then the media session, the stored
     * previous-episode key and the hourly reinit check. A new PlayerEvent is created on each call,
     * so per-player flags such as the preroll count start fresh.
     */
    private void createJWPlayer(final String _url, final String drmToken, @Nullable AdSpec adSpec, final @Nullable List<String> midrollTimes, final List<String> subtitleCodes) {
        final LinkedList<AdBreak> adBreaks = new LinkedList<>();
        // DRM counts as on when the token is non-null and non-empty. This decides both the caption
        // source (sidecar SRT versus the stream's WebVTT) and the caption style.
        isDrmEnabled = !(drmToken == null || drmToken.equals(""));

        playerEvent = new PlayerEvent();
        playerEvent.videoStartPosition = mVideoStartPosition;

        // only prepare ads if playing an episode
        if (adSpec != null && adSpec.androidtv != null && this.mEpisode.isEpisode()) {
            List<? extends AdResp> prerolls = adSpec.androidtv.prerolls;
            // add prerolls (IMA ad tag url) to player
            if (prerolls != null) {
                // Each preroll becomes a "pre" IMA break. numOfPreroll counts them so
                // onAdCompleteAction can tell when the last one has finished.
                for (int i = 0; i < prerolls.size(); i++) {
                    String adUrl = AdManager.getAdUrl(adSpec.getAd_id(), prerolls.get(i), adSpec.referer);
                    adBreaks.add(new AdBreak("pre", AdSource.IMA, adUrl));
                    playerEvent.numOfPreroll++;
                }
            }

            if (midrollTimes != null) {
                // map midroll ad url to second
                LinkedHashMap<Integer, String> midrollSchedule = new LinkedHashMap<>();
                // Pairs the i-th offset with the i-th midroll ad and stops once offsets outnumber
                // ads. Because indexOf returns the first match, a repeated offset string maps to
                // the same index and second, leaving one entry.
                for (String offset : midrollTimes) {
                    // A null midroll list skips every offset, so the helper is created with an
                    // empty schedule.
                    if (adSpec.androidtv.midrolls == null) {
                        continue;
                    }
                    int idx = midrollTimes.indexOf(offset);
                    if (idx >= adSpec.androidtv.midrolls.size()) {
                        break;
                    }
                    AdResp adResp = adSpec.androidtv.midrolls.get(idx);
                    String adTag = AdManager.getAdUrl(adSpec.getAd_id(), adResp, adSpec.referer);
                    // The offset is parsed as a double and truncated to whole seconds, so "90.7"
                    // becomes key 90; the LinkedHashMap keeps insertion order.
                    int second = Double.valueOf(Double.parseDouble(offset)).intValue();
                    midrollSchedule.put(second, adTag);
                }

                // onTime feeds the helper player positions, and it asks the player to play the IMA
                // tag scheduled at a crossed second.
                midrollHelper = new PlayerMidRollHelper(midrollSchedule, new PlayerMidRollHelper.MidrollPlayCallback() {
                    @Override
                    public void playAd(String adTag) {
                        playerView.playAd(AdSource.IMA, adTag);
                    }
                });
            }
        }

        // With no preroll scheduled, the first play applies the start position.
        playerEvent.isPrerollJustFinished = playerEvent.numOfPreroll == 0;

        // start jwplayer
        PlaylistItem.Builder playlistItemBuilder = new PlaylistItem.Builder();
        playlistItemBuilder.file(_url);
        if (drmToken != null && !drmToken.equals("")) {
            // The DRM callback carries the token for media DRM license requests made while playing
            // this item.
            playlistItemBuilder.mediaDrmCallback(new DRMCallback(drmToken));
        }
        PlaylistItem playlistItem = playlistItemBuilder.build();
        // inject custom subtitle url
        if (!isDrmEnabled && subtitleCodes != null && subtitleCodes.size() > 0) {
            List<Caption> captions = new ArrayList<>();
            for (String lang : subtitleCodes) {
                String subtitleUrl = _url.replace(".m3u8", "-" + lang + ".srt");
                captions.add(new Caption(subtitleUrl));
            }
            playlistItem.setCaptions(captions);
        }
        List<PlaylistItem> playlist = new ArrayList<>();
        playlist.add(playlistItem);

        // Prerolls go in through the advertising config, while midrolls are played on demand by
        // PlayerMidRollHelper; the list may be empty.
        ImaAdvertising adConfig = new ImaAdvertising(adBreaks);

        CaptionsConfig.Builder captionBuilder = new CaptionsConfig.Builder();
        // Default captions have a transparent background and raised edges. DRM WebVTT captions get
        // a half-opaque background and font size 26.
        captionBuilder.backgroundOpacity(0).edgeStyle("raised");
        if (isDrmEnabled) {
            captionBuilder.backgroundOpacity(50);
            captionBuilder.fontSize(26);
        }

        // The player's own controls are disabled because VideoPlaybackControlFragment and the key
        // handling drive playback.
        PlayerConfig playerConfig = new PlayerConfig.Builder()
                .autostart(true)
                .playlist(playlist)
                .captionsConfig(captionBuilder.build())
                .advertising(adConfig)
                .controls(false)
                .build();

        Log.d("Dorian", "init player");

        playerView = new JWPlayerView(VideoPlaybackActivity.this, playerConfig);
        // The event handler wraps the view, forwards callbacks to playerEvent, and provides the
        // getDuration and getPosition values used by seeking, the heartbeat and the next-episode
        // timing.
        eventHandler = new JWPlayerEventHandler(playerView);
        eventHandler.setEventListener(playerEvent);

        playerView.play();

        // send event to aws
        awsVideoTrackingHelper.sendAwsTrackingEvent("player_load", videoTracker);

        // The player view is added after creation and the loading indicator is raised above it, so
        // the spinner stays visible until onPlay or an ad impression hides it.
        jwplayerContainer.addView(playerView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(params);

        // Index 1 selects the first sidecar track; the caption menu treats index 0 as subtitles
        // off. currentCaption is stored so onPlay reapplies it.
        if (!isDrmEnabled && subtitleCodes != null && subtitleCodes.size() > 0) {
            playerView.setCurrentCaptions(1);
            currentCaption = 1;
        }

        loadingIndicator.bringToFront();

        // The session takes media buttons and transport controls and routes them through
        // MediaSessionCallback; onPlay activates it.
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(new MediaSessionCallback());
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Artwork is loaded asynchronously at 800x450. Now-playing metadata is set only from
        // onResourceReady, so it appears once a bitmap has loaded.
        Glide.with(VideoPlaybackActivity.this)
                .asBitmap()
                .load(mEpisode.getAvatar())
                .centerCrop()
                .error(R.drawable.placeholder_program)
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>(800, 450) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        setupSystemNowPlayerCard(resource);
                    }
                });


        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Stores "<programme slug>#<episode slug>" under PREV_EPISODE_KEY; commit writes
        // synchronously.
        editor.putString("PREV_EPISODE_KEY", mEpisode.getProgramme_slug() + "#" + mEpisode.getSlug());
        editor.commit();

        // The runnable is created once per activity. removeCallbacks before postDelayed keeps a
        // single pending check, timed from the latest player creation.
        if (playerReInitRunnable == null) {
            playerReInitRunnable = new Runnable() {
                @Override
                public void run() {
                    reInitCurrentVideo();
                }
            };
        }

        if (playerReInitHandler != null && playerReInitRunnable != null) {
            playerReInitHandler.removeCallbacks(playerReInitRunnable);
            playerReInitHandler.postDelayed(playerReInitRunnable, reInitPlayerInterval);
        }
    }

    /**
     * Sets display fields for the system now-playing card and standard title/artist keys for the
     * session; album art is added only when a bitmap is given.
     */
    private void setupSystemNowPlayerCard(Bitmap bitmap) {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

        // To provide most control over how an item is displayed set the
        // display fields in the metadata
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mEpisode.getProgram_title());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mEpisode.getEpisodeNameU3());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, mEpisode.getAvatar());

        // To handle the media sessions metadata use the following metadata keys
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mEpisode.getEpisodeNameU3());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mEpisode.getProgram_title());
        if (bitmap != null) {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
        }

        mSession.setMetadata(metadataBuilder.build());
    }

    /**
     * Translates the JW Player state into a media-session state. A null player, and any state not
     * listed, maps to STATE_NONE.
     */
    private int currentPlayCardState() {
        if (playerView != null) {
            switch (playerView.getState()) {
                case PLAYING:
                    return PlaybackStateCompat.STATE_PLAYING;
                case PAUSED:
                    return PlaybackStateCompat.STATE_PAUSED;
                case IDLE:
                    return PlaybackStateCompat.STATE_NONE;
                case BUFFERING:
                    return PlaybackStateCompat.STATE_BUFFERING;
            }
        }
        return PlaybackStateCompat.STATE_NONE;
    }

    /**
     * Publishes the mapped state, the last known position in milliseconds and normal speed, along
     * with the play/pause/seek actions that MediaSessionCallback handles. It needs mSession, which
     * createJWPlayer creates.
     */
    private void updateNowPlayingStatePosition() {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_FAST_FORWARD |
                                PlaybackStateCompat.ACTION_REWIND);

        stateBuilder.setState(currentPlayCardState(), videoLastOnTimeValue, 1.0f);
        mSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Converts the last millisecond position to whole seconds, for example 125,400 ms to 125.
     */
    private void upsertWatchPosition() {
        if (playerView == null || mEpisode.getSlug() == null || !mUser.isLogined()) {
            return;
        }

        upsertWatchPositionWithTime(videoLastOnTimeValue / 1000);
    }

    /**
     * Clamps the time in seconds into 0..duration and sends it with the current wall-clock time in
     * milliseconds. There is no listener, so the result is not checked. It is skipped when there
     * is no player, no slug or no logged-in user.
     */
    private void upsertWatchPositionWithTime(long time) {
        if (playerView == null || mEpisode.getSlug() == null || !mUser.isLogined()) {
            return;
        }

        if (time < 0) {
            // For example -3 becomes 0, and with a duration of 1800 a time of 1805 becomes 1800.
            time = 0;
        }

        if (time > mEpisode.getDuration()) {
            time = mEpisode.getDuration();
        }

        UpsertWatchRequest upsertWatchRequest = new UpsertWatchRequest(mEpisode.getSlug(),
                Calendar.getInstance().getTimeInMillis(),
                time,
                mUser.getAccessToken());
        getSpiceManager().execute(upsertWatchRequest, "upsertWatchRequest", -1L, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        awsVideoTrackingHelper.resumeAwsSession();
        if (playerView != null) {
            // The heartbeat restarts only when a player exists and is not already ticking; onPause
            // clears isHeartbeatRunning, so coming back from a pause restarts it.
            playerView.onResume();

            if (!isHeartbeatRunning && callTrackinghandler != null && heartbeatRunnable != null) {
                callTrackinghandler.postDelayed(heartbeatRunnable, interval);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The heartbeat stops on pause so viewed seconds are not counted while the activity is in
        // the background.
        if (callTrackinghandler != null && heartbeatRunnable != null) {
            callTrackinghandler.removeCallbacks(heartbeatRunnable);
        }
        isHeartbeatRunning = false;
        awsVideoTrackingHelper.pasueAwsSession();

        // While playing, the activity asks to keep playing behind other activities; if that is
        // granted, the player continues and no position is saved yet. If it is refused, or
        // playback is not active, the position is saved and the player paused.
        if (playerView != null && playerView.getState() == PlayerState.PLAYING) {
            if (!requestVisibleBehind(true) && playerView != null) {
                upsertWatchPosition();
                playerView.onPause();
            }
        } else {
            if (playerView != null) {
                upsertWatchPosition();
                playerView.onPause();
            }
            requestVisibleBehind(false);
        }
    }

    @Override
    public void onVisibleBehindCanceled() {
        if (playerView != null) {
            upsertWatchPosition();
            playerView.onPause();
        }
        finish();
        super.onVisibleBehindCanceled();
    }

    @Override
    protected void onDestroy() {
        // Sends the seconds viewed since the last engagement event, while playerView and the AWS
        // helper still exist.
        if (video_seconds_viewed != 0) {
            sendHeartbeatEvent();
        }

        seekHandler.removeCallbacks(seekRunnable);
        if (playerView != null) {
            eventHandler.onDestroy();
            // Loading an empty playlist before onDestroy stops the current item before the view is
            // released and removed.
            playerView.load(new LinkedList<PlaylistItem>());
            playerView.onDestroy();
            jwplayerContainer.removeView(playerView);
            playerView = null;
        }

        if (mSession != null) {
            mSession.release();
        }

        if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
            mCompositeSubscription.unsubscribe();
            mCompositeSubscription = null;
        }

        if (awsVideoTrackingHelper != null) {
            awsVideoTrackingHelper.destory();
            awsVideoTrackingHelper = null;
        }
        // The handler is nulled after its callbacks are removed; createJWPlayer checks it for null
        // before posting.
        playerReInitHandler.removeCallbacks(playerReInitRunnable);
        playerReInitRunnable = null;
        playerReInitHandler = null;

        super.onDestroy();
        // createHeartbeatRunnable returns the cached instance, so this removes the running
        // heartbeat.
        callTrackinghandler.removeCallbacks(createHeartbeatRunnable());
    }

    /**
     * Shows the controls with the repeat button and stops them fading. The activity finishes
     * unless the play-next dialog was shown shortly before the end.
     */
    private void onVideoCompleteAction() {
        videoPlaybackControlFragment.show(true);
        videoPlaybackControlFragment.showRepeatButton(true);
        updateNowPlayingStatePosition();
        videoPlaybackControlFragment.tickle();
        videoPlaybackControlFragment.setFadingEnabled(false);
        if (!hasShowPlayNextFragment) {
            finish();
        }

    }

    // -- VideoPlaybackControlInterface

    @Override
    public void playPause() {
        if (playerView == null) {
            return;
        }
        if (playerView.getState() == PlayerState.PLAYING) {
            playerView.pause();
        } else {
            playerView.play();
        }
    }

    @Override
    public void seekForward() {
        seekClicked(true);
    }

    @Override
    public void seekBackward() {
        seekClicked(false);
    }

    /**
     * Each press moves the pending target by 1% of the duration, with a minimum step of 3000 ms. A
     * 1,800,000 ms video steps 18,000 ms; a 200,000 ms video gives 2,000, raised to 3,000. The
     * target is then clamped to 0..duration-2000.
     */
    private void seekClicked(boolean isIncreasing) {
        if (playerView == null) {
            return;
        }
        seeking = true;
        // The first press of a burst starts from the time the control fragment shows; later
        // presses build on the pending target.
        if (seekTarget == 0) {
            seekTarget = videoPlaybackControlFragment.getCurrentTime();
        }
        long offset = Math.round(eventHandler.getDuration() * 0.01);
        if (Math.abs(offset) < 3 * 1000) {
            // Math.signum keeps the sign, and a zero duration gives a zero step.
            offset = (int) Math.signum(offset) * 3 * 1000;
        }

        if (isIncreasing) {
            seekTarget += offset;
        } else {
            seekTarget -= offset;
        }
        if (seekTarget > eventHandler.getDuration() - 2 * 1000) {
            seekTarget = eventHandler.getDuration() - 2 * 1000;
        }
        if (seekTarget < 0) {
            seekTarget = 0;
        }
        videoPlaybackControlFragment.setCurrentTime(seekTarget);
        // Restarting the 800 ms delay on every press means one seek is made for a burst of
        // presses, to the final target.
        seekHandler.removeCallbacks(seekRunnable);
        seekHandler.postDelayed(seekRunnable, 800);
    }

    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            // The player seeks in seconds while the tracker gets the millisecond target. Resetting
            // to 0 lets the next burst start from the displayed time.
            playerView.seek(seekTarget / 1000);
            SolreBexTracker.getInstance(VideoPlaybackActivity.this)
                    .sendStreamEventTracker("onVideoSeek", mEpisode.getSlug(), seekTarget + "");
            seekTarget = 0;
        }
    };

    @Override
    public void replay() {
        // Clearing the completed flag stops a later ad completion from re-running
        // onVideoCompleteAction.
        playerEvent.isVideoCompleted = false;
        videoPlaybackControlFragment.setFadingEnabled(true);
        if (playerView != null) {
            playerView.seek(0);
        }
    }

    /**
     * Labels come from the player's audio track list; the chosen index is applied and kept in
     * playerCurrentAudioIndex so onPlay restores it. It requires a created player.
     */
    @Override
    public void showAudioChannelMenu() {
        ArrayList<String> items = new ArrayList<>();
        if (playerView.getAudioTracks() != null) {
            for (int i = 0; i < playerView.getAudioTracks().size(); i++) {
                // The first ten tracks use the label_number_1 to label_number_10 strings. Later
                // tracks append their one-based position.
                if (i < 10) {
                    // Tracks 0-9 use the label_number_1..label_number_10 strings looked up by
                    // name; track 10 and later get the number appended, for example 11.
                    items.add(getString(R.string.player__audio) + getString(getResources().getIdentifier("label_number_" + (i + 1), "string", getPackageName())));
                } else {
                    items.add(getString(R.string.player__audio) + (i + 1));
                }

            }
        }

        FragmentManager fm = getSupportFragmentManager();
        AudioMenuDialogFragment audioMenuDialogFragment = AudioMenuDialogFragment.newInstance(items, playerCurrentAudioIndex);
        audioMenuDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        audioMenuDialogFragment.setPlayerMenuDialogDidClickListener(new AbstractPlayerMenuDialogFragment.PlayerMenuDialogDidClickListener() {
            @Override
            public void didClickButtonIndex(int index) {
                playerView.setCurrentAudioTrack(index);
                playerCurrentAudioIndex = index;
            }
        });
        audioMenuDialogFragment.show(fm, "AudioMenuDialogFragment");
    }

    @Override
    public void showCaptionMenu() {
        AbstractPlayerMenuDialogFragment captionMenuDialogFragment;
        FragmentManager fm = getSupportFragmentManager();
        // DRM streams list the player's own WebVTT captions named through captionMapping; other
        // streams list the product subtitle codes that createJWPlayer turned into sidecar tracks.
        if (isDrmEnabled) {
            captionMenuDialogFragment = WebVTTCaptionMenuDialogFragment.Companion.newInstance(
                    playerView.getCaptionsList(), playerView.getCurrentCaptions(), captionMapping);
        } else {
            captionMenuDialogFragment = CaptionMenuDialogFragment.newInstance(this.mEpisode.getProductSubtitleCodes(), playerView.getCurrentCaptions());
        }
        captionMenuDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        captionMenuDialogFragment.setPlayerMenuDialogDidClickListener(new AbstractPlayerMenuDialogFragment.PlayerMenuDialogDidClickListener() {
            @Override
            public void didClickButtonIndex(int index) {
                // Index 0 is the off entry, tracked as onSubtitleOff; any other index is tracked
                // as onSubtitleOn.
                if (index == 0) {
                    SolreBexTracker.getInstance(VideoPlaybackActivity.this)
                            .sendStreamEventTracker("onSubtitleOff", mEpisode.getSlug(), "");
                } else {
                    SolreBexTracker.getInstance(VideoPlaybackActivity.this)
                            .sendStreamEventTracker("onSubtitleOn", mEpisode.getSlug(), "");
                }

                playerView.setCurrentCaptions(index);
                currentCaption = index;
            }
        });
        captionMenuDialogFragment.show(fm, "CaptionMenuDialogFragment");
    }

    @Override
    public void showQualityMenu() {
        if (playerView == null) {
            return;
        }
        // Labels keep the player's order, so the clicked index is passed straight back as the
        // quality index.
        List<QualityLevel> qualityLevels = playerView.getQualityLevels();
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < qualityLevels.size(); i++) {
            items.add(qualityLevels.get(i).getLabel());
        }

        FragmentManager fm = getSupportFragmentManager();
        QualityMenuDialogFragment qualityMenuDialogFragment = QualityMenuDialogFragment.newInstance(items, playerView.getCurrentQuality());
        qualityMenuDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        qualityMenuDialogFragment.setPlayerMenuDialogDidClickListener(new AbstractPlayerMenuDialogFragment.PlayerMenuDialogDidClickListener() {
            @Override
            public void didClickButtonIndex(int index) {
                playerView.setCurrentQuality(index);
            }
        });
        qualityMenuDialogFragment.show(fm, "QualityMenuDialogFragment");
    }

    @Override
    public void playNextVideo() {
        // The source for the next instance becomes the current episode's "/encore/..." path.
        source = "/encore/" + mEpisode.getProgramme_slug() + "#" + mEpisode.getSlug();
        Episode nextVideo = getNextVideo();

        if (nextVideo != null) {
            playEpisode(nextVideo);
        } else {
            Toast.makeText(this, getResources().getString(R.string.player__no_next_video), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs from the hourly runnable. If nothing has played (no play, ad or error callback), it
     * restarts the current episode through a new activity instance.
     */
    public void reInitCurrentVideo() {
        if (isRetryed) {
            return;
        }

        if (isAlreadyPlaying) {
            isRetryed = false;
        } else {
            if (mEpisodeList == null) {
                playEpisode(mEpisode);
            } else {
                int currentIdx = this.getEpisodeIndexFromList(mEpisodeList, mEpisode);
                // Falls back to mEpisode when the episode is not found in the list (index -999).
                playEpisode(currentIdx >= 0 ? mEpisodeList.get(currentIdx) : mEpisode);
            }
            isRetryed = true;
        }
    }

    @Override
    public void playPreviousVideo() {
        Episode prevVideo = getPrevVideo();

        if (prevVideo != null) {
            playEpisode(prevVideo);
        } else {
            Toast.makeText(this, getResources().getString(R.string.player__no_prev_video), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the first episode with the same slug and returns -999 when there is none or the list
     * is null. Adding ±1 to -999 stays out of range, so next and previous fall back to the trailer
     * or to none.
     */
    private int getEpisodeIndexFromList(List<Episode> episodeList, Episode episode) {
        int idx = -999;
        if (episodeList != null) {
            for (int i = 0; i < episodeList.size(); i++) {
                Episode _episode = episodeList.get(i);

                if (_episode.getSlug().equals(episode.getSlug())) {
                    idx = i;
                    break;
                }
            }
        }

        return idx;
    }

    /**
     * Starts a fresh instance with the same list, trailer, genre, retry flag and ad spec, then
     * finishes this one. LAST_WATCH_POSITION carries the start position this instance received,
     * not the current playback time.
     */
    private void playEpisode(Episode episode) {
        Intent intent = new Intent(this, VideoPlaybackActivity.class);
        intent.putExtra("SOURCE_KEY", "/encore/" + mEpisode.getProgramme_slug() + "#" + mEpisode.getSlug());
        intent.putExtra("GENRE_ID_KEY", genreSlug);
        intent.putExtra(EPISODE, episode);
        intent.putExtra(PROGRAM_TRAILER, mTrailer);
        intent.putExtra(EPISODE_LIST, (ArrayList<Episode>) mEpisodeList);
        intent.putExtra(IS_RETRYED, isRetryed);
        intent.putExtra(LAST_WATCH_POSITION, mVideoStartPosition);
        if (mAdSpec != null) {
            intent.putExtra(AD_SPEC_KEY, mAdSpec);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Clip-only playback and the trailer have no next item. Otherwise it is the neighbour in the
     * consecutive direction, or the trailer once the list runs out: with consecutive true, five
     * episodes and the current one at index 4, index 5 is out of range, so the trailer is used if
     * there is one.
     */
    private boolean nextVideoAvailable() {
        if (this.isClipOnly) {
            return false;
        }
        if (isPlayingTrailer()) {
            return false;
        }

        int currentIdx = this.getEpisodeIndexFromList(mEpisodeList, mEpisode);
        int nextIdx = currentIdx + (consecutive ? 1 : -1);

        if (mEpisodeList != null && nextIdx < mEpisodeList.size() && nextIdx >= 0) {
            return true;
        } else if (mTrailer != null) {
            return true;
        }

        return false;
    }

    /**
     * Mirrors nextVideoAvailable, including the trailer fallback, but does not check isClipOnly.
     */
    private Episode getNextVideo() {
        if (isPlayingTrailer()) {
            return null;
        }
        int currentIdx = this.getEpisodeIndexFromList(mEpisodeList, mEpisode);
        int nextIdx = currentIdx + (consecutive ? 1 : -1);
        /**
         * If current playing episode is first of the list,
         * and consecutive is "desc"(descending),
         * then next idx = -1
         *
         * */
        if (mEpisodeList != null && nextIdx < mEpisodeList.size() && nextIdx >= 0) {
            return mEpisodeList.get(nextIdx);
        } else if (mTrailer != null) {
            return mTrailer;
        }

        return null;
    }

    /**
     * From the trailer, going back is possible whenever the list is non-empty; otherwise it checks
     * the neighbour opposite to the next direction.
     */
    private boolean prevVideoAvailable() {
        if (isPlayingTrailer()) {
            return mEpisodeList != null && mEpisodeList.size() > 0;
        }

        int currentIdx = this.getEpisodeIndexFromList(mEpisodeList, mEpisode);
        int prevIdx = currentIdx + (consecutive ? -1 : 1);

        if (mEpisodeList != null && prevIdx < mEpisodeList.size() && prevIdx >= 0) {
            return true;
        }

        return false;
    }

    /**
     * From the trailer it returns the list end the next direction runs out at. For example, with
     * consecutive true and five episodes that is index 4, and otherwise index 0.
     */
    private Episode getPrevVideo() {
        if (mEpisodeList == null || mEpisodeList.size() == 0) {
            return null;
        }

        if (isPlayingTrailer()) {
            return mEpisodeList.get(consecutive ? mEpisodeList.size() - 1 : 0);
        }

        int currentIdx = this.getEpisodeIndexFromList(mEpisodeList, mEpisode);
        int prevIdx = currentIdx + (consecutive ? -1 : 1);

        if (prevIdx < mEpisodeList.size() && prevIdx >= 0) {
            return mEpisodeList.get(prevIdx);
        }

        return null;
    }

    /**
     * Adds the error fragment over the control container. commitAllowingStateLoss lets this run
     * from network callbacks even after the activity state is saved.
     */
    private void showRetryError() {
        VideoPlaybackErrorFragment vpef = new VideoPlaybackErrorFragment();
        vpef.errorMsg = playerErrorMsg;
        vpef.retryButtonMsg = playerErrorRetryText;
        vpef.setVideoPlaybackActivity(VideoPlaybackActivity.this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(R.id.fragment_video_playback_control, vpef);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns true when the dialog is already showing or is shown now, and false when there is no
     * next item. The flag prevents a second dialog, since onTime fires several times within the
     * five-second mark.
     */
    private boolean showPlayNextFragment() {
        if (isShowingNextFragment) {
            return true;
        }

        if (!nextVideoAvailable()) {
            return false;
        }

        isShowingNextFragment = true;

        FragmentManager fm = getSupportFragmentManager();
        PlayNextDialogFragment playNextDialogFragment = PlayNextDialogFragment.newInstance(
                VideoPlaybackActivity.this,
                getNextVideo(), new PlayNextDialogFragment.PlayNextDialogFragmentDelegate() {
                    @Override
                    public void didSelectPlayNext() {
                        // Choosing next from this dialog is tracked as an automatic next before
                        // the switch.
                        SolreBexTracker.getInstance(getApplicationContext())
                                .sendAppEventTracker("onClickNext", "auto", "");
                        playNextVideo();
                    }

                    @Override
                    public void didSelectReplay() {
                        replay();
                    }
                });
        playNextDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        playNextDialogFragment.show(fm, "PlayNextDialogFragment");

        return true;
    }

    /**
     * Set once the play-next dialog has been shown; this activity never resets it.
     */
    private boolean isShowingNextFragment = false;

    /**
     * JW Player Event
     */
    private class PlayerEvent implements PlayerEventListener {
        /**
         * Per-player state: completion, the once-only Streamview event, the pending start position
         * in seconds, and the count of prerolls still to finish.
         */
        private boolean isVideoCompleted = false;
        private boolean isStreamFired = false;
        private long videoStartPosition = 0;
        private int numOfPreroll = 0;
        private boolean isPrerollJustFinished = false;

        @Override
        public void onSeek(int start, int end) {
            // Seek positions arrive in seconds, so end 90 is stored as 90,000 ms.
            videoLastOnTimeValue = (long) end * 1000;
            seekStartTime = start;
            seekEndTime = end;
        }

        @Override
        public void onSeeked() {
            seeking = false;
            // The displayed time switches back to the player's real position now that onTime
            // updates are allowed again.
            videoPlaybackControlFragment.setCurrentTime(eventHandler.getPosition());
            loadingIndicator.setVisibility(View.GONE);
            videoPlaybackControlFragment.showRepeatButton(false);
            videoTracker.setSeekRange(String.valueOf(seekStartTime), String.valueOf(seekEndTime));
            awsVideoTrackingHelper.sendAwsTrackingEvent("video_seek", videoTracker);
        }

        @Override
        public void onPause() {
            videoPlaybackControlFragment.setPlayButtonStatePlaying(false);
            videoPlaybackControlFragment.tickle();
            videoPlaybackControlFragment.setFadingEnabled(false);
            updateNowPlayingStatePosition();
            SolreBexTracker.getInstance(VideoPlaybackActivity.this)
                    .sendStreamEventTracker("onVideoPause", mEpisode.getSlug(), "");
            awsVideoTrackingHelper.sendAwsTrackingEvent("video_pause", videoTracker);
            // The position is saved on each pause, so resume points stay current even without an
            // activity pause.
            upsertWatchPosition();
        }

        @Override
        public void onPlay() {
            // Reapplies the stored audio and caption choices each time playback starts, including
            // after ad breaks.
            if (playerCurrentAudioIndex >= 0) {
                playerView.setCurrentAudioTrack(playerCurrentAudioIndex);
            }
            if (currentCaption >= 0) {
                playerView.setCurrentCaptions(currentCaption);
            }


            isAlreadyPlaying = true;
            loadingIndicator.setVisibility(View.GONE);
            videoPlaybackControlFragment.setPlayButtonStatePlaying(true);
            videoPlaybackControlFragment.setFadingEnabled(true);
            videoPlaybackControlFragment.show(true);
            videoPlaybackControlFragment.tickle();

            // Runs once: on the first play, or right after the final preroll when any were scheduled.
            // It restarts the heartbeat, stores the start position on the server and seeks to it.
            if (isPrerollJustFinished) {
                isPrerollJustFinished = false;

                // clear original
                if (callTrackinghandler != null && heartbeatRunnable != null) {
                    callTrackinghandler.removeCallbacks(heartbeatRunnable);
                    callTrackinghandler.postDelayed(heartbeatRunnable, interval);
                }

                upsertWatchPositionWithTime(videoStartPosition);

                if (videoStartPosition != 0) {
                    // The start position is clamped to two seconds before the end. With a duration
                    // of 1,800,000 ms the limit is 1798, so 1799 becomes 1798. It is then zeroed
                    // so later plays do not seek again.
                    if (videoStartPosition > (eventHandler.getDuration() / 1000) - 2) {
                        videoStartPosition = (eventHandler.getDuration() / 1000) - 2;
                    }
                    playerView.seek(videoStartPosition);
                    videoStartPosition = 0;
                }
            }
            // Activates the session on the first play, so remote controls reach
            // MediaSessionCallback from then on.
            if (!mSession.isActive()) {
                mSession.setActive(true);
            }

            // Tracks video_play unless the player reports PAUSED at this callback, in which case
            // it tracks video_resume.
            if (playerView.getState() != PlayerState.PAUSED) {
                SolreBexTracker.getInstance(VideoPlaybackActivity.this)
                        .sendStreamEventTracker("onVideoPlays", mEpisode.getSlug(), "");
                awsVideoTrackingHelper.sendAwsTrackingEvent("video_play", videoTracker);
            } else {
                awsVideoTrackingHelper.sendAwsTrackingEvent("video_resume", videoTracker);
            }

            // Streamview is sent once per player creation.
            if (!isStreamFired) {
                SolreBexTracker.getInstance(VideoPlaybackActivity.this)
                        .sendStreamEventTracker("Streamview", mEpisode.getSlug(), mEpisode.getProgramme_slug());
                isStreamFired = true;
            }
        }

        @Override
        public void onBuffer() {
            loadingIndicator.setVisibility(View.VISIBLE);
            SolreBexTracker.getInstance(VideoPlaybackActivity.this)
                    .sendStreamEventTracker("onVideoBuffer", mEpisode.getSlug(), "");
            awsVideoTrackingHelper.sendAwsTrackingEvent("video_buffer", videoTracker);
        }

        @Override
        public void onTime(long pos, long duration) {
            // While a seek is pending, the displayed time keeps the seek target instead of the
            // playing position.
            if (!seeking) {
                videoLastOnTimeValue = pos;
                videoPlaybackControlFragment.setCurrentTime(videoLastOnTimeValue);
                videoPlaybackControlFragment.setTotalTime(eventHandler.getDuration());
            }

            updateNowPlayingStatePosition();
            if (midrollHelper != null) {
                midrollHelper.updatePlayerPosition(pos);
            }

            // pos / 1000 is integer division before rounding. With a duration of 1,200,000 ms, any
            // pos from 1,195,000 to 1,195,999 gives 1195, leaving 5 seconds and triggering the
            // play-next check.
            long _pos = Math.round(pos / 1000);
            long _duration = Math.round(duration / 1000);
            if (_duration - _pos == 5) {
                hasShowPlayNextFragment = showPlayNextFragment();

            }
        }

        @Override
        public void onComplete() {
            isVideoCompleted = true;
            // Completion stores the full duration as the watch position.
            upsertWatchPositionWithTime(mEpisode.getDuration());
            SolreBexTracker.getInstance(VideoPlaybackActivity.this)
                    .sendStreamEventTracker("onVideoCompletes", mEpisode.getSlug(), "");
            awsVideoTrackingHelper.sendAwsTrackingEvent("video_complete", videoTracker);
            onVideoCompleteAction();
        }

        @Override
        public void onError(String message) {
            // try to show the retry error layout if previous is fail and current fail
            isAlreadyPlaying = true;

            showRetryError();
        }

        @Override
        public void onAudioTracks(List<AudioTrack> tracks) {
            // The audio button appears only when there is more than one track.
            videoPlaybackControlFragment.showAudioButton(tracks.size() > 1);
        }

        @Override
        public void onAdPlay() {
            isAlreadyPlaying = true;
        }

        @Override
        public void onAdImpression() {
            loadingIndicator.setVisibility(View.GONE);
            // The controls are hidden during ads and shown again in onAdCompleteAction.
            videoPlaybackControlFragment.show(false);
            isAlreadyPlaying = true;
        }

        @Override
        public void onAdError() {
            // An ad error counts as a finished ad, so the preroll count still reaches zero and the
            // start-position seek still happens.
            onAdCompleteAction();

            isAlreadyPlaying = true;
        }

        @Override
        public void onAdTime() {
            isAlreadyPlaying = true;
        }

        @Override
        public void onFirstFrame() {

        }

        @Override
        public void onAdComplete() {
            onAdCompleteAction();
        }

        /**
         * Each finished preroll lowers the count. With two prerolls, the second completion sets
         * isPrerollJustFinished, so the next onPlay applies the start position. If the content had
         * already completed, the completion steps run now.
         */
        void onAdCompleteAction() {
            if (numOfPreroll > 0) {
                numOfPreroll--;

                if (numOfPreroll == 0) {
                    isPrerollJustFinished = true;
                }
            }
            videoPlaybackControlFragment.show(true);
            if (isVideoCompleted) {
                onVideoCompleteAction();
            }
        }

        @Override
        public void onCaptionsList(List<Caption> captionsList) {
            // The caption button appears only with more than one entry. For DRM, the WebVTT helper
            // picks the default caption index.
            if (captionsList.size() > 1) {
                videoPlaybackControlFragment.captionAvailable(true);
                if (isDrmEnabled) {
                    int defaultSelected = WebVTTCaptionMenuDialogFragment.Companion.findDefaultCaptionIndex(captionsList);
                    playerView.setCurrentCaptions(defaultSelected);
                }
            }
        }

        @Override
        public void onLevels(List<QualityLevel> levels) {
            videoPlaybackControlFragment.showQualityButton(levels.size() > 1);
        }

        @Override
        public void onMeta() {
            awsVideoTrackingHelper.sendAwsTrackingEvent("video_impression", videoTracker);
        }
    }

    /**
     * JW Player URL Task ---------------------------------
     */
    private class PlayerURLAndAdsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The three count-downs are the VOD URL and token, the ad spec, and the midroll times.
         * Each setter counts down once; if one of them never arrives, the background thread stays
         * blocked and no player is created.
         */
        private CountDownLatch playerURLAndAdsCountDownLatch = new CountDownLatch(3);    //need all 3 responses
        public String vodURL;
        public String drmToken;
        public AdSpec videoAdSpc;
        public List<String> midrollTimes;

        protected PlayerURLAndAdsTask() {
        }

        public void setVodURL(String _vodURL, String drmToken) {
            this.vodURL = _vodURL;
            this.drmToken = drmToken;
            playerURLAndAdsCountDownLatch.countDown();
        }

        public void setVideoAdSpc(AdSpec adSpc) {
            videoAdSpc = adSpc;

            playerURLAndAdsCountDownLatch.countDown();
        }

        public void setMidrollTimes(List<String> midrollTimes) {
            this.midrollTimes = midrollTimes;
            playerURLAndAdsCountDownLatch.countDown();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // An interruption returns false, but onPostExecute looks only at vodURL, not at
                // this result.
                playerURLAndAdsCountDownLatch.await();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean updated) {
            super.onPostExecute(updated);
            // Runs on the UI thread after the latch opens; nothing happens without a stream URL.
            if (vodURL != null) {
                isDrmEnabled = !(drmToken == null || drmToken.equals(""));

                // OkHttp callbacks arrive on a background thread, so both callbacks hand player
                // creation back to the UI thread through runOnUiThread.
                if (isDrmEnabled) {
                    // fetch the MPD to map caption track ids to languages before starting the player
                    Request.Builder request = new Request.Builder();
                    request.url(vodURL);
                    Request req = request.build();
                    OkHttpClient okClient = new OkHttpClient();
                    okClient.newCall(req).enqueue(new com.squareup.okhttp.Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // If the manifest cannot be fetched, the player still starts with an
                            // empty caption mapping.
                            captionMapping.clear();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createJWPlayer(vodURL, drmToken, videoAdSpc, midrollTimes, mEpisode.getProductSubtitleCodes());
                                }
                            });
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // The whole manifest body is read as a string, then re-encoded as
                            // UTF-8 bytes for DashParser.
                            String strBody = response.body().string();
                            ByteArrayInputStream mpdByteArrayInputStream = new ByteArrayInputStream(strBody.getBytes(Charset.forName("UTF-8")));
                            DashParser mpdParser = new DashParser();
                            try {
                                for (AdaptationSet set : mpdParser.parse(mpdByteArrayInputStream).period.adaptationSets) {
                                    // Only adaptation sets whose mime type contains "vtt",
                                    // compared in lower case, contribute a mapping.
                                    if (set.mimeType.toLowerCase().contains("vtt")) {
                                        captionMapping.put(set.representation.id, set.lang);   // representation id -> language code
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure drops any partial mapping; the finally block
                                // still creates the player.
                                captionMapping.clear();
                            } finally {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createJWPlayer(vodURL, drmToken, videoAdSpc, midrollTimes, mEpisode.getProductSubtitleCodes());
                                    }
                                });
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Already on the UI thread here, so runOnUiThread runs the creation at
                            // once.
                            createJWPlayer(vodURL, drmToken, videoAdSpc, midrollTimes, mEpisode.getProductSubtitleCodes());
                        }
                    });
                }
            }
        }
    }

    /**
     * Programme Request Listener
     */
    private class ProgrammeRequestListener implements RequestListener<ProgrammeResp> {
        private PlayerURLAndAdsTask playerURLAndAdsTask;

        public ProgrammeRequestListener(final PlayerURLAndAdsTask playerURLAndAdsTask) {
            this.playerURLAndAdsTask = playerURLAndAdsTask;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showRetryError();
        }

        @Override
        public void onRequestSuccess(ProgrammeResp programmeResp) {
            if (programmeResp.programme.programmeMeta != null) {
                // Login-required programmes with no logged-in user open the login screen and
                // return without feeding the latch; onActivityResult then recreates or closes the
                // activity.
                if (programmeResp.programme.programmeMeta.getRequiredLogin() && !mUser.isLogined()) {
                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                    SolreBexTracker.getInstance(VideoPlaybackActivity.this)
                            .sendAppEventTracker("onOpenLogin", "exclusive", programmeResp.programme.getSlug());
                    startActivityForResult(intent, VideoPlaybackPremiumContentLoginRequestCode);
                    return;
                }
            }

            videoTracker.setGenre_id(programmeResp.programme.getGenresStr());
            videoTracker.setDestination("/encore/" + programmeResp.programme.getSlug() + "#" + mEpisode.getSlug());
            videoTracker.setSerie_id(programmeResp.programme.getSlug());

            // The list from the intent takes priority. Otherwise the programme's episodes are
            // used, reversed when consecutive is true, and passed to the control fragment.
            if (mEpisodeList == null) {
                mEpisodeList = new ArrayList<>(programmeResp.programme.getEpisodes());
                if (consecutive) {
                    Collections.reverse(mEpisodeList);
                }
                videoPlaybackControlFragment.setEpisodeList(mEpisodeList);
            }

            playerURLAndAdsTask.setVideoAdSpc(programmeResp.programme.getAdSpec());
            List<Episode> episodes = programmeResp.programme.getEpisodes();
            for (Episode _episode : episodes) {
                // The matching episode replaces mEpisode, carrying fuller data such as midrolls
                // and the product id.
                if (_episode.getSlug().equals(mEpisode.getSlug())) {
                    // Checked before mEpisode is replaced: a "Null" id means onCreate skipped the
                    // VOD request, so it is made now with the matched episode's id.
                    boolean needsVodRequest = mEpisode.getProductId().equals("Null");
                    mEpisode = _episode;
                    playerURLAndAdsTask.setMidrollTimes(_episode.getMidroll_adbreaks());
                    if (needsVodRequest) {
                        String _episode_productID = _episode.getProductId();
                        VodRequest vodRequest = new VodRequest(VideoPlaybackActivity.this, _episode_productID);
                        vodRequest.request()
                                .toObservable()
                                .onBackpressureBuffer()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<VideoResp>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showRetryError();
                                    }

                                    @Override
                                    public void onNext(VideoResp videoResp) {
                                        playerURLAndAdsTask.setVodURL(videoResp.streamUrl(), videoResp.drmToken());
                                    }
                                });
                    }
                    return;
                }
            }
            // With no matching episode, a null midroll list still releases its count-down; the VOD
            // count-down then depends on onCreate's request.
            playerURLAndAdsTask.setMidrollTimes(null);
        }
    }

    /**
     * Video Request Listener
     */
    private class VideoRequestListener implements RequestListener<VideoResp> {
        private PlayerURLAndAdsTask playerURLAndAdsTask;

        public VideoRequestListener(final PlayerURLAndAdsTask playerURLAndAdsTask) {
            this.playerURLAndAdsTask = playerURLAndAdsTask;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showRetryError();
        }

        @Override
        public void onRequestSuccess(VideoResp videoResp) {
            // Forwards the stream URL and DRM token to the task, which is one of the three
            // count-downs.
            playerURLAndAdsTask.setVodURL(videoResp.streamUrl(), videoResp.drmToken());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case VideoPlaybackPremiumContentLoginRequestCode:
                if (resultCode == LoginActivity.LOGIN_SUCCESS_RESULT) {
                    // recreate re-runs onCreate with the same intent, so the programme request now
                    // passes the login check.
                    recreate();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean isPlaying() {
        // Requires a created player.
        return playerView.getState() == PlayerState.PLAYING;
    }

    /**
     * Routes session play/pause to the player, and rewind/fast-forward to the same debounced seek
     * as the key handling.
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

    /**
     * Returns the cached instance when there is one, so removeCallbacks in onDestroy targets the
     * posted runnable. Each run reposts itself after 1000 ms. The first post uses interval (10) as
     * milliseconds, so the first tick finds interval 11 with a zero send count, and if the player
     * is playing, an event with one viewed second goes out immediately.
     */
    private Runnable createHeartbeatRunnable() {
        if (heartbeatRunnable != null) {
            return heartbeatRunnable;
        }

        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                interval++;
                isHeartbeatRunning = true;

                if (playerView.getState() == PlayerState.PLAYING) {
                    video_seconds_viewed++;
                }

                if (shouldSendEvent()) {
                    sendHeartbeatEvent();
                }

                callTrackinghandler.postDelayed(heartbeatRunnable, 1000);
            }
        };

        return heartbeatRunnable;
    }

    private boolean isPlayingTrailer() {
        if (mEpisode != null && mTrailer != null) {
            if (mEpisode.getSlug().equals(mTrailer.getSlug())) {
                return true;
            }
        }

        return false;
    }

    /**
     * No event is sent without viewed seconds. The first six events need at least 10 ticks since
     * the last one, and later events need 60.
     */
    private Boolean shouldSendEvent() {
        if (video_seconds_viewed == 0) {
            return false;
        }

        if (numOfSendTracking < 6) {
            return interval >= 10;
        } else {
            return interval >= 60;
        }
    }

    /**
     * Reports duration and position in seconds, the viewed seconds, the tick count and the player
     * state, then resets both counters and counts the send.
     */
    private void sendHeartbeatEvent() {
        if (playerView == null) {
            return;
        }
        videoTracker.setVideo_duration(eventHandler.getDuration() / 1000);
        videoTracker.setVideo_seconds_viewed(video_seconds_viewed);
        videoTracker.setOffset(Math.round(eventHandler.getPosition() / 1000));
        videoTracker.setInterval(interval);
        videoTracker.setStatus(playerView.getState());
        awsVideoTrackingHelper.sendAwsTrackingEvent("video_engagement", videoTracker);
        video_seconds_viewed = 0;
        interval = 0;
        numOfSendTracking++;


    }

    /**
     * Plays midroll IMA ads when playback moves forward past a scheduled second.
     */
    static class PlayerMidRollHelper {
        private MidrollPlayCallback playAdCallback;
        /**
         * Schedule keys are whole seconds; consumedAdTags holds tags already played, and
         * lastPlayerPosition is in milliseconds.
         */
        private LinkedHashMap<Integer, String> midrollSchedule; // map: secondInt -> adTag
        private ArrayList<String> consumedAdTags;
        private long lastPlayerPosition = 0;

        interface MidrollPlayCallback {
            void playAd(String adTag);
        }

        public PlayerMidRollHelper(LinkedHashMap midrollSchedule, MidrollPlayCallback playAdCallback) {
            this.midrollSchedule = midrollSchedule;
            this.playAdCallback = playAdCallback;
            this.consumedAdTags = new ArrayList<>();
        }

        public void updatePlayerPosition(long position) {
            // Only forward movement is checked; the window is (last position, new position] in
            // milliseconds.
            if (position > lastPlayerPosition) {
                ArrayList<Integer> scheduleToPlay = new ArrayList<>();
                for (Integer secondInt : midrollSchedule.keySet()) {
                    Integer secondIntToMilli = secondInt * 1000;
                    if (secondIntToMilli.intValue() > lastPlayerPosition && secondIntToMilli.intValue() <= position) {
                        scheduleToPlay.add(secondInt);
                    }
                }
                if (scheduleToPlay.size() > 0) {
                    // When one move crosses several points, only the last is played: a seek from
                    // 100 s to 700 s past 300 and 600 plays the 600 tag.
                    int adToPlay = scheduleToPlay.get(scheduleToPlay.size() - 1);
                    String adTag = midrollSchedule.get(adToPlay);
                    // A tag plays at most once. Seeking back re-crosses its point without playing
                    // it again, and equal tags at different seconds play once.
                    if (!consumedAdTags.contains(adTag)) {
                        playAdCallback.playAd(adTag);
                        consumedAdTags.add(adTag);
                    }
                }
            }
            // Updated on every call, backward moves included, so the next window starts from here.
            lastPlayerPosition = position;
        }
    }
}
