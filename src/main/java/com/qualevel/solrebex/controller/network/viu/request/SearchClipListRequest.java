/*
 * Fetches a page of clip search results. The constructor keeps the type, offset and page size, and
 * loadDataFromNetwork forwards them unchanged to retrieveClipSearchList and returns the parsed
 * response.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.SearchClipListResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SearchClipListRequest extends RetrofitSpiceRequest<SearchClipListResp, SolreBexAPIInterface> {
    String mType;
    /**
     * For example, skip 10 with limit 10 asks for the second page of ten.
     */
    int mSkip;
    int mLimit;

    public SearchClipListRequest(String type, int skip, int limit) {
        super(SearchClipListResp.class, SolreBexAPIInterface.class);
        mType = type;
        mSkip = skip;
        mLimit = limit;
    }

    @Override
    public SearchClipListResp loadDataFromNetwork() throws Exception {
        SearchClipListResp response = getService().retrieveClipSearchList(mType, mSkip, mLimit);
        return response;
    }
}
