// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.drm.MediaDrmCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a playlist entry's file, duration, captions, ad schedule and DRM callback, set through the
 * nested Builder; a null caption or ad list is stored as an empty list.
 */
public class PlaylistItem {
    private String file;
    private int duration;
    private List<Caption> captions = new ArrayList<>();
    private List<AdBreak> adSchedule = new ArrayList<>();
    private MediaDrmCallback mediaDrmCallback;

    public String getFile() {
        return file;
    }

    /** In seconds; 0 when not known. */
    public int getDuration() {
        return duration;
    }

    public List<Caption> getCaptions() {
        return captions;
    }

    public void setCaptions(List<Caption> captions) {
        this.captions = captions != null ? captions : new ArrayList<Caption>();
    }

    public List<AdBreak> getAdSchedule() {
        return adSchedule;
    }

    public MediaDrmCallback getMediaDrmCallback() {
        return mediaDrmCallback;
    }

    public static class Builder {
        private final PlaylistItem item = new PlaylistItem();

        public Builder file(String file) {
            item.file = file;
            return this;
        }

        public Builder duration(int seconds) {
            item.duration = seconds;
            return this;
        }

        public Builder mediaDrmCallback(MediaDrmCallback callback) {
            item.mediaDrmCallback = callback;
            return this;
        }

        public Builder adSchedule(List<AdBreak> schedule) {
            item.adSchedule = schedule != null ? schedule : new ArrayList<AdBreak>();
            return this;
        }

        public PlaylistItem build() {
            return item;
        }
    }
}
