/*
 * Passes JW Player events on to a single PlayerEventListener in a simpler form. At construction it
 * registers itself on the given JWPlayerView for eighteen event types, and each callback forwards
 * to eventListener if one is set. Times and durations are converted from the player's values to
 * whole thousandths. onDestroy removes the same eighteen registrations and drops the listener, so
 * the view no longer calls into this object.
 */
package com.qualevel.solrebex.controller.page.player

import android.util.Log
import com.qualevel.solrebex.util.Constants
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.events.AdCompleteEvent
import com.longtailvideo.jwplayer.events.AdErrorEvent
import com.longtailvideo.jwplayer.events.AdImpressionEvent
import com.longtailvideo.jwplayer.events.AdPlayEvent
import com.longtailvideo.jwplayer.events.AdTimeEvent
import com.longtailvideo.jwplayer.events.AudioTracksEvent
import com.longtailvideo.jwplayer.events.BufferEvent
import com.longtailvideo.jwplayer.events.CaptionsListEvent
import com.longtailvideo.jwplayer.events.CompleteEvent
import com.longtailvideo.jwplayer.events.ErrorEvent
import com.longtailvideo.jwplayer.events.FirstFrameEvent
import com.longtailvideo.jwplayer.events.LevelsEvent
import com.longtailvideo.jwplayer.events.MetaEvent
import com.longtailvideo.jwplayer.events.PauseEvent
import com.longtailvideo.jwplayer.events.PlayEvent
import com.longtailvideo.jwplayer.events.SeekEvent
import com.longtailvideo.jwplayer.events.SeekedEvent
import com.longtailvideo.jwplayer.events.TimeEvent
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdCompleteListener
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdErrorListener
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdImpressionListener
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdPlayListener
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdTimeListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnAudioTracksListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnBufferListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnCaptionsListListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnCompleteListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnErrorListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnFirstFrameListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnLevelsListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnMetaListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPauseListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPlayListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnSeekListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnSeekedListener
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnTimeListener

/**
 * One object implements every listener interface, so adding an event type needs three changes: the
 * interface here, the add call in init and the remove call in onDestroy.
 */
