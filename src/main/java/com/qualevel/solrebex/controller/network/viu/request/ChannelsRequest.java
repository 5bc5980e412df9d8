/*
 * Loads the full channel list with no parameters. RoboSpice calls loadDataFromNetwork, which asks
 * the Retrofit service for the list and returns the parsed response; any exception it throws
 * becomes a request failure.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.ChannelsResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ChannelsRequest extends RetrofitSpiceRequest<ChannelsResp, SolreBexAPIInterface> {
    public ChannelsRequest() {
        super(ChannelsResp.class, SolreBexAPIInterface.class);
    }

    @Override
    public ChannelsResp loadDataFromNetwork() throws Exception {
        ChannelsResp response = getService().retrieveChannels();
        return response;
    }
}
