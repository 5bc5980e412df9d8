/*
 * Forwards player UI updates (play state, seek position, fullscreen, control visibility and
 * audio-track availability) to a PlayerControlView held through a weak reference. Subclasses
 * decide the portrait rule and the ad container. setControlView must run before any forwarding
 * method except bindControlView, which skips its call when no reference was ever set. The other
 * methods read the reference directly.
 */
package com.qualevel.solrebex.view.player.player_strategy;

import android.view.View;

import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.player.PlayerControlView;
import com.qualevel.solrebex.view.player.PlayerView;

import java.lang.ref.WeakReference;

public abstract class PlayerDeviceAbsAppStgy extends PlayerDeviceAbsStgy {

    public PlayerDeviceAbsAppStgy(PlayerView playerView) {
        super(playerView);
    }

    @Override
    public void updatePlayBtnState(boolean isPlayed) {
        getControlView().updatePlayStatus(isPlayed);
    }

    @Override
    public void updateSeekBar(long position, long length) {
        getControlView().updateSeekbar(position, length, false);
    }

    @Override
    public void bindControlView(String name, Boolean hasSubtitle, PlayerModeAbsStgy playerModeStgy) {
        if (controlViewRef != null) {
            getControlView().bindModel(name, hasSubtitle, playerModeStgy);
        }
    }

    public void setControlView(PlayerControlView view){
        controlViewRef = new WeakReference<>(view);
    }

    public PlayerControlView getControlView(){
        // The cast is needed because the shared field in the base class is typed
        // WeakReference<Object>. get() returns null once the view has been garbage-collected.
        return (PlayerControlView) controlViewRef.get();
    }

    @Override
    public void hideControl() {
        getControlView().hideControl();
    }

    @Override
    public void showControl(Boolean shouldWillHide) {
        // Refreshes the settings button before showing the controls. It is enabled only when the
        // player reports more than one audio track: 2 tracks give true, 1 gives false.
        multipleAudioAvailable(this.getPlayer().getNumOfAudio() > 1);
        getControlView().showControl(shouldWillHide);
    }

    @Override
    public void toggleControl() {
        // Anything other than VISIBLE, whether INVISIBLE or GONE, counts as hidden, so the toggle
        // then shows the controls with shouldWillHide set to true.
        if(getControlView().getControlVisibility() == View.VISIBLE){
            hideControl();
        }else{
            showControl(true);
        }
    }

    @Override
    public void multipleAudioAvailable(boolean isAva) {
        getControlView().updateSettingBtn(isAva);
    }

    @Override
    public void updateFullscreen(Boolean isFullScreen) {
        Util.Log("Vincent","update full screen");
        // The control view is forced visible only while no ad is playing. The fullscreen status is
        // updated in either case.
        if(!getPlayer().getIsPlayingAd()){
            getControlView().setVisibility(View.VISIBLE);
        }
        getControlView().updateFullscreenStatus(isFullScreen);
    }

    @Override
    public void setControlViewEnable(boolean enable) {
        getControlView().setControlEnable(enable);
    }
}
