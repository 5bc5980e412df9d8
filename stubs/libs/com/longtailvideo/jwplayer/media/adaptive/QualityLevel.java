// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.media.adaptive;

public class QualityLevel {
    private final String label;

    public QualityLevel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
