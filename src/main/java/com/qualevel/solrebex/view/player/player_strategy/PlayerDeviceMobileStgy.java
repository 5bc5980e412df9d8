/*
 * Phone variant of the device strategy: it allows portrait orientation and takes the android entry
 * of an AdSpec as the ad container.
 */
package com.qualevel.solrebex.view.player.player_strategy;

import com.qualevel.solrebex.model.solrebex.ad.AbsAdContainer;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.view.player.PlayerView;

public class PlayerDeviceMobileStgy extends PlayerDeviceAbsAppStgy{

    public PlayerDeviceMobileStgy(PlayerView playerView) {
        super(playerView);
    }

    @Override
    public boolean getAllowPortrait() {
        return true;
    }

    @Override
    public AbsAdContainer getAdSpecContainer(AdSpec adSpec) {
        // Picks the phone entry of the ad spec, where the tablet strategy returns the tablet entry
        // instead.
        return adSpec.android;
    }
}
