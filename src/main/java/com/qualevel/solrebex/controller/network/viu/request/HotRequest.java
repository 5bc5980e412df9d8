/*
 * Fetches the hot listing with a parameterless Retrofit call. RoboSpice runs loadDataFromNetwork
 * off the main thread and hands the parsed HotResp, or any thrown exception, to the caller's
 * listener.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.HotResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class HotRequest extends RetrofitSpiceRequest<HotResp, SolreBexAPIInterface> {

    public HotRequest() {
        super(HotResp.class, SolreBexAPIInterface.class);
    }

    @Override
    public HotResp loadDataFromNetwork() throws Exception {
        HotResp response = getService().retrieveHot();
        return response;
    }
}
