// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.ads.ImaAdvertising;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/** autostart: a loaded playlist starts playing without a play() call. */
public class PlayerConfig {
    private boolean autostart;
    private boolean controls = true;
    private List<PlaylistItem> playlist;
    private CaptionsConfig captionsConfig = new CaptionsConfig.Builder().build();
    private int captionsBackgroundOpacity;
    private String captionsEdgeStyle;
    private ImaAdvertising advertising;

    public boolean getAutostart() {
        return autostart;
    }

    public void setAutostart(boolean autostart) {
        this.autostart = autostart;
    }

    public void setControls(boolean controls) {
        this.controls = controls;
    }

    public void setCaptionsBackgroundOpacity(int opacity) {
        this.captionsBackgroundOpacity = opacity;
    }

    public void setCaptionsEdgeStyle(String edgeStyle) {
        this.captionsEdgeStyle = edgeStyle;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public ImaAdvertising getAdvertising() {
        return advertising;
    }

    public static class Builder {
        private final PlayerConfig config = new PlayerConfig();

        public Builder autostart(boolean autostart) {
            config.autostart = autostart;
            return this;
        }

        public Builder controls(boolean controls) {
            config.controls = controls;
            return this;
        }

        public Builder playlist(List<PlaylistItem> playlist) {
            config.playlist = playlist;
            return this;
        }

        public Builder captionsConfig(CaptionsConfig captionsConfig) {
            config.captionsConfig = captionsConfig;
            return this;
        }

        public Builder advertising(ImaAdvertising advertising) {
            config.advertising = advertising;
            return this;
        }

        public PlayerConfig build() {
            return config;
        }
    }
}
