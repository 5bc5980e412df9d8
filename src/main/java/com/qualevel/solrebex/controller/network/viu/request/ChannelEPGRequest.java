/*
 * Loads the programme guide for one channel. The id stored at construction is handed to the
 * Retrofit service's retrieveChannelEPG call when RoboSpice runs the request, and the parsed
 * response is returned unchanged.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.ChannelEPGResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ChannelEPGRequest extends RetrofitSpiceRequest<ChannelEPGResp, SolreBexAPIInterface> {
    String mId;

    public ChannelEPGRequest(String id, String lang) {
        super(ChannelEPGResp.class, SolreBexAPIInterface.class);
        mId = id;
    }

    @Override
    public ChannelEPGResp loadDataFromNetwork() throws Exception {
        ChannelEPGResp response = getService().retrieveChannelEPG(mId);
        return response;
    }
}