class JWPlayerEventHandler(var playerView: JWPlayerView) : OnTimeListener, OnPauseListener,
    OnPlayListener,
    OnSeekListener, OnBufferListener, OnSeekedListener, OnFirstFrameListener, OnErrorListener,
    OnCompleteListener, OnAudioTracksListener, OnAdPlayListener, OnAdImpressionListener,
    OnAdErrorListener, OnCaptionsListListener, OnAdCompleteListener, OnLevelsListener, OnMetaListener,
    OnAdTimeListener {

        val TAG = "JWPlayerEventHandler"
    /**
     * Nullable and settable at any time; events that arrive while it is null are dropped without
     * error.
     */
    var eventListener: PlayerEventListener? = null

    /**
     * Registration starts as soon as the handler is built, so callbacks can arrive before
     * eventListener is assigned.
     */
    init {
        playerView.addOnTimeListener(this)
        playerView.addOnPauseListener(this)
        playerView.addOnPlayListener(this)
        playerView.addOnSeekListener(this)
        playerView.addOnBufferListener(this)
        playerView.addOnSeekedListener(this)
        playerView.addOnFirstFrameListener(this)
        playerView.addOnErrorListener(this)
        playerView.addOnCompleteListener(this)
        playerView.addOnAudioTracksListener(this)
        playerView.addOnAdPlayListener(this)
        playerView.addOnAdImpressionListener(this)
        playerView.addOnAdErrorListener(this)
        playerView.addOnCaptionsListListener(this)
        playerView.addOnAdCompleteListener(this)
        playerView.addOnLevelsListener(this)
        playerView.addOnMetaListener(this)
        playerView.addOnAdTimeListener(this)
    }

    /**
     * Must remove exactly the listeners that init added; any one left out keeps this handler
     * attached to the view. Clearing eventListener afterward stops forwarding to the page.
     */
    fun onDestroy() {
        playerView.removeOnTimeListener(this)
        playerView.removeOnPauseListener(this)
        playerView.removeOnPlayListener(this)
        playerView.removeOnSeekListener(this)
        playerView.removeOnBufferListener(this)
        playerView.removeOnSeekedListener(this)
        playerView.removeOnFirstFrameListener(this)
        playerView.removeOnErrorListener(this)
        playerView.removeOnCompleteListener(this)
        playerView.removeOnAudioTracksListener(this)
        playerView.removeOnAdPlayListener(this)
        playerView.removeOnAdImpressionListener(this)
        playerView.removeOnAdErrorListener(this)
        playerView.removeOnCaptionsListListener(this)
        playerView.removeOnAdCompleteListener(this)
        playerView.removeOnLevelsListener(this)
        playerView.removeOnMetaListener(this)
        playerView.removeOnAdTimeListener(this)

        eventListener = null
    }

    /**
     * Truncates before scaling, so a duration of 12.7 becomes 12 and then 12000; fractions are
     * always lost.
     */
    public fun getDuration(): Long {
        return playerView.duration.toLong() * 1000
    }

    /**
     * Uses the same truncate-then-multiply rule as getDuration, so position and duration stay
     * comparable.
     */
    public fun getPosition(): Long {
        return playerView.position.toLong() * 1000
    }

    override fun onTime(timeEvent: TimeEvent?) {
        // A null event, or null fields in it, reports 0 for that value; a position of 3.9 becomes
        // 3000.
        eventListener?.onTime((timeEvent?.position?.toLong() ?: 0L) * 1000, (timeEvent?.duration?.toLong() ?: 0L) * 1000)
    }

    override fun onPause(pauseEvent: PauseEvent?) {
        eventListener?.onPause()
    }

    override fun onPlay(playEvent: PlayEvent?) {
        eventListener?.onPlay()
    }

    override fun onSeek(seekEvent: SeekEvent) {
        // Position and offset are only truncated to Int and are not multiplied by 1000, unlike
        // onTime.
        eventListener?.onSeek(seekEvent.position.toInt(), seekEvent.offset.toInt())
    }

    override fun onBuffer(bufferEvent: BufferEvent?) {
        eventListener?.onBuffer()
    }

    override fun onSeeked(seekedEvent: SeekedEvent?) {
        eventListener?.onSeeked()
    }

    override fun onFirstFrame(firstFrameEvent: FirstFrameEvent?) {
        eventListener?.onFirstFrame()
    }

    override fun onError(errorEvent: ErrorEvent?) {
        // The whole event is turned into a string, and a null event gives the text "null".
        eventListener?.onError(errorEvent.toString())
    }

    override fun onComplete(completeEvent: CompleteEvent?) {
        eventListener?.onComplete()
    }

    override fun onAudioTracks(trackEvent: AudioTracksEvent?) {
        // The track list may be null and is passed on unchanged.
        eventListener?.onAudioTracks(trackEvent?.levels)
    }

    override fun onAdPlay(adPlayEvent: AdPlayEvent?) {
        eventListener?.onAdPlay()
    }

    override fun onAdImpression(adImpressionEvent: AdImpressionEvent?) {
        eventListener?.onAdImpression()
    }

    override fun onAdError(adErrorEvent: AdErrorEvent?) {
        // The ad error details appear only in debug logs; the listener is told that an error
        // happened but gets no details.
        if(Constants.isDebuging)
            Log.i(TAG, "onAdError: $adErrorEvent")
        eventListener?.onAdError()
    }

    override fun onCaptionsList(captionList: CaptionsListEvent?) {
        // Passes on the caption tracks as given, or null if the event is null.
        eventListener?.onCaptionsList(captionList?.tracks)
    }


    override fun onAdComplete(adCompleteEvent: AdCompleteEvent?) {
        eventListener?.onAdComplete()
    }


    override fun onLevels(levelsEvent: LevelsEvent?) {
        // Passes on the quality levels as given, or null if the event is null.
        eventListener?.onLevels(levelsEvent?.levels)
    }

    override fun onMeta(metaEvent: MetaEvent?) {
        // The meta payload is dropped; only the fact that the event occurred is reported.
        eventListener?.onMeta()
    }

    override fun onAdTime(adTimeEvent: AdTimeEvent?) {
        // The ad time values are dropped; the listener receives no arguments.
        eventListener?.onAdTime()
    }
}
