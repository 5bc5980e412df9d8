/*
 * Runs a keyword search, with the query text placed in the /search path segment.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.SearchResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SearchRequest extends RetrofitSpiceRequest<SearchResp, ViuTVAPIInterface> {

    /**
     * Passed through as given, with no trimming or checks before Retrofit encodes it into the
     * path.
     */
    private String mQuery;

    public SearchRequest(String query) {
        super(SearchResp.class, ViuTVAPIInterface.class);
        this.mQuery=query;
    }

    @Override
    public SearchResp loadDataFromNetwork() throws Exception {
        return getService().retrieveSearch(mQuery);
    }
}
