// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.*;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.*;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.*;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.ads.Ad;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.meta.Metadata;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A player that plays nothing but reports to its listeners what a player would. Loading a playlist
 * (the playing item again too) starts afresh: it reports the item, its captions (an "Off" entry
 * first), the quality levels of an adaptive stream (Auto, 720p, 360p) and one audio track; play()
 * runs the "pre" ad breaks and reports play, then meta and the first frame once per item. An ad with
 * a tag runs over AD_SECONDS of main-looper time (request, impression, play, a time each second,
 * complete), one after another, while the video waits. While PLAYING a tick adds 1 s every second
 * and reports the time, runs the ad breaks it passes, and at the duration reports complete, goes
 * IDLE and runs the "post" breaks. The duration is the item's, else 60 s, or 0 (never ends)
 * for a file under a "live" path. An item with no file reports an error.
 * Positions and durations here and in the event objects are in seconds; the primitive callbacks
 * get milliseconds. Each event goes to both forms of its listener.
 */
public class JWPlayerView extends FrameLayout {
    private static final double VOD_DURATION = 60;
    private static final int AD_SECONDS = 3;

    private interface Call<T> {
        void on(T listener);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Class<?>, List<Object>> listeners = new HashMap<>();
    private final List<QualityLevel> qualityLevels = Arrays.asList(new QualityLevel("Auto"), new QualityLevel("720p"), new QualityLevel("360p"));
    private final List<AudioTrack> audioTracks = Collections.singletonList(new AudioTrack("Default"));
    private final List<AdBreak> adBreaks = new ArrayList<>(); // the current item's, not played yet
    private PlayerConfig config;
    private List<PlaylistItem> playlist;
    private PlayerState state = PlayerState.IDLE;
    private double position;
    private double duration;
    private boolean prepared, started, rendered, completed, fullscreen;
    private int currentCaptions, currentQuality, currentAudioTrack;
    private long loadedAt;
    private boolean adPlaying;
    private final Object adToken = new Object(); // tags the pending steps of an ad break

    private final Runnable prepare = () -> {
        prepareItem();
        if (config.getAutostart() && !started) play();
    };
    private final Runnable tick = this::onTick;

    /**
     * The XML attributes reach only the view: the config is built empty here, where JW Player
     * builds its config from its own XML attributes.
     */
    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(new PlayerConfig.Builder().build());
    }

