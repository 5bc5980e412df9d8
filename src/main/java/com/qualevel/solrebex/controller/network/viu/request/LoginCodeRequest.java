/*
 * Requests a TV sign-in code for this device. The device id from Util.getDeviceId goes into the
 * path, and a timestamp in seconds, taken at construction, goes into the query.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import android.content.Context;
import android.util.Log;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.LoginCodeResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class LoginCodeRequest extends RetrofitSpiceRequest<LoginCodeResp, ViuTVAPIInterface> {

    String lang;
    String currentTimeStamp;
    /**
     * Kept so that the device id can be looked up when the request runs rather than at
     * construction.
     */
    Context context;

    public LoginCodeRequest(Context context, String lang) {
        super(LoginCodeResp.class, ViuTVAPIInterface.class);
        this.context = context;
        this.lang = lang;
        currentTimeStamp=String.valueOf(System.currentTimeMillis() /1000);
    }

    @Override
    public LoginCodeResp loadDataFromNetwork() throws Exception {
        // Logs the device id at info level before making the call.
        Log.i("LoginCodeRequest",Util.getDeviceId(context));
        return getService().retrieveLoginCode(Util.getDeviceId(context),currentTimeStamp);
    }
}
