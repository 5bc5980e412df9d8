/*
 * Turns a user's EDM setting on or off. The flag is sent as 1 or 0, along with a timestamp
 * captured at construction and a nonce computed from that timestamp, an empty string and the user
 * id.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.UpdateEdmResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpdateEdmRequest extends RetrofitSpiceRequest<UpdateEdmResp, SolreBexAPIInterface> {

    boolean is_on;
    String currentTimeStamp;
    String userId;

    public UpdateEdmRequest(boolean is_on, String userId) {
        super(UpdateEdmResp.class, SolreBexAPIInterface.class);
        this.is_on = is_on;
        currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        this.userId = userId;
    }

    @Override
    public UpdateEdmResp loadDataFromNetwork() throws Exception {
        // The boolean is sent as an int: true gives 1 and false gives 0.
        UpdateEdmResp response = getService().updateEdm((is_on ? 1 : 0), currentTimeStamp, Util.getNonce(currentTimeStamp, "", userId));
        return response;
    }

}
