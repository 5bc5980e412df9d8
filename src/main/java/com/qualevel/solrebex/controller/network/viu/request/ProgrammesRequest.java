/*
 * Loads the programme list with a parameterless Retrofit call when RoboSpice executes the request,
 * returning the parsed ProgrammesResp. The constructor only registers the result type and the
 * service interface.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.ProgrammesResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProgrammesRequest extends RetrofitSpiceRequest<ProgrammesResp, SolreBexAPIInterface> {
    public ProgrammesRequest(String lang) {
        super(ProgrammesResp.class, SolreBexAPIInterface.class);
    }

    @Override
    public ProgrammesResp loadDataFromNetwork() throws Exception {
        ProgrammesResp response = getService().retrieveProgrammes();
        return response;
    }
}
