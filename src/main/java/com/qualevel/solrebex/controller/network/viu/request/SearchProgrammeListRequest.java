/*
 * Fetches a page of programme search results. The type, skip offset and limit are captured at
 * construction and forwarded in that order to retrieveProgrammeSearchList when RoboSpice runs the
 * request on its worker thread.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.SearchProgrammeListResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SearchProgrammeListRequest extends RetrofitSpiceRequest<SearchProgrammeListResp, SolreBexAPIInterface> {
    String mType;
    /**
     * Offset and page size; skip 40 with limit 20 returns the third page.
     */
    int mSkip;
    int mLimit;

    public SearchProgrammeListRequest(String type, int skip, int limit) {
        super(SearchProgrammeListResp.class, SolreBexAPIInterface.class);
        mType = type;
        mSkip = skip;
        mLimit = limit;
    }

    @Override
    public SearchProgrammeListResp loadDataFromNetwork() throws Exception {
        SearchProgrammeListResp response = getService().retrieveProgrammeSearchList(mType, mSkip, mLimit);
        return response;
    }
}
