/*
 * Video metadata with a thumbnail; comments and productSubtitle lack @Expose, so Expose-only Gson
 * skips them.
 */
package com.qualevel.solrebex.model.solrebex.epgwidget;

import com.google.gson.annotations.Expose;

public class VideoMeta {

    @Expose
    public String tagline;

    public String comments;

    @Expose
    public PhotoThumbnail photoThumbnail;

    @Expose
    public String title;
    @Expose
    public long duration;
    public String productSubtitle;
}
