// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.core;

/** What the app's fullscreen handler tells the player; the stand-in has nothing to do with it. */
public class PlayerCore {
    public void onSystemUiShown() {
    }

    public void setLayoutReady(boolean layoutReady) {
    }
}
