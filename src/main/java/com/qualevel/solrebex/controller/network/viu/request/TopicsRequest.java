/*
 * Fetches the topic list with a parameterless Retrofit call and returns the parsed result
 * directly. RoboSpice runs it in the background and delivers the result or the exception to the
 * listener.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.TopicsResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TopicsRequest extends RetrofitSpiceRequest<TopicsResp, SolreBexAPIInterface> {

    public TopicsRequest() {
        super(TopicsResp.class, SolreBexAPIInterface.class);
    }

    @Override
    public TopicsResp loadDataFromNetwork() throws Exception {
        return getService().topics();
    }
}
