/*
 * Collects viewing-tracking values for one video: identifying strings, a seek range, durations and
 * a numeric playback status. Callers fill it with the setters or the public fields directly, and
 * setStatus translates a PlayerState into a numeric code. toString prints every field and quotes
 * even the doubles, which makes it usable for logging.
 */
package com.qualevel.solrebex.model.tracker;

import com.longtailvideo.jwplayer.core.PlayerState;

public class VideoTracker {
    public String user;
    public String source;
    public String destination;
    public String genre_id;
    public String serie_id;
    public String video_id;
    public String episode_title;
    public String onair_datetime;
    public String video_type;
    public String from_position;
    public String seeked_position;
    /**
     * Duration, viewed seconds, offset and interval are stored exactly as given; no unit
     * conversion happens here.
     */
    public double video_duration;
    public double video_seconds_viewed;
    public double offset;
    public double interval;
    /**
     * Every numeric metric stays 0.0 until its setter runs; a status of 0.0 is also the playing
     * code, so a fresh tracker reads as playing.
     */
    public double status;

    /**
     * Sets both seek endpoints together, so a seek is recorded as one from/to pair rather than two
     * separate updates.
     */
    public void setSeekRange(String from_position, String seeked_position) {
        this.from_position = from_position;
        this.seeked_position = seeked_position;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setGenre_id(String genre_id) {
        this.genre_id = genre_id;
    }

    public void setSerie_id(String serie_id) {
        this.serie_id = serie_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setEpisode_title(String episode_title) {
        this.episode_title = episode_title;
    }

    public void setOnair_datetime(String onair_datetime) {
        this.onair_datetime = onair_datetime;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public void setVideo_duration(double video_duration) {
        this.video_duration = video_duration;
    }

    public void setVideo_seconds_viewed(double video_seconds_viewed) {
        this.video_seconds_viewed = video_seconds_viewed;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }

    /**
     * Example: PlayerState.PAUSED stores 1.0. IDLE is recorded as the stop code 2 and BUFFERING as
     * the seeking code 3; any other state matches no case and leaves the previous status
     * unchanged.
     */
    public void setStatus(PlayerState status) {
        //status	0=playing, 1=pause, 2=stop, 3=seeking
        switch (status) {
            case PLAYING:
                this.status = 0;
                break;
            case PAUSED:
                this.status = 1;
                break;
            case IDLE:
                this.status = 2;
                break;
            case BUFFERING:
                this.status = 3;
                break;
        }
    }

    /**
     * Doubles such as 12.5 print as '12.5' inside quotes, just like the string fields.
     */
    @Override
    public String toString() {
        return "VideoTracker{" +
                "user='" + user + '\'' +
                ", source='" + source + '\'' +
                ", destination='" + destination + '\'' +
                ", genre_id='" + genre_id + '\'' +
                ", serie_id='" + serie_id + '\'' +
                ", video_id='" + video_id + '\'' +
                ", episode_title='" + episode_title + '\'' +
                ", onair_datetime='" + onair_datetime + '\'' +
                ", video_type='" + video_type + '\'' +
                ", from_position='" + from_position + '\'' +
                ", seeked_position='" + seeked_position + '\'' +
                ", video_duration='" + video_duration + '\'' +
                ", video_seconds_viewed='" + video_seconds_viewed + '\'' +
                ", offset='" + offset + '\'' +
                ", interval='" + interval + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
