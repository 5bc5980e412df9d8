// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.media.audio;

public class AudioTrack {
    private final String name;

    public AudioTrack(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