    public JWPlayerView(Context context, PlayerConfig config) {
        super(context);
        setup(config);
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setup(PlayerConfig config) {
        this.config = config;
        if (config.getPlaylist() != null) load(config.getPlaylist());
    }

    public void load(PlaylistItem item) {
        List<PlaylistItem> list = new ArrayList<>();
        list.add(item);
        load(list);
    }

    /**
     * Only the first item of the list is ever prepared or played, and reaching the end does not
     * move on to a next item, as JW Player does with a playlist.
     */
    public void load(List<PlaylistItem> playlist) {
        handler.removeCallbacks(tick);
        handler.removeCallbacks(prepare);
        handler.removeCallbacksAndMessages(adToken);
        adPlaying = false;
        this.playlist = playlist;
        state = PlayerState.IDLE;
        position = duration = 0;
        prepared = started = rendered = completed = false;
        currentCaptions = currentQuality = currentAudioTrack = 0;
        adBreaks.clear();
        PlaylistItem item = item();
        if (item == null) return;
        String file = item.getFile();
        duration = item.getDuration() > 0 ? item.getDuration()
                : file != null && file.matches("(?i).*/live(/|\\.|$).*") ? 0 : VOD_DURATION;
        adBreaks.addAll(item.getAdSchedule());
        if (config.getAdvertising() != null && config.getAdvertising().getSchedule() != null)
            adBreaks.addAll(config.getAdvertising().getSchedule());
        for (int i = 0; i < item.getCaptions().size(); i++) {
            if (item.getCaptions().get(i).isDefault()) {
                currentCaptions = i + 1;
                break;
            }
        }
        loadedAt = SystemClock.elapsedRealtime();
        handler.post(prepare);
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public PlayerState getState() {
        return state;
    }

    public double getPosition() {
        return position;
    }

    public double getDuration() {
        return duration;
    }

    /** Starts playing on the next turn of the main looper, as a real player reports asynchronously. */
    public void play() {
        handler.post(this::startPlaying);
    }

    private void startPlaying() {
        final PlaylistItem item = item();
        if (item == null || state == PlayerState.PLAYING || adPlaying) return;
        prepareItem();
        started = true;
        if (item.getFile() == null || item.getFile().isEmpty()) {
            error("Invalid playlist item: it has no file");
            return;
        }
        if (completed) {
            completed = false;
            if (position >= duration) position = 0;
        }
        if (!rendered && playAdBreaks(Double.NEGATIVE_INFINITY, 0, this::startPlaying)) return;
        final PlayerState old = state;
        state = PlayerState.PLAYING;
        fire(OnPlayListener.class, l -> { l.onPlay(new PlayEvent(old)); l.onPlay(old); });
        if (!rendered && state == PlayerState.PLAYING) {
            rendered = true;
            final int loadTime = (int) (SystemClock.elapsedRealtime() - loadedAt);
            fire(OnMetaListener.class, l -> { l.onMeta(new MetaEvent()); l.onMeta(new Metadata()); });
            fire(OnFirstFrameListener.class, l -> { l.onFirstFrame(new FirstFrameEvent()); l.onFirstFrame(loadTime); });
        }
        if (state == PlayerState.PLAYING) scheduleTick();
    }

    public void pause() {
        if (state != PlayerState.PLAYING && state != PlayerState.BUFFERING) return;
        final PlayerState old = state;
        state = PlayerState.PAUSED;
        handler.removeCallbacks(tick);
        fire(OnPauseListener.class, l -> { l.onPause(new PauseEvent()); l.onPause(old); });
    }

    public void stop() {
        handler.removeCallbacks(tick);
        handler.removeCallbacksAndMessages(adToken);
        adPlaying = false;
        if (state == PlayerState.IDLE) return;
        final PlayerState old = state;
        state = PlayerState.IDLE;
        position = 0;
        fire(OnIdleListener.class, l -> l.onIdle(old));
    }

    /** In seconds, kept within the duration. Seeking a completed item plays it again. */
    public void seek(double to) {
        if (item() == null) return;
        final double from = position;
        final double target = Math.max(0, duration > 0 ? Math.min(to, duration) : to);
        fire(OnSeekListener.class, l -> {
            l.onSeek(new SeekEvent(from, target));
            l.onSeek((int) (from * 1000), (int) (target * 1000));
        });
        position = target;
        fire(OnSeekedListener.class, l -> l.onSeeked(new SeekedEvent()));
        fireTime();
        if (completed) play();
    }

    /** Plays an ad now (the app's mid-rolls); a playing video then reports play again. */
    public void playAd(AdSource source, String tag) {
        handler.removeCallbacks(tick);
        List<Object[]> ads = new ArrayList<>();
        ads.add(new Object[]{new Ad(source, tag), "mid"});
        playAds(ads, this::resumeAfterAds);
    }

    public void onResume() {
        if (state == PlayerState.PLAYING && !adPlaying) scheduleTick();
    }

    public void onPause() {
        pause();
    }

    public void onDestroy() {
        handler.removeCallbacks(tick);
        handler.removeCallbacks(prepare);
        handler.removeCallbacksAndMessages(adToken);
        listeners.clear();
        state = PlayerState.IDLE;
    }

    /**
     * Only the flag changes and listeners hear it. allowRotation is ignored and no view is resized
     * or rotated, where JW Player puts its view into fullscreen itself.
     */
    public void setFullscreen(final boolean fullscreen, boolean allowRotation) {
        if (this.fullscreen == fullscreen) return;
        this.fullscreen = fullscreen;
        fire(OnFullscreenListener.class, l -> l.onFullscreen(fullscreen));
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public void setLayoutParamsWithoutStoring(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /** The current item's captions after an "Off" entry at index 0; empty with no item. */
    public List<Caption> getCaptionsList() {
        List<Caption> list = new ArrayList<>();
        PlaylistItem item = item();
        if (item == null) return list;
        Caption off = new Caption();
        off.setLabel("Off");
        list.add(off);
        list.addAll(item.getCaptions());
        return list;
    }

    public int getCurrentCaptions() {
        return currentCaptions;
    }

    public void setCurrentCaptions(final int index) {
        final List<Caption> captions = getCaptionsList();
        if (index < 0 || index >= captions.size() || index == currentCaptions) return;
        currentCaptions = index;
        fire(OnCaptionsChangedListener.class, l -> l.onCaptionsChanged(index, captions));
    }

    public List<QualityLevel> getQualityLevels() {
        return qualityLevels;
    }

    public int getCurrentQuality() {
        return currentQuality;
    }

    /**
     * Only the index changes. No levels-changed event is sent, unlike JW Player, which tells its
     * listeners when the quality changes.
     */
    public void setCurrentQuality(int index) {
        if (index >= 0 && index < qualityLevels.size()) currentQuality = index;
    }

    public List<AudioTrack> getAudioTracks() {
        return audioTracks;
    }

    public int getCurrentAudioTrack() {
        return currentAudioTrack;
    }

    /**
     * Only the index changes. No audio-track-changed event is sent, unlike JW Player, which
     * reports a change of track.
     */
    public void setCurrentAudioTrack(int index) {
        if (index >= 0 && index < audioTracks.size()) currentAudioTrack = index;
    }

    private PlaylistItem item() {
        return playlist == null || playlist.isEmpty() ? null : playlist.get(0);
    }

    /** Reports the loaded item and its tracks, once per load. */
    private void prepareItem() {
        final PlaylistItem item = item();
        if (prepared || item == null) return;
        prepared = true;
        final List<Caption> captions = getCaptionsList();
        fire(OnPlaylistItemListener.class, l -> l.onPlaylistItem(0, item));
        fire(OnCaptionsListListener.class, l -> { l.onCaptionsList(new CaptionsListEvent(captions)); l.onCaptionsList(captions); });
        fire(OnLevelsListener.class, l -> { l.onLevels(new LevelsEvent(qualityLevels)); l.onLevels(qualityLevels); });
        fire(OnAudioTracksListener.class, l -> { l.onAudioTracks(new AudioTracksEvent(audioTracks)); l.onAudioTracks(audioTracks); });
    }

    private void scheduleTick() {
        handler.removeCallbacks(tick);
        if (adPlaying) return;
        handler.postDelayed(tick, 1000);
    }

    private void onTick() {
        if (state != PlayerState.PLAYING) return;
        double from = position;
        position += 1;
        if (duration > 0 && position >= duration) {
            position = duration;
            fireTime();
            state = PlayerState.IDLE;
            completed = true;
            fire(OnCompleteListener.class, l -> { l.onComplete(new CompleteEvent()); l.onComplete(); });
            playAdBreaks(from, Double.POSITIVE_INFINITY, () -> { });
            return;
        }
        fireTime();
        if (!playAdBreaks(from, position, this::resumeAfterAds) && state == PlayerState.PLAYING) scheduleTick();
    }

    private void fireTime() {
        final double p = position, d = duration;
        fire(OnTimeListener.class, l -> { l.onTime(new TimeEvent(p, d)); l.onTime((long) (p * 1000), (long) (d * 1000)); });
    }

    private void resumeAfterAds() {
        if (state != PlayerState.PLAYING) return;
        fire(OnPlayListener.class, l -> { l.onPlay(new PlayEvent(PlayerState.PLAYING)); l.onPlay(PlayerState.PLAYING); });
        if (state == PlayerState.PLAYING) scheduleTick();
    }

    /**
     * Plays, once each and in turn, the breaks whose time is in (after, upTo]; "pre" is 0 and "post" is
     * infinite. Then runs the given step; false when there is no such break.
     */
    private boolean playAdBreaks(double after, double upTo, Runnable then) {
        List<Object[]> due = new ArrayList<>();
        for (AdBreak adBreak : new ArrayList<>(adBreaks)) {
            double at = breakTime(adBreak.getOffset());
            if (at > after && at <= upTo && adBreaks.remove(adBreak)) due.add(new Object[]{adBreak.getAd(), adBreak.getOffset()});
        }
        if (due.isEmpty()) return false;
        playAds(due, then);
        return true;
    }

    /** Plays the first of {ad, offset} now and the rest after it, then runs the given step. */
    private void playAds(final List<Object[]> ads, final Runnable then) {
        if (ads.isEmpty()) {
            adPlaying = false;
            then.run();
            return;
        }
        adPlaying = true;
        Object[] next = ads.remove(0);
        playAd((Ad) next[0], (String) next[1], () -> playAds(ads, then));
    }

    private double breakTime(String offset) {
        if (offset == null || offset.equals("pre")) return 0;
        if (offset.equals("post")) return Double.POSITIVE_INFINITY;
        try {
            if (offset.endsWith("%"))
                return Double.parseDouble(offset.substring(0, offset.length() - 1)) * duration / 100;
            double seconds = 0;
            for (String part : offset.split(":")) seconds = seconds * 60 + Double.parseDouble(part);
            return seconds;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Reports an ad from request, over AD_SECONDS, to complete (or to an error at once when it has no tag), then goes on. */
    private void playAd(Ad ad, final String offset, final Runnable then) {
        final String tag = ad == null ? null : ad.getTag();
        final String client = ad == null || ad.getSource() == null ? "" : ad.getSource().name();
        final PlayerState old = state;
        fire(OnAdRequestListener.class, l -> l.onAdRequest(tag, offset));
        if (tag == null || tag.isEmpty()) {
            fire(OnAdErrorListener.class, l -> { l.onAdError(new AdErrorEvent(tag, "No ad tag")); l.onAdError(tag, "No ad tag"); });
            then.run();
            return;
        }
        fire(OnAdImpressionListener.class, l -> { l.onAdImpression(new AdImpressionEvent()); l.onAdImpression(tag, client, offset); });
        fire(OnAdPlayListener.class, l -> { l.onAdPlay(new AdPlayEvent()); l.onAdPlay(tag, old); });
        final List<PlaylistItem> list = playlist;
        for (int s = 1; s <= AD_SECONDS; s++) {
            final int second = s;
            handler.postAtTime(() -> {
                if (playlist != list) return;
                fire(OnAdTimeListener.class, l -> { l.onAdTime(new AdTimeEvent()); l.onAdTime(tag, second * 1000L, AD_SECONDS * 1000L, 1); });
                if (second < AD_SECONDS) return;
                fire(OnAdCompleteListener.class, l -> { l.onAdComplete(new AdCompleteEvent()); l.onAdComplete(tag); });
                then.run();
            }, adToken, SystemClock.uptimeMillis() + s * 1000L);
        }
    }

    private void error(final String message) {
        handler.removeCallbacks(tick);
        state = PlayerState.IDLE;
        fire(OnErrorListener.class, l -> { l.onError(new ErrorEvent(message)); l.onError(message); });
    }

    @SuppressWarnings("unchecked")
    private <T> void fire(Class<T> type, Call<T> call) {
        List<Object> list = listeners.get(type);
        if (list == null) return;
        for (Object listener : list.toArray()) call.on((T) listener);
    }

    private void add(Class<?> type, Object listener) {
        List<Object> list = listeners.get(type);
        if (list == null) listeners.put(type, list = new ArrayList<>());
        if (listener != null && !list.contains(listener)) list.add(listener);
    }

    private void remove(Class<?> type, Object listener) {
        List<Object> list = listeners.get(type);
        if (list != null) list.remove(listener);
    }

    public void addOnTimeListener(OnTimeListener l) { add(OnTimeListener.class, l); }
    public void addOnPauseListener(OnPauseListener l) { add(OnPauseListener.class, l); }
    public void addOnPlayListener(OnPlayListener l) { add(OnPlayListener.class, l); }
    public void addOnSeekListener(OnSeekListener l) { add(OnSeekListener.class, l); }
    /**
     * Buffer listeners are kept but never called, because nothing here sets the state to
     * BUFFERING, where JW Player reports buffering while it loads media.
     */
    public void addOnBufferListener(OnBufferListener l) { add(OnBufferListener.class, l); }
    public void addOnSeekedListener(OnSeekedListener l) { add(OnSeekedListener.class, l); }
    public void addOnFirstFrameListener(OnFirstFrameListener l) { add(OnFirstFrameListener.class, l); }
    public void addOnErrorListener(OnErrorListener l) { add(OnErrorListener.class, l); }
    public void addOnCompleteListener(OnCompleteListener l) { add(OnCompleteListener.class, l); }
    public void addOnAudioTracksListener(OnAudioTracksListener l) { add(OnAudioTracksListener.class, l); }
    public void addOnCaptionsListListener(OnCaptionsListListener l) { add(OnCaptionsListListener.class, l); }
    public void addOnLevelsListener(OnLevelsListener l) { add(OnLevelsListener.class, l); }
    public void addOnMetaListener(OnMetaListener l) { add(OnMetaListener.class, l); }
    public void addOnPlaylistItemListener(OnPlaylistItemListener l) { add(OnPlaylistItemListener.class, l); }
    public void addOnIdleListener(OnIdleListener l) { add(OnIdleListener.class, l); }
    /**
     * Setup error listeners are kept but never called, because setup here cannot fail, where JW
     * Player reports a failed setup to them.
     */
    public void addOnSetupErrorListener(OnSetupErrorListener l) { add(OnSetupErrorListener.class, l); }
    public void addOnCaptionsChangedListener(OnCaptionsChangedListener l) { add(OnCaptionsChangedListener.class, l); }
    public void addOnFullscreenListener(OnFullscreenListener l) { add(OnFullscreenListener.class, l); }
    public void addOnAdPlayListener(OnAdPlayListener l) { add(OnAdPlayListener.class, l); }
    public void addOnAdImpressionListener(OnAdImpressionListener l) { add(OnAdImpressionListener.class, l); }
    public void addOnAdErrorListener(OnAdErrorListener l) { add(OnAdErrorListener.class, l); }
    public void addOnAdCompleteListener(OnAdCompleteListener l) { add(OnAdCompleteListener.class, l); }
    public void addOnAdTimeListener(OnAdTimeListener l) { add(OnAdTimeListener.class, l); }
    /**
     * Ad click, pause and skip listeners are kept but never called. No ad is shown, so nothing
     * here can be clicked, paused or skipped, as it can in JW Player.
     */
    public void addOnAdClickListener(OnAdClickListener l) { add(OnAdClickListener.class, l); }
    public void addOnAdPauseListener(OnAdPauseListener l) { add(OnAdPauseListener.class, l); }
    public void addOnAdSkippedListener(OnAdSkippedListener l) { add(OnAdSkippedListener.class, l); }
    public void addOnAdRequestListener(OnAdRequestListener l) { add(OnAdRequestListener.class, l); }

    public void removeOnTimeListener(OnTimeListener l) { remove(OnTimeListener.class, l); }
    public void removeOnPauseListener(OnPauseListener l) { remove(OnPauseListener.class, l); }
    public void removeOnPlayListener(OnPlayListener l) { remove(OnPlayListener.class, l); }
    public void removeOnSeekListener(OnSeekListener l) { remove(OnSeekListener.class, l); }
    public void removeOnBufferListener(OnBufferListener l) { remove(OnBufferListener.class, l); }
    public void removeOnSeekedListener(OnSeekedListener l) { remove(OnSeekedListener.class, l); }
    public void removeOnFirstFrameListener(OnFirstFrameListener l) { remove(OnFirstFrameListener.class, l); }
    public void removeOnErrorListener(OnErrorListener l) { remove(OnErrorListener.class, l); }
    public void removeOnCompleteListener(OnCompleteListener l) { remove(OnCompleteListener.class, l); }
    public void removeOnAudioTracksListener(OnAudioTracksListener l) { remove(OnAudioTracksListener.class, l); }
    public void removeOnCaptionsListListener(OnCaptionsListListener l) { remove(OnCaptionsListListener.class, l); }
    public void removeOnLevelsListener(OnLevelsListener l) { remove(OnLevelsListener.class, l); }
    public void removeOnMetaListener(OnMetaListener l) { remove(OnMetaListener.class, l); }
    public void removeOnAdPlayListener(OnAdPlayListener l) { remove(OnAdPlayListener.class, l); }
    public void removeOnAdImpressionListener(OnAdImpressionListener l) { remove(OnAdImpressionListener.class, l); }
    public void removeOnAdErrorListener(OnAdErrorListener l) { remove(OnAdErrorListener.class, l); }
    public void removeOnAdCompleteListener(OnAdCompleteListener l) { remove(OnAdCompleteListener.class, l); }
    public void removeOnAdTimeListener(OnAdTimeListener l) { remove(OnAdTimeListener.class, l); }
}
