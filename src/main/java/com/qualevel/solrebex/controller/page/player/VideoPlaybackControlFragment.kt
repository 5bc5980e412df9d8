/*
 * Runs the on-screen playback controls for one episode. onCreate reads the episode, trailer,
 * episode list, ad spec, source and genre from the launching intent and then builds the rows: a
 * controls row, followed by an "other episodes" row when the list is non-empty. Button clicks and
 * long-pressed keys are forwarded to playbackActivity. The player reports state back through
 * setTotalTime, currentTime, setPlayButtonStatePlaying, showRepeatButton and the showPlay methods.
 * All of these rely on setUpRows having run first, because the actions and adapters stay null
 * until then.
 */
package com.qualevel.solrebex.controller.page.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.PlaybackControlsRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.RowPresenter

import com.qualevel.solrebex.R
import com.qualevel.solrebex.model.solrebex.ad.AdSpec
import com.qualevel.solrebex.model.solrebex.episode.Episode
import com.qualevel.solrebex.util.SolreBexTracker
import com.qualevel.solrebex.view.DetailsDescriptionPresenter
import com.qualevel.solrebex.view.GeneralEpisodePresenter
import com.qualevel.solrebex.view.player.CustomControlButtonPresenterSelector

import java.util.ArrayList

class VideoPlaybackControlFragment : AbstractPlaybackControlFragment() {

    /**
     * Each action is created in setUpRows, and clicks and keys are matched against it by id with
     * !!. The repeat action is never added directly: it only takes the play/pause slot when
     * showRepeatButton(true) swaps it in.
     */
    private var mPlayPauseAction: PlaybackControlsRow.PlayPauseAction? = null
    private var mRewindAction: PlaybackControlsRow.RewindAction? = null
    private var mFastForwardAction: PlaybackControlsRow.FastForwardAction? = null
    private var mSkipNextAction: PlaybackControlsRow.SkipNextAction? = null
    private var mSkipPreviousAction: PlaybackControlsRow.SkipPreviousAction? = null
    private var mReplayAction: PlaybackControlsRow.RepeatAction? = null

    /**
     * The episode must be in the intent, because tracking and episode clicks dereference it with
     * !!.
     */
    private var mEpisode: Episode? = null
    private var mEpisodeList: List<Episode>? = null
    private var mTrailer: Episode? = null
    private var mAdSpec: AdSpec? = null
    /**
     * The "" default is overwritten in onCreate and becomes null if the launch carried no
     * SOURCE_KEY. The value is passed on unchanged when another episode is launched.
     */
    private var source: String? = ""
    private var genreSlug: String? = null


    companion object {
        private const val TAG = "VideoPlaybackControlFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These extras must be read before setUpRows, which uses mEpisode for the controls row and
        // mEpisodeList for the episode row. A launch with no extras bundle throws here.
        source = activity!!.intent.extras!!.getString("SOURCE_KEY")
        genreSlug = activity!!.intent.extras!!.getString("GENRE_ID_KEY")
        mEpisode = activity!!.intent.extras!!.getParcelable("Episode") as Episode?
        mTrailer = activity!!.intent.extras!!.getParcelable("Program_trailer") as Episode?
        mEpisodeList = activity!!.intent.extras!!.getParcelableArrayList<Episode>("Episode_list")
        mAdSpec = activity!!.intent.extras!!.getParcelable("AD_SPEC_KEY") as AdSpec?

        this.setUpRows()
    }

    /**
     * Handles long presses in two ways. Holding center on a focused fast-forward or rewind button
     * seeks once more, and media keys map to player calls. Media-previous calls replay, while the
     * on-screen skip-previous button calls playPreviousVideo.
     */
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        val action = currentFocusAction

