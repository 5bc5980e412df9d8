// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.configuration;

public class CaptionsConfig {
    private int backgroundOpacity;
    private String edgeStyle;
    private int fontSize;

    public static class Builder {
        private final CaptionsConfig config = new CaptionsConfig();

        public Builder backgroundOpacity(int opacity) {
            config.backgroundOpacity = opacity;
            return this;
        }

        public Builder edgeStyle(String edgeStyle) {
            config.edgeStyle = edgeStyle;
            return this;
        }

        public Builder fontSize(int fontSize) {
            config.fontSize = fontSize;
            return this;
        }

        public CaptionsConfig build() {
            return config;
        }
    }
}
