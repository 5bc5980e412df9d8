/*
 * One EPG widget schedule entry: start and end longs, titles, slug, episode number, programme and
 * video metadata.
 */
package com.qualevel.solrebex.model.solrebex.epgwidget;

import com.google.gson.annotations.Expose;
import com.qualevel.solrebex.model.solrebex.program.Programme;

public class EPGWidgetItem {

    @Expose
    public long start;
    @Expose
    public long end;
    @Expose
    public String video;
    @Expose
    public String episode_title;
    @Expose
    public String program_title;
    @Expose
    public String slug;
    @Expose
    public int episodeNo;

    @Expose
    public Programme programme;

    @Expose
    public VideoMeta videoMeta;

    public String startTime;
    public String endTime;
    public String date;

    public String epgroup;

    public String pMediaId;
}
