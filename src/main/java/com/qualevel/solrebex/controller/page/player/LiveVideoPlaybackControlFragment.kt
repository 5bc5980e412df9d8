/*
 * Builds the Leanback playback-controls row for a live channel. The row is built once in onCreate
 * with no channel, and setChannel builds it again for the given channel. setUpRows creates the
 * shared rows adapter only on the first call and replaces its single row on later calls. Each
 * build makes new primary and secondary action adapters, sets a zero duration and position, and
 * adds a LiveTextAction at the end.
 */
package com.qualevel.solrebex.controller.page.player

import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ControlButtonPresenterSelector
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.PlaybackControlsRowPresenter
import com.qualevel.solrebex.R
import com.qualevel.solrebex.model.solrebex.channel.Channel
import com.qualevel.solrebex.view.DetailsDescriptionPresenter
import com.qualevel.solrebex.view.player.CustomControlButtonPresenterSelector
import com.qualevel.solrebex.view.player.LiveTextAction

class LiveVideoPlaybackControlFragment : AbstractPlaybackControlFragment() {
    /**
     * The row's item; it stays null until setChannel is called and is cleared again when the view
     * is destroyed.
     */
    private var mChannel: Channel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpRows()
    }

    override fun onDestroyView() {
        // This clears only the channel; the row built earlier still holds the old Channel object.
        mChannel = null
        super.onDestroyView()
    }

    fun setChannel(channel: Channel) {
        this.mChannel = channel;
        setUpRows()
    }

    /**
     * newRow tells the first build, which creates the rows adapter and presenter, apart from later
     * builds, which only swap the row.
     */
    override fun setUpRows() {
        var newRow = false

        if(mRowsAdapter == null) {
            newRow = true
            val controlsRowPresenter =
                PlaybackControlsRowPresenter(DetailsDescriptionPresenter(context))
            controlsRowPresenter.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            controlsRowPresenter.setProgressColor(resources.getColor(R.color.white))
            mRowsAdapter = ArrayObjectAdapter(controlsRowPresenter)
            controlsRowPresenter.onActionClickedListener = this
        }
        val presenterSelector = ControlButtonPresenterSelector()
        val secondaryPresenterSelector = CustomControlButtonPresenterSelector()
        //PrimaryActionPresenter
        mPrimaryActionAdapter = ArrayObjectAdapter(presenterSelector)
        // New action adapters are made on every call, so actions from an earlier build are not
        // carried over.
        mSecondaryActionAdapter = ArrayObjectAdapter(secondaryPresenterSelector.getSecondaryPresenter())

        mPlaybackControlsRow = PlaybackControlsRow(mChannel)

        mPlaybackControlsRow.primaryActionsAdapter = mPrimaryActionAdapter
        mPlaybackControlsRow.secondaryActionsAdapter = mSecondaryActionAdapter
        // The duration and position are fixed at 0 here; nothing in this class updates them.
        mPlaybackControlsRow.setDuration(0)
        mPlaybackControlsRow.currentPosition = 0

        if(!newRow) {
            // Index 0 is the only row, because the adapter is created with one row and only ever
            // has it replaced.
            mRowsAdapter!!.replace(0, mPlaybackControlsRow)
        } else {
            mRowsAdapter!!.add(mPlaybackControlsRow)
            adapter = mRowsAdapter
        }
        setUpControlRowAction()

        // Added after setUpControlRowAction, so it comes after whatever primary actions that call
        // put in the adapter.
        val paidContentTextAction = LiveTextAction(context);
        mPrimaryActionAdapter.add(paidContentTextAction)

    }
}
