/*
 * Loads the slates for one channel. The channel slug stored by the constructor is passed to the
 * Retrofit service's retrieveSlates call when RoboSpice executes the request, and the parsed
 * SlatesResp is returned.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.SlatesResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SlatesRequest extends RetrofitSpiceRequest<SlatesResp, SolreBexAPIInterface> {
    String mChannelSlug;

    public SlatesRequest(String channelSlug) {
        super(SlatesResp.class, SolreBexAPIInterface.class);
        mChannelSlug = channelSlug;
    }

    @Override
    public SlatesResp loadDataFromNetwork() throws Exception {
        SlatesResp response = getService().retrieveSlates(mChannelSlug);
        return response;
    }
}
