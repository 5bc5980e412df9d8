// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.captions.Caption;

import java.util.List;

public class CaptionsListEvent {
    private final List<Caption> tracks;

    public CaptionsListEvent(List<Caption> tracks) {
        this.tracks = tracks;
    }

    public List<Caption> getTracks() {
        return tracks;
    }
}
