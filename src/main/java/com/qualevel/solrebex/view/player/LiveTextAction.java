/*
 * Defines a leanback player-control action for live text, identified by player_control_live_text,
 * labelled from a string resource and also triggered by the media play/pause key.
 */
package com.qualevel.solrebex.view.player;

import android.content.Context;
import android.view.KeyEvent;

import androidx.leanback.widget.PlaybackControlsRow;

import com.qualevel.solrebex.R;

public class LiveTextAction extends PlaybackControlsRow.MultiAction {
    public LiveTextAction(Context context) {
        super(R.id.player_control_live_text);

        setLabel1(context.getString(R.string.player__live_text));
        addKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }
}
