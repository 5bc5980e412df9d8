/*
 * Removes a programme's chase with a signed deleteChase call. The timestamp is fixed at
 * construction, and that one value goes into both the path and the nonce, so a request that runs
 * later still sends a matching pair.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.DeleteChaseResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class DeleteChaseRequest extends RetrofitSpiceRequest<DeleteChaseResp, ViuTVAPIInterface> {

    String programme_id_or_slug;

    String currentTimeStamp;
    String access_token;


    public DeleteChaseRequest(String idOrSlug, String token) {
        super(DeleteChaseResp.class, ViuTVAPIInterface.class);
        this.programme_id_or_slug = idOrSlug;
        // Whole seconds since the epoch; for example, 1700000000123 ms becomes "1700000000".
        currentTimeStamp=String.valueOf(System.currentTimeMillis() /1000);
        access_token=token;
    }

    @Override
    public DeleteChaseResp loadDataFromNetwork() throws Exception {
        // The bare token feeds the nonce, and the header gets the same token with "Bearer " in
        // front.
        return getService().deleteChase(programme_id_or_slug,currentTimeStamp, Util.getNonce(currentTimeStamp,programme_id_or_slug,access_token),"Bearer "+access_token);
    }
}
