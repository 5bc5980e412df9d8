/*
 * Live-playback mode: the back button, seek bar and bookmark are made INVISIBLE, so they keep
 * their layout space. Option, share and fullscreen stay VISIBLE from the base constructor.
 */
package com.qualevel.solrebex.view.player.player_strategy;

import android.view.View;

import com.qualevel.solrebex.view.player.PlayerView;

public class PlayerModeLiveStgy extends PlayerModeAbsStgy{

    public PlayerModeLiveStgy(PlayerView playerView) {
        super(playerView);
        player_back_visibility = View.INVISIBLE;
        control_seek_visibility = View.INVISIBLE;
        control_bookmark_visibility = View.INVISIBLE;
    }

}
