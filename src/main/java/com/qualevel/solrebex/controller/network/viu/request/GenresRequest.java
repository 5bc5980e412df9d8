/*
 * Loads the list of genres with no arguments. RoboSpice supplies the Retrofit service and runs
 * loadDataFromNetwork in the background, then delivers the returned GenresResp or the thrown
 * exception to its listener.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.GenresResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GenresRequest extends RetrofitSpiceRequest<GenresResp, SolreBexAPIInterface> {

    public GenresRequest(){
        super(GenresResp.class, SolreBexAPIInterface.class);
    }

    @Override
    public GenresResp loadDataFromNetwork() throws Exception {
        GenresResp response = getService().retrieveGenres();
        return response;
    }
}
