/*
 * Holds per-mode visibility flags for the player controls as View visibility ints, all VISIBLE by
 * default. Subclasses overwrite these after calling this constructor. The constructor also picks
 * the device strategy once from Constants.isTablet, and the PlayerView is kept only as a weak
 * reference.
 */
package com.qualevel.solrebex.view.player.player_strategy;

import android.view.View;

import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.view.player.PlayerView;

import java.lang.ref.WeakReference;

public abstract class PlayerModeAbsStgy {

    public int player_back_visibility;
    public int control_seek_visibility;
    public int control_bookmark_visibility;

    public int control_option_visibility;
    public int control_share_visibility;
    public int control_fullscreen_visibility;


    public PlayerDeviceAbsStgy playerDeviceStgy;

    WeakReference<PlayerView> mPlayerViewRef;

    public PlayerModeAbsStgy(PlayerView playerView) {

        player_back_visibility = View.VISIBLE;
        control_seek_visibility = View.VISIBLE;
        control_bookmark_visibility = View.VISIBLE;
        control_option_visibility = View.VISIBLE;
        control_share_visibility = View.VISIBLE;
        control_fullscreen_visibility = View.VISIBLE;

        mPlayerViewRef = new WeakReference<>(playerView);
        // The tablet or mobile choice is made at construction. Changing Constants.isTablet later
        // does not switch the strategy of an existing mode.
        if(Constants.isTablet){
            playerDeviceStgy = new PlayerDeviceTabletStgy(playerView);
        }else{
            playerDeviceStgy = new PlayerDeviceMobileStgy(playerView);
        }

    }

    /**
     * By default no top shadow is forced; the VOD mode overrides this.
     */
    public boolean isForceNeedTopShadow(){
        return false;
    }

}
