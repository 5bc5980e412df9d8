/*
 * Thumbnail file record; only url, size and path carry @Expose, so filename and mimetype drop out
 * under Expose-only Gson.
 */
package com.qualevel.solrebex.model.solrebex.epgwidget;

import com.google.gson.annotations.Expose;

public class PhotoThumbnail {
    public String filename;
    @Expose
    public String url;
    @Expose
    public long size;
    @Expose
    public String path;
    public String mimetype;
}
