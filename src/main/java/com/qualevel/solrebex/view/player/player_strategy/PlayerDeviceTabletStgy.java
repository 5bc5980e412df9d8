/*
 * Tablet variant of the device strategy: it refuses portrait orientation and takes the tablet
 * entry of an AdSpec as the ad container.
 */
package com.qualevel.solrebex.view.player.player_strategy;

import com.qualevel.solrebex.model.solrebex.ad.AbsAdContainer;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.view.player.PlayerView;

public class PlayerDeviceTabletStgy extends PlayerDeviceAbsAppStgy {

    public PlayerDeviceTabletStgy(PlayerView playerView) {
        super(playerView);
    }

    @Override
    public boolean getAllowPortrait() {
        return false;
    }

    @Override
    public AbsAdContainer getAdSpecContainer(AdSpec adSpec) {
        // Returns the tablet field, where the mobile strategy returns the android field for the
        // same spec.
        return adSpec.tablet;
    }
}
