/*
 * Checks the device's TV sign-in status by posting to the signin endpoint with the device id in
 * the path.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import android.content.Context;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.LoginValidationResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class LoginValidationRequest extends RetrofitSpiceRequest<LoginValidationResp, ViuTVAPIInterface> {

    Context context;
    String lang;

    public LoginValidationRequest(Context context, String lang) {
        super(LoginValidationResp.class, ViuTVAPIInterface.class);
        this.context=context;
        this.lang=lang;
    }


    @Override
    public LoginValidationResp loadDataFromNetwork() throws Exception {
        // The device id is read from the stored context at run time. No timestamp, nonce or token
        // is sent.
        return getService().retrieveLoginValidationStatus(Util.getDeviceId(context));
    }
}
