/*
 * A Leanback playback fragment base that builds secondary actions for captions, audio channel,
 * quality and mute, and sends their clicks and some long-pressed keys to the hosting activity
 * through VideoPlaybackControlInterface. onCreate binds the activity and AudioManager, requests
 * audio focus and tracks which MultiAction has focus. setUpControlRowAction must then create the
 * actions, and the lateinit adapters must be assigned, before showAudioButton, captionAvailable,
 * showQualityButton, notifyChanged or a click runs. Mute state is read from the music stream
 * volume; each change rewrites the mute action's icon and label, then notifyChanged redraws that
 * single item. tickle restarts a five-second timer that hides the controls overlay.
 */
package com.qualevel.solrebex.controller.page.player

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import androidx.leanback.app.PlaybackSupportFragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import com.qualevel.solrebex.R

abstract class AbstractPlaybackControlFragment : PlaybackSupportFragment(),
    OnActionClickedListener {

    private val TAG = "PlaybackControlFragment"
    /**
     * Used as the mute toggle; its icon and label are set by hand from the music stream volume
     * rather than from the action's own states.
     */
    private lateinit var mMuteAction: PlaybackControlsRow.ThumbsUpAction
    private lateinit var mQualityAction: PlaybackControlsRow.HighQualityAction
    private lateinit var mClosedCaptioningAction: PlaybackControlsRow.ClosedCaptioningAction
    private lateinit var mMoreActions: PlaybackControlsRow.MoreActions
    protected var playbackActivity: VideoPlaybackControlInterface? = null

    protected var mRowsAdapter: ArrayObjectAdapter? = null
    protected lateinit var mPlaybackControlsRow: PlaybackControlsRow
    protected lateinit var mPrimaryActionAdapter: ArrayObjectAdapter
    protected lateinit var mSecondaryActionAdapter: ArrayObjectAdapter
    private lateinit var audio: AudioManager

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private var tickleDismissHandler: Handler? = Handler()
    private var tickleDismissRunnable: Runnable? = object : Runnable {
        override fun run() {
            if (isControlsOverlayVisible) hideControlsOverlay(true)
        }
    }

    /**
     * While the overlay is visible, each tickle cancels the pending hide and posts a new one, so
     * the overlay hides 5000 ms after the last tickle, not the first.
     */
    override fun tickle() {
        super.tickle()
        if (isControlsOverlayVisible) {
            tickleDismissHandler!!.removeCallbacks(tickleDismissRunnable)
            tickleDismissHandler!!.postDelayed(tickleDismissRunnable, 5 * 1000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the hosting activity does not implement
        // VideoPlaybackControlInterface.
        playbackActivity = activity as VideoPlaybackControlInterface
        audio = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The focus listener ignores every change; only the gain request on the music stream is
        // made.
        audio.requestAudioFocus(object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {}
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        backgroundType = BG_LIGHT
        setOnItemViewSelectedListener(
            object : BaseOnItemViewSelectedListener<Any?> {
                override fun onItemSelected(
                    itemViewHolder: Presenter.ViewHolder?, item: Any?,
                    rowViewHolder: RowPresenter.ViewHolder?, row: Any?
                ) {
                    // Any selected item that is not a MultiAction, including a null item, clears
                    // the tracked focus.
                    if (item is PlaybackControlsRow.MultiAction) {
                        currentFocusAction = item
                    } else {
                        currentFocusAction = null
                    }
                }
            })
    }

    override fun onDestroyView() {
        playbackActivity = null
        // The pending hide is removed before the handler and runnable are dropped, so it cannot
        // fire after the view is gone.
        tickleDismissHandler!!.removeCallbacks(tickleDismissRunnable)
        tickleDismissHandler = null
        tickleDismissRunnable = null
        super.onDestroyView()
    }

    /**
     * Returns true for the four keys handled here and false for any other key, so the caller can
     * pass the event on.
     */
    protected open fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
                )
                mMuteAction.setIcon(context?.getDrawable(R.drawable.ic_volume_up_white))
                mMuteAction.label1 = getString(R.string.video_unmute)
                notifyChanged(mMuteAction)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audio.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
                )
                // The icon reflects the volume after lowering: at level 1 one step down gives 0
                // and the off icon, at level 3 it stays the up icon.
                if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                    mMuteAction.setIcon(context?.getDrawable(R.drawable.ic_volume_up_white))
                    mMuteAction.label1 = getString(R.string.video_unmute)
                } else {
                    mMuteAction.setIcon(context?.getDrawable(R.drawable.ic_volume_off_white))
                    mMuteAction.label1 = getString(R.string.video_mute)
                }
                notifyChanged(mMuteAction)
                return true
            }
            KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK -> {
                playbackActivity?.showAudioChannelMenu()
                return true
            }
            KeyEvent.KEYCODE_CAPTIONS -> {
                playbackActivity?.showCaptionMenu()
                return true
            }
        }
        return false
    }

    /**
     * Searches the primary adapter first and stops there if found, so an action is redrawn once;
     * an action in neither adapter is ignored.
     */
    protected fun notifyChanged(action: Action?) {
        if (mPrimaryActionAdapter.indexOf(action) >= 0) {
            mPrimaryActionAdapter.notifyArrayItemRangeChanged(
                mPrimaryActionAdapter.indexOf(action), 1
            )
            return
        }
        if (mSecondaryActionAdapter.indexOf(action) >= 0) {
            mSecondaryActionAdapter.notifyArrayItemRangeChanged(
                mSecondaryActionAdapter.indexOf(action), 1
            )
        }
    }

    protected abstract fun setUpRows()

    /**
     * Reads the AudioManager assigned in onCreate, so it must be called after onCreate.
     */
    protected fun setUpControlRowAction() {
        mClosedCaptioningAction = PlaybackControlsRow.ClosedCaptioningAction(activity)
        mClosedCaptioningAction.setIcon(context?.getDrawable(R.drawable.ic_subtitles_white))
        mClosedCaptioningAction.setLabel1(getString(R.string.video_subtitle))
        mMoreActions = PlaybackControlsRow.MoreActions(activity)
        mMoreActions.setIcon(context?.getDrawable(R.drawable.ic_surround_sound_white))
        mMoreActions.label1 = getString(R.string.video_channel)
        mQualityAction = PlaybackControlsRow.HighQualityAction(activity)
        mMuteAction = PlaybackControlsRow.ThumbsUpAction(activity)
        // Initial mute look follows the current volume: a volume of 0 shows the off icon with the
        // unmute label, any higher volume the up icon with the mute label.
        if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
            mMuteAction.setIcon(context?.getDrawable(R.drawable.ic_volume_up_white))
            mMuteAction.label1 = getString(R.string.video_mute)
        } else {
            mMuteAction.setIcon(context?.getDrawable(R.drawable.ic_volume_off_white))
            mMuteAction.label1 = getString(R.string.video_unmute)
        }
    }

    /**
     * The channel action is only ever added, never removed, and only when show is true; the mute
     * action is added whenever the volume is not fixed, whatever show is. Adding order sets button
     * order.
     */
    fun showAudioButton(show: Boolean) {
        if (show && mSecondaryActionAdapter.indexOf(mMoreActions) == -1) {
            mSecondaryActionAdapter.add(mMoreActions)
        }
        if (!audio.isVolumeFixed) {
            if (mSecondaryActionAdapter.indexOf(mMuteAction) == -1) {
                mSecondaryActionAdapter.add(mMuteAction)
            }
        }
    }

    /**
     * Adds or removes the caption action only when its presence differs from show, so repeated
     * calls leave a single copy.
     */
    fun captionAvailable(show: Boolean) {
        val contained = mSecondaryActionAdapter.indexOf(mClosedCaptioningAction) != -1
        if (show && !contained) {
            mSecondaryActionAdapter.add(mClosedCaptioningAction)
        } else if (!show && contained) {
            mSecondaryActionAdapter.remove(mClosedCaptioningAction)
        }
    }

    fun showQualityButton(show: Boolean) {
        val contained = mSecondaryActionAdapter.indexOf(mQualityAction) != -1
        if (show && !contained) {
            mSecondaryActionAdapter.add(mQualityAction)
        } else if (!show && contained) {
            mSecondaryActionAdapter.remove(mQualityAction)
        }
    }

    /**
     * Commits with state loss allowed, so the transaction can run after the activity has saved
     * state; focus is requested on the fragment's view when showing.
     */
    fun show(show: Boolean) {
        if (show && !isVisible) {
            fragmentManager?.beginTransaction()?.apply {
                show(this@AbstractPlaybackControlFragment)
                view?.requestFocus()
            }?.commitAllowingStateLoss()
        } else if (!show && isVisible) {
            fragmentManager?.beginTransaction()?.apply {
                hide(this@AbstractPlaybackControlFragment)
            }?.commitAllowingStateLoss()
        }
    }

    /**
     * Clicks are matched by action id against the four actions; any other id does nothing.
     */
    override fun onActionClicked(action: Action?) {
        if (action == null) return
        val id = action.id
        if (id == mClosedCaptioningAction.id) {
            playbackActivity?.showCaptionMenu()
        } else if (id == mMoreActions.id) {
            playbackActivity?.showAudioChannelMenu()
        } else if (id == mQualityAction.id) {
            playbackActivity?.showQualityMenu()
        } else if (id == mMuteAction.id) {
            // A volume above 0 is treated as unmuted: volume 5 leads to the -100 write, the off
            // icon and the unmute label; volume 0 leads to the 100 write, the up icon and the mute
            // label.
            if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, -100, AudioManager.FLAG_SHOW_UI)
                mMuteAction.setIcon(context?.getDrawable(R.drawable.ic_volume_off_white))
                mMuteAction.label1 = getString(R.string.video_unmute)
            } else {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_SHOW_UI)
                mMuteAction.setIcon(context?.getDrawable(R.drawable.ic_volume_up_white))
                mMuteAction.label1 = getString(R.string.video_mute)
            }
            notifyChanged(mMuteAction)
        }
    }

    /**
     * Written by the selection listener set in onCreate; it holds the focused MultiAction or null.
     */
    protected var currentFocusAction: PlaybackControlsRow.MultiAction? = null
}
