/*
 * Fetches one page of article search results for a type. The type, skip offset and limit are
 * stored at construction and passed in that order to the Retrofit service when RoboSpice runs the
 * request.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.SearchArticleListResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SearchArticleListRequest extends RetrofitSpiceRequest<SearchArticleListResp, SolreBexAPIInterface> {
    String mType;
    /**
     * Skip is the number of results to pass over; skip 0 with limit 20 asks for the first twenty.
     */
    int mSkip;
    int mLimit;

    public SearchArticleListRequest(String type, int skip, int limit) {
        super(SearchArticleListResp.class, SolreBexAPIInterface.class);
        mType = type;
        mSkip = skip;
        mLimit = limit;
    }

    @Override
    public SearchArticleListResp loadDataFromNetwork() throws Exception {
        SearchArticleListResp response = getService().retrieveArticleSearchList(mType, mSkip, mLimit);
        return response;
    }
}
