/*
 * Holds playback metrics for an analytics event: video duration, seconds viewed, offset, interval
 * and the player state. The constructor sets all five fields at once, and they stay public so they
 * can be read or changed later.
 */
package com.qualevel.solrebex.model.custom;

public class AWSEventsMetrics{
    public static enum VideoState{
        Play,
        Pause,
        Stop,
        Buffer
    }

    public int video_duration;
    public int video_seconds_viewed;
    public int offset;
    public int interval;
    public VideoState status;

    public AWSEventsMetrics(int video_duration, int video_seconds_viewed, int offset, int interval, VideoState status){
        this.video_duration =video_duration;
        this.video_seconds_viewed = video_seconds_viewed;
        this.offset = offset;
        this.interval = interval;
        this.status = status;
    }
}
