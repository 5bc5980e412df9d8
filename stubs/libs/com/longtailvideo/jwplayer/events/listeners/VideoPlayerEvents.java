// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.AudioTracksEvent;
import com.longtailvideo.jwplayer.events.BufferEvent;
import com.longtailvideo.jwplayer.events.CaptionsListEvent;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.LevelsEvent;
import com.longtailvideo.jwplayer.events.MetaEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.meta.Metadata;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * Where the app listens in two styles, a listener has both as no-op defaults: the event object
 * (times in seconds) and the older primitive form (times in milliseconds). JWPlayerView calls both,
 * and each implementer overrides the one it uses.
 */
public interface VideoPlayerEvents {

    /**
     * An implementer that overrides neither overload still compiles here, since both are no-op
     * defaults, and then it is silently never notified. In the JW Player SDK the event-object
     * method is abstract, so the compiler demands an override.
     */
    interface OnTimeListener {
        default void onTime(TimeEvent event) {}
        default void onTime(long positionMs, long durationMs) {}
    }

    interface OnPauseListener {
        default void onPause(PauseEvent event) {}
        default void onPause(PlayerState oldState) {}
    }

    interface OnPlayListener {
        default void onPlay(PlayEvent event) {}
        default void onPlay(PlayerState oldState) {}
    }

    /** offset is the requested position to seek to; position is where the player was. */
    interface OnSeekListener {
        default void onSeek(SeekEvent event) {}
        default void onSeek(int positionMs, int offsetMs) {}
    }

    interface OnBufferListener {
        default void onBuffer(BufferEvent event) {}
        default void onBuffer(PlayerState oldState) {}
    }

    interface OnSeekedListener {
        void onSeeked(SeekedEvent event);
    }

    interface OnFirstFrameListener {
        default void onFirstFrame(FirstFrameEvent event) {}
        default void onFirstFrame(int loadTimeMs) {}
    }

    interface OnErrorListener {
        default void onError(ErrorEvent event) {}
        default void onError(String message) {}
    }

    interface OnCompleteListener {
        default void onComplete(CompleteEvent event) {}
        default void onComplete() {}
    }

    interface OnAudioTracksListener {
        default void onAudioTracks(AudioTracksEvent event) {}
        default void onAudioTracks(List<AudioTrack> tracks) {}
    }

    interface OnCaptionsListListener {
        default void onCaptionsList(CaptionsListEvent event) {}
        default void onCaptionsList(List<Caption> tracks) {}
    }

    interface OnLevelsListener {
        default void onLevels(LevelsEvent event) {}
        default void onLevels(List<QualityLevel> levels) {}
    }

    interface OnMetaListener {
        default void onMeta(MetaEvent event) {}
        default void onMeta(Metadata metadata) {}
    }

    interface OnPlaylistItemListener {
        void onPlaylistItem(int index, PlaylistItem item);
    }

    interface OnIdleListener {
        void onIdle(PlayerState oldState);
    }

    interface OnSetupErrorListener {
        void onSetupError(String message);
    }

    interface OnCaptionsChangedListener {
        void onCaptionsChanged(int currentTrack, List<Caption> tracks);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