        // Holding the center button on a seek action keeps seeking
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && action != null) {
            if (action.id == mFastForwardAction!!.id) {
                playbackActivity!!.seekForward()
                return true
            } else if (action.id == mRewindAction!!.id) {
                playbackActivity!!.seekBackward()
                return true
            }
        }

        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                tickle()
                playbackActivity!!.seekForward()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                playbackActivity!!.playNextVideo()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                playbackActivity!!.replay()
                return true
            }
            // The event is chosen from the state before the toggle. If the player is playing,
            // "onClickPause" is sent and then playPause pauses.
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (playbackActivity!!.isPlaying()) {
                    SolreBexTracker.getInstance(activity).sendStreamEventTracker("onClickPause", mEpisode!!.slug, "")
                } else {
                    SolreBexTracker.getInstance(activity).sendStreamEventTracker("onClickPlay", mEpisode!!.slug, "")
                }
                playbackActivity!!.playPause()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                tickle()
                playbackActivity!!.seekBackward()
                return true
            }
        }
        return super.onKeyLongPress(keyCode, event)
    }

    /**
     * The position in milliseconds is read from and written to the controls row directly. Using it
     * before setUpRows throws.
     */
    var currentTime: Long
        get() {
            return mPlaybackControlsRow!!.currentPosition
        }
        set(milisecond) {
            mPlaybackControlsRow!!.currentPosition = milisecond
        }

    /**
     * reloadEpisodeList appends a new row, so the rows after the controls row are removed first.
     * The notify only covers index 0, which is the controls row.
     */
    fun setEpisodeList(episodeList: List<Episode>) {
        mEpisodeList = episodeList
        // Worked example: with the controls row and an episode row, size is 2, so one item is
        // removed starting at index 1. With only the controls row, zero items are removed.
        mRowsAdapter!!.removeItems(1, mRowsAdapter!!.size() - 1)
        reloadEpisodeList()
        mRowsAdapter!!.notifyArrayItemRangeChanged(0, 1)
    }

    private fun reloadEpisodeList() {
        // Both a null list and an empty list leave the episode row out. In either case no click
        // listener is installed.
        if (mEpisodeList == null)
            return

        if (mEpisodeList!!.isNotEmpty()) {
            val pageRowHeader = HeaderItem(getString(R.string.other_episodes))
            val listRowAdapter = ArrayObjectAdapter(GeneralEpisodePresenter(activity, mEpisode))
            listRowAdapter.addAll(0, mEpisodeList)
            listRowAdapter.notifyArrayItemRangeChanged(0, mEpisodeList!!.size)
            val page = ListRow(pageRowHeader, listRowAdapter)
            mRowsAdapter!!.add(page)
            // The listener is set again on every reload, each time replacing the previous one.
            setOnItemViewClickedListener(ItemViewClickedListener())
        }

    }

    /**
     * A null action throws at the !!. Ids are compared in a fixed order, and each click triggers
     * at most one branch.
     */
    override fun onActionClicked(action: Action?) {
        super.onActionClicked(action)
        if (action!!.id == mPlayPauseAction!!.id) {
            if (playbackActivity!!.isPlaying()) {
                SolreBexTracker.getInstance(activity).sendStreamEventTracker("onClickPause", mEpisode!!.slug, "")
            } else {
                SolreBexTracker.getInstance(activity).sendStreamEventTracker("onClickPlay", mEpisode!!.slug, "")
            }
            playbackActivity!!.playPause()
        } else if (action.id == mFastForwardAction!!.id) {
            playbackActivity!!.seekForward()
            tickle()
        } else if (action.id == mRewindAction!!.id) {
            playbackActivity!!.seekBackward()
            tickle()
        } else if (action.id == mSkipNextAction!!.id) {
            playbackActivity!!.playNextVideo()
        } else if (action.id == mSkipPreviousAction!!.id) {
            playbackActivity!!.playPreviousVideo()
        } else if (action.id == mReplayAction!!.id) {
            // The play/pause button is put back before replaying. Otherwise the repeat button
            // would stay visible while the video plays again.
            mPrimaryActionAdapter!!.replace(mPrimaryActionAdapter!!.indexOf(mReplayAction), mPlayPauseAction)
            playbackActivity!!.replay()
        }
    }

    /**
     * Builds the rows adapter with a ClassPresenterSelector. PlaybackControlsRow is drawn by the
     * controls presenter and ListRow by a list presenter with a custom header. The controls row is
     * added at index 0 before reloadEpisodeList, which puts the episode row at index 1;
     * setEpisodeList and setTotalTime depend on this layout. The secondary action adapter is left
     * empty.
     */
    override fun setUpRows() {
        val detailsPresenter = DetailsDescriptionPresenter(activity!!)
        val playbackControlsRowPresenter = PlaybackControlsRowPresenter(detailsPresenter)
        playbackControlsRowPresenter.backgroundColor = activity!!.resources.getColor(R.color.transparent_black)
        playbackControlsRowPresenter.progressColor = activity!!.resources.getColor(R.color.colorPrimary)
        val rowPresenterSelector = ClassPresenterSelector()
        rowPresenterSelector.addClassPresenter(PlaybackControlsRow::class.java, playbackControlsRowPresenter)

        val rowPresenter = ListRowPresenter()
        rowPresenter.setHeaderPresenter(HeaderItemPresenter())
        rowPresenterSelector.addClassPresenter(ListRow::class.java, rowPresenter)
        mRowsAdapter = ArrayObjectAdapter(rowPresenterSelector)
        // Makes this fragment receive control-button clicks in onActionClicked.
        playbackControlsRowPresenter.onActionClickedListener = this

        val controlButtonPresenterSelector = CustomControlButtonPresenterSelector()

        mPrimaryActionAdapter = ArrayObjectAdapter(controlButtonPresenterSelector.primaryPresenter)
        mSecondaryActionAdapter = ArrayObjectAdapter(controlButtonPresenterSelector.secondaryPresenter)

        // The episode becomes the row's item, which the controls presenter hands to
        // DetailsDescriptionPresenter for the description area.
        mPlaybackControlsRow = PlaybackControlsRow(mEpisode)

        mPlaybackControlsRow!!.primaryActionsAdapter = mPrimaryActionAdapter

        mPlaybackControlsRow!!.secondaryActionsAdapter = mSecondaryActionAdapter

        mRowsAdapter!!.add(mPlaybackControlsRow)

        reloadEpisodeList()

        val controlsActivity = activity
        setUpControlRowAction()
        // The fragment must be attached to an activity here, or the !! throws.
        val controlsContext: Context = controlsActivity!!

        mSkipPreviousAction = PlaybackControlsRow.SkipPreviousAction(controlsContext)
        mRewindAction = PlaybackControlsRow.RewindAction(controlsContext)
        mPlayPauseAction = PlaybackControlsRow.PlayPauseAction(controlsContext)
        mFastForwardAction = PlaybackControlsRow.FastForwardAction(controlsContext)
        mSkipNextAction = PlaybackControlsRow.SkipNextAction(controlsContext)
        mReplayAction = PlaybackControlsRow.RepeatAction(controlsContext)

        // The primary order is skip-previous, rewind, play/pause, fast-forward, skip-next, so
        // play/pause sits at index 2.
        mPrimaryActionAdapter!!.add(mSkipPreviousAction)
        mPrimaryActionAdapter!!.add(mRewindAction)
        mPrimaryActionAdapter!!.add(mPlayPauseAction)
        mPrimaryActionAdapter!!.add(mFastForwardAction)
        mPrimaryActionAdapter!!.add(mSkipNextAction)

        // The adapter is attached last, after the rows and actions are filled in.
        adapter = mRowsAdapter
    }

    /**
     * Only a changed duration notifies row 0. Worked example: if the player reports 60000 twice,
     * the row is refreshed only once.
     */
    fun setTotalTime(milisecond: Long) {
        if (mPlaybackControlsRow!!.duration != milisecond) {
            mPlaybackControlsRow!!.duration = milisecond
            mRowsAdapter!!.notifyArrayItemRangeChanged(0, 1)
        }
    }

    /**
     * While playing, the button shows the pause icon and the controls may fade. While paused, it
     * shows the play icon and fading is turned off, so the controls stay up.
     */
    fun setPlayButtonStatePlaying(playing: Boolean) {
        if (playing) {
            isFadingEnabled = true
            mPlayPauseAction!!.index = PlaybackControlsRow.PlayPauseAction.PAUSE
            mPlayPauseAction!!.icon = mPlayPauseAction!!.getDrawable(PlaybackControlsRow.PlayPauseAction.PAUSE)

        } else {

            isFadingEnabled = false
            mPlayPauseAction!!.index = PlaybackControlsRow.PlayPauseAction.PLAY
            mPlayPauseAction!!.icon = mPlayPauseAction!!.getDrawable(PlaybackControlsRow.PlayPauseAction.PLAY)
        }
        notifyChanged(mPlayPauseAction)
    }

    /**
     * Swaps play/pause and repeat in the same slot. Worked example: with the default order,
     * play/pause at index 2 becomes repeat at index 2. The -1 checks make a repeated call a no-op.
     */
    fun showRepeatButton(show: Boolean) {
        if (show) {
            val position = mPrimaryActionAdapter!!.indexOf(mPlayPauseAction)
            if (position != -1) {
                mPrimaryActionAdapter!!.replace(position, mReplayAction)
                tickle()
            }
        } else {
            val position = mPrimaryActionAdapter!!.indexOf(mReplayAction)
            if (position != -1) {
                mPrimaryActionAdapter!!.replace(position, mPlayPauseAction)
                tickle()
            }
        }
    }

    /**
     * Only the icon's opacity changes: 255 is fully opaque and 76 is dimmed. The action stays in
     * the adapter, so clicks still reach onActionClicked.
     */
    fun showPlayNext(show: Boolean) {
        if (show) {
            mSkipNextAction!!.icon.alpha = 255
        } else {
            mSkipNextAction!!.icon.alpha = 76
        }
    }

    fun showPlayPrevious(show: Boolean) {
        if (show) {
            mSkipPreviousAction!!.icon.alpha = 255
        } else {
            mSkipPreviousAction!!.icon.alpha = 76
        }
    }


    /**
     * Clicking an Episode whose episodeNum differs from the current one relaunches
     * VideoPlaybackActivity. It uses the same extra keys that onCreate reads, so the new fragment
     * restores the trailer, list, ad spec, source and genre. Non-Episode items and the current
     * episodeNum are ignored.
     */
    private inner class ItemViewClickedListener : OnItemViewClickedListener {
        override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder,
            item: Any,
            rowViewHolder: RowPresenter.ViewHolder,
            row: Row
        ) {
            if (item is Episode) {
                if (item.episodeNum != mEpisode!!.episodeNum) {
                    val intent = Intent(activity, VideoPlaybackActivity::class.java)
                    intent.putExtra("Episode", item)
                    intent.putExtra("Program_trailer", mTrailer)
                    // The list is copied into an ArrayList because Intent stores parcelable lists
                    // as ArrayList.
                    intent.putExtra("Episode_list", ArrayList(mEpisodeList!!))
                    intent.putExtra("AD_SPEC_KEY", mAdSpec)
                    intent.putExtra("SOURCE_KEY", source)
                    intent.putExtra("GENRE_ID_KEY", genreSlug)
                    // The current player is finished, so Back does not return to it.
                    activity!!.finish()
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Used only by the ListRowPresenter in setUpRows, so onBindViewHolder's cast to ListRow holds
     * for the rows it is given.
     */
    private class HeaderItemPresenter : RowHeaderPresenter() {
        override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
            // The header layout is inflated without a parent, and the label text is set from the
            // row's HeaderItem name on bind.
            val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_player_header_item, null)
            return RowHeaderPresenter.ViewHolder(v)
        }

        override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
            super.onBindViewHolder(viewHolder, item)
            val headerItem = (item as ListRow).headerItem
            val rootView = viewHolder.view

            val label = rootView.findViewById(R.id.player_header_label) as TextView
            label.text = headerItem.name
        }
    }
}
