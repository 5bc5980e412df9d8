// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.audio.AudioTrack;

import java.util.List;

public class AudioTracksEvent {
    private final List<AudioTrack> levels;

    public AudioTracksEvent(List<AudioTrack> levels) {
        this.levels = levels;
    }

    public List<AudioTrack> getLevels() {
        return levels;
    }
}
