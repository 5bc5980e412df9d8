/*
 * Records playback progress for a video. The constructor packs the two positions into a LastWatch
 * body and fixes the signing timestamp in seconds. loadDataFromNetwork then sends the body through
 * upsertWatch with a nonce and a Bearer header.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.LastWatch;
import com.qualevel.solrebex.model.solrebex.network.UpsertWatchResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpsertWatchRequest extends RetrofitSpiceRequest<UpsertWatchResp, ViuTVAPIInterface> {

    String video_id_or_slug;
    long last_watch_on;
    long last_stop_at;

    String currentTimeStamp;
    String access_token;
    LastWatch lastWatch;


    public UpsertWatchRequest(String video_id_or_slug, long last_watch_on, long last_stop_at, String access_token) {
        super(UpsertWatchResp.class, ViuTVAPIInterface.class);
        this.video_id_or_slug = video_id_or_slug;
        this.last_watch_on = last_watch_on;
        this.last_stop_at = last_stop_at;
        currentTimeStamp=String.valueOf(System.currentTimeMillis() /1000);
        this.access_token=access_token;
        // LastWatch takes the stop position first and the watch time second, the reverse of this
        // constructor's argument order.
        lastWatch=new LastWatch(last_stop_at,last_watch_on);
    }

    @Override
    public UpsertWatchResp loadDataFromNetwork() throws Exception {
        // The nonce covers the video id in place of a programme id, with the same timestamp and
        // token inputs as the chase requests.
        return getService().upsertWatch(video_id_or_slug,currentTimeStamp, Util.getNonce(currentTimeStamp,video_id_or_slug,access_token),"Bearer "+access_token,lastWatch);
    }
}
