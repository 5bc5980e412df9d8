/*
 * Video-on-demand mode: every control stays visible except the back button, which is GONE on
 * tablets.
 */
package com.qualevel.solrebex.view.player.player_strategy;

import android.view.View;

import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.view.player.PlayerView;

public class PlayerModeVodStgy extends PlayerModeAbsStgy {

    public PlayerModeVodStgy(PlayerView playerView) {
        super(playerView);
        if(Constants.isTablet) player_back_visibility = View.GONE;
        else player_back_visibility = View.VISIBLE;
    }

    @Override
    public boolean isForceNeedTopShadow() {
        // Uses an exact class comparison, so a subclass of the mobile strategy would not match.
        // The result is true only on a phone outside fullscreen and is always false on a tablet.
        if (playerDeviceStgy.getClass() == PlayerDeviceMobileStgy.class && !playerDeviceStgy.getPlayer().getFullScreen())
            return true;
        return false;
    }

}
