// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.media.ads;

public class Ad {
    private final AdSource source;
    private final String tag;

    public Ad(AdSource source, String tag) {
        this.source = source;
        this.tag = tag;
    }

    public AdSource getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }
}
