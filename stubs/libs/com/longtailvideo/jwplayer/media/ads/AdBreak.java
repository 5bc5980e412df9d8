// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.media.ads;

/** offset: "pre", "post", a percentage of the duration ("33%") or a time in seconds ("600", "00:10:00"). */
public class AdBreak {
    private String offset;
    private Ad ad;

    public AdBreak() {
    }

    public AdBreak(String offset, AdSource source, String tag) {
        this.offset = offset;
        this.ad = new Ad(source, tag);
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }
}
