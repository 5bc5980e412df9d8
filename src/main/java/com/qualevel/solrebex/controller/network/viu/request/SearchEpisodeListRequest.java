/*
 * Fetches a page of episode search results by type, offset and limit, all fixed at construction.
 * RoboSpice runs loadDataFromNetwork, which forwards them to the Retrofit service and either
 * returns its parsed response or throws.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.SearchEpisodeListResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SearchEpisodeListRequest extends RetrofitSpiceRequest<SearchEpisodeListResp, SolreBexAPIInterface> {
    String mType;
    int mSkip;
    int mLimit;

    public SearchEpisodeListRequest(String type, int skip, int limit) {
        super(SearchEpisodeListResp.class, SolreBexAPIInterface.class);
        mType = type;
        mSkip = skip;
        mLimit = limit;
    }

    @Override
    public SearchEpisodeListResp loadDataFromNetwork() throws Exception {
        SearchEpisodeListResp response = getService().retrieveEpisodeearchList(mType, mSkip, mLimit);
        return response;
    }
}
