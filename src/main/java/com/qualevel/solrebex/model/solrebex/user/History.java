package com.qualevel.solrebex.model.solrebex.user;

import com.qualevel.solrebex.model.solrebex.episode.Episode;

/**
 * One watched video: where playback stopped (seconds) and when it was watched (epoch ms).
 */
public class History {
    public Episode video;
    public long last_stop_at;
    public long last_watch_on;

    // how far from either end a stop still counts as "just started" or "finished", in seconds
    private static final long START_MARGIN_SEC = 10;
    private static final long END_MARGIN_SEC = 30;

    /**
     * Stopped partway through the video: the details page offers to resume there.
     */
    public boolean shouldPromptResume() {
        return video != null && last_stop_at >= START_MARGIN_SEC && !shouldPromptPlayNext();
    }

    /**
     * Watched to within END_MARGIN_SEC of the end: the details page offers the next episode.
     */
    public boolean shouldPromptPlayNext() {
        return video != null && video.getDuration() > 0 && last_stop_at >= video.getDuration() - END_MARGIN_SEC;
    }

    @Override
    public String toString() {
        return "History{video=" + video + ", last_stop_at=" + last_stop_at + ", last_watch_on=" + last_watch_on + '}';
    }
}
