/*
 * Loads one channel by id. The constructor stores the id, and loadDataFromNetwork, run by
 * RoboSpice off the main thread, passes it to the Retrofit service and returns the parsed
 * ChannelResp.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.ChannelResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ChannelRequest extends RetrofitSpiceRequest<ChannelResp, SolreBexAPIInterface> {
    String mId;

    public ChannelRequest(String id) {
        super(ChannelResp.class, SolreBexAPIInterface.class);
        mId = id;
    }

    @Override
    public ChannelResp loadDataFromNetwork() throws Exception {
        ChannelResp response = getService().retrieveChannel(mId);
        return response;
    }
}
