package com.qualevel.solrebex.controller.page.player;

/**
 * What the leanback control fragments ask of the player activity that hosts them. Times are the
 * activity's business; the fragments only forward key presses and action clicks.
 */
public interface VideoPlaybackControlInterface {

    boolean isPlaying();

    void playPause();

    void seekForward();

    void seekBackward();

    void replay();

    void playNextVideo();

    void playPreviousVideo();

    void showAudioChannelMenu();

    void showCaptionMenu();

    void showQualityMenu();
}
