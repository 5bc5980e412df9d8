/*
 * Holds one entry returned by a list search. It covers programme-like data (episode count, fresh
 * episode, dirty flag) and episode-like data (video id, duration, air dates, episode number). Most
 * string getters substitute the literal "Null" for a missing value, but the object getters for
 * fresh_episode and programme can return null. The fields have no setters in this class.
 */
package com.qualevel.solrebex.model.solrebex.search.list;

import com.qualevel.solrebex.model.solrebex.program.Fresh;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.util.Util;

public class Result {
    String _id;
    String slug;
    String image;
    String title;
    String name;
    Fresh fresh_episode;
    boolean isDirty;
    int episodeCount;
    String videoid;
    long duration;
    long onAirDate;
    long offAirDate;
    int episodeNo;
    Programme programme;

    @Override
    public String toString() {
        // The fresh_episode field is printed under the label latest_episode, and title is not
        // printed.
        return "Result{" +
                "_id='" + _id + '\'' +
                ", slug='" + slug + '\'' +
                ", image='" + image + '\'' +
                ", name='" + name + '\'' +
                ", latest_episode=" + fresh_episode +
                ", isDirty=" + isDirty +
                ", episodeCount=" + episodeCount +
                ", videoid='" + videoid + '\'' +
                ", duration=" + duration +
                ", onAirDate=" + onAirDate +
                ", offAirDate=" + offAirDate +
                ", episodeNo=" + episodeNo +
                ", programme=" + programme +
                '}';
    }

    public String get_id() {
        return null == _id ? "Null" : _id;
    }

    /**
     * The stored duration goes through Util.getTimeInMills on each call instead of being returned
     * as stored.
     */
    public long getDuration() {
        return Util.getTimeInMills(duration);
    }

    public int getEpisodeNo() {
        return episodeNo;
    }

    public String getImage() {
        return null == image ? "Null" : image;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    /**
     * Can return null; unlike the string getters, it has no placeholder.
     */
    public Fresh getFresh_episode() {
        return fresh_episode;
    }

    public String getName() {
        return null == name ? "Null" : name;
    }

    public long getOffAirDate() {
        return offAirDate;
    }

    public long getOnAirDate() {
        return onAirDate;
    }

    public Programme getProgramme() {
        return programme;
    }

    public String getSlug() {
        return null == slug ? "Null" : slug;
    }

    public String getVideoid() {
        return null == videoid ? "Null" : videoid;
    }
}
