/*
 * Adds or updates a programme's chase through upsertChase. The path is signed with a timestamp
 * fixed at construction and a nonce that Util.getNonce computes from that timestamp, the id and
 * the token.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.UpsertChaseResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpsertChaseRequest extends RetrofitSpiceRequest<UpsertChaseResp, ViuTVAPIInterface> {

    String programme_id_or_slug;
    boolean notify_before_start;

    String currentTimeStamp;
    String access_token;


    public UpsertChaseRequest(String idOrSlug, String token, boolean notify) {
        super(UpsertChaseResp.class, ViuTVAPIInterface.class);
        this.programme_id_or_slug = idOrSlug;
        this.notify_before_start = notify;
        // Computed once, so a retry that runs loadDataFromNetwork again reuses the same timestamp
        // and nonce inputs.
        currentTimeStamp=String.valueOf(System.currentTimeMillis() /1000);
        access_token=token;

    }

    @Override
    public UpsertChaseResp loadDataFromNetwork() throws Exception {
        // The bare token feeds the nonce, while the header sends it with "Bearer " in front.
        return getService().upsertChase(programme_id_or_slug,currentTimeStamp, Util.getNonce(currentTimeStamp,programme_id_or_slug,access_token),"Bearer "+access_token);
    }
}
