/*
 * Fetches the Android TV version info and applies its video config to the shared NowCheckoutConfig
 * instance before returning it.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.VersionResp;
import com.qualevel.solrebex.util.NowCheckoutConfig;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class VersionRequest extends RetrofitSpiceRequest<VersionResp, ViuTVAPIInterface> {

    public VersionRequest() {
        super(VersionResp.class, ViuTVAPIInterface.class);
    }

    @Override
    public VersionResp loadDataFromNetwork() throws Exception {

        VersionResp resp =getService().retrieveVersion();
        // Applied inside the load, before the response is returned, so the config is already set
        // when the request completes.
        NowCheckoutConfig.instance.config(resp.getVideoConfig());
        return resp;
    }


}
