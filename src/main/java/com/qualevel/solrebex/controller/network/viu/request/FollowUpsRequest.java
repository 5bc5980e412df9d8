/*
 * Fetches the follow-up list with the blocking retrieveFollowUps call.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.FollowUpsResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FollowUpsRequest extends RetrofitSpiceRequest<FollowUpsResp, ViuTVAPIInterface> {

    /**
     * Used as the whole Authorization value, so it must already include its scheme prefix.
     */
    String header;

    public FollowUpsRequest(String header) {
        super(FollowUpsResp.class, ViuTVAPIInterface.class);
        this.header = header;
    }

    @Override
    public FollowUpsResp loadDataFromNetwork() throws Exception {
        return getService().retrieveFollowUps(header);
    }
}
