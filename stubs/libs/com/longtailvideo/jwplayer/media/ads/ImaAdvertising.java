// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.media.ads;

import java.util.List;

public class ImaAdvertising {
    private final List<AdBreak> schedule;

    public ImaAdvertising(List<AdBreak> schedule) {
        this.schedule = schedule;
    }

    public List<AdBreak> getSchedule() {
        return schedule;
    }
}
