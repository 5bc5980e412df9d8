/*
 * Fetches a single article by its slug. The constructor stores the slug, and RoboSpice later runs
 * loadDataFromNetwork on its worker thread, which passes the slug to the Retrofit service's
 * retrieveArticle call and returns the parsed response.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.ArticleResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ArticleRequest extends RetrofitSpiceRequest<ArticleResp, SolreBexAPIInterface> {

    String articleSlug;

    public ArticleRequest(String articleSlug, String lang) {
        super(ArticleResp.class, SolreBexAPIInterface.class);
        this.articleSlug = articleSlug;
    }

    @Override
    public ArticleResp loadDataFromNetwork() throws Exception {
        ArticleResp response = getService().retrieveArticle(articleSlug);
        return response;
    }
}
