package com.qualevel.solrebex.model.solrebex.user;

import com.qualevel.solrebex.model.solrebex.episode.Episode;

/**
 * One watched video: where playback stopped (seconds) and when it was watched (epoch ms).
 */
public class History {
    public Episode video;
    public long last_stop_at;
    public long last_watch_on;

    @Override
    public String toString() {
        return "History{video=" + video + ", last_stop_at=" + last_stop_at + ", last_watch_on=" + last_watch_on + '}';
    }
}
