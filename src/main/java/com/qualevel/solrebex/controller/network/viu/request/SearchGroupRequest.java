/*
 * Runs a grouped search for keywords. The keywords given to the constructor are stored and passed
 * as the only argument to the Retrofit service's retrieveSearchGroup when RoboSpice executes the
 * request, which returns the parsed response.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.SearchGroupResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SearchGroupRequest extends RetrofitSpiceRequest<SearchGroupResp, SolreBexAPIInterface> {
    String mKeywords;

    public SearchGroupRequest(String keywords, String lang) {
        super(SearchGroupResp.class, SolreBexAPIInterface.class);
        mKeywords = keywords;
    }

    @Override
    public SearchGroupResp loadDataFromNetwork() throws Exception {
        SearchGroupResp response = getService().retrieveSearchGroup(mKeywords);
        return response;
    }
}
