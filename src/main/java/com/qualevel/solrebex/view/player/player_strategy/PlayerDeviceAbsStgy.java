/*
 * Defines the device-dependent half of the player strategy: a weak reference to the owning
 * PlayerView plus abstract hooks for the portrait rule, the ad container choice and control-view
 * updates. Subclasses fill controlViewRef, and the player is reached through getPlayer.
 */
package com.qualevel.solrebex.view.player.player_strategy;

import com.qualevel.solrebex.model.solrebex.ad.AbsAdContainer;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.view.player.PlayerView;

import java.lang.ref.WeakReference;

public abstract class PlayerDeviceAbsStgy {

    /**
     * Typed as Object so a subclass can store its own control type. PlayerDeviceAbsAppStgy casts
     * it back to PlayerControlView.
     */
    protected WeakReference<Object> controlViewRef;
    public WeakReference<PlayerView> playerViewRef;

    public PlayerDeviceAbsStgy(PlayerView playerView) {
        // Held weakly so the strategy does not keep the PlayerView alive. getPlayer returns null
        // after the view is collected.
        playerViewRef = new WeakReference<>(playerView);
    }

    public PlayerView getPlayer(){
        return playerViewRef.get();
    }

    public abstract boolean getAllowPortrait();

    public abstract AbsAdContainer getAdSpecContainer(AdSpec adSpec);

    public abstract void bindControlView(String name, Boolean hasSubtitle, PlayerModeAbsStgy playerModeStgy);

    public abstract void updateSeekBar(long position, long length);

    public abstract void updatePlayBtnState(boolean isPlayed);

    public abstract void hideControl();

    public abstract void showControl(Boolean shouldWillHide);

    public abstract void toggleControl();

    public abstract void multipleAudioAvailable(boolean isAva);

    public abstract void updateFullscreen(Boolean isFullScreen);

    public abstract void setControlViewEnable(boolean enable);

}
