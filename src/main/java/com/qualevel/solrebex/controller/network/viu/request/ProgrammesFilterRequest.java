/*
 * Fetches the filter catalogue from /programmes/filters. The request takes no arguments, so every
 * instance asks for the same data.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.ProgrammesFiltersResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProgrammesFilterRequest extends RetrofitSpiceRequest<ProgrammesFiltersResp, ViuTVAPIInterface> {

    public ProgrammesFilterRequest() {
        super(ProgrammesFiltersResp.class, ViuTVAPIInterface.class);
    }



    @Override
    public ProgrammesFiltersResp loadDataFromNetwork() throws Exception {
        // A blocking call, made on the spice service's worker thread.
        return getService().retrieveProgrammesFilters();
    }


}
