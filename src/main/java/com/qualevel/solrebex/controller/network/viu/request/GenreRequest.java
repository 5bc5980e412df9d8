/*
 * Loads one genre. The slug passed to the constructor is kept in mGenresId and given to the
 * Retrofit service's retrieveGenre call when RoboSpice executes the request, which returns the
 * parsed GenreResp.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.GenreResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GenreRequest extends RetrofitSpiceRequest<GenreResp, SolreBexAPIInterface> {
    String mGenresId;

    public GenreRequest(String genresSlug) {
        super(GenreResp.class, SolreBexAPIInterface.class);
        mGenresId = genresSlug;
    }

    @Override
    public GenreResp loadDataFromNetwork() throws Exception {
        GenreResp response = getService().retrieveGenre(mGenresId);
        return response;
    }
}
