/*
 * Fetches a page of articles. The skip offset and limit given at construction go straight to the
 * Retrofit service's retrieveArticles call when RoboSpice runs the request.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.ArticlesResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ArticlesRequest extends RetrofitSpiceRequest<ArticlesResp, SolreBexAPIInterface> {

    /**
     * Paging window kept for the call; for example, skip 20 with limit 10 asks for the third page
     * of ten.
     */
    int skip, limit;

    public ArticlesRequest(String lang, int skip, int limit) {
        super(ArticlesResp.class, SolreBexAPIInterface.class);
        this.skip = skip;
        this.limit = limit;
    }

    @Override
    public ArticlesResp loadDataFromNetwork() throws Exception {
        ArticlesResp response = getService().retrieveArticles( this.skip, this.limit);
        return response;
    }
}
