/*
 * Declares the callbacks a player host implements to receive playback, seek, buffering,
 * track-list, metadata, error and ad events.
 */
package com.qualevel.solrebex.controller.page.player

import com.longtailvideo.jwplayer.media.adaptive.QualityLevel
import com.longtailvideo.jwplayer.media.audio.AudioTrack
import com.longtailvideo.jwplayer.media.captions.Caption

@JvmSuppressWildcards // Java listeners take List<QualityLevel>, List<AudioTrack>, List<Caption> as declared
interface PlayerEventListener {

    fun onPlay()

    fun onPause()

    fun onComplete()

    fun onSeek(position: Int, offset: Int)

    fun onSeeked()

    fun onTime(position: Long, duration: Long)

    fun onFirstFrame()

    fun onBuffer()

    /**
     * The quality level, audio track and caption lists may arrive as null, so implementations must
     * handle a missing list.
     */
    fun onLevels(levels: List<QualityLevel>?)

    fun onMeta()

    fun onError(errMsg: String?)

    fun onAudioTracks(audios: List<AudioTrack>?)

    fun onCaptionsList(captions: List<Caption>?)

    fun onAdImpression()

    fun onAdPlay()

    fun onAdTime()

    fun onAdComplete()

    fun onAdError()
}
