/*
 * Registers this device with the backend. The constructor gathers the device id, SDK level, model,
 * brand, push token, session and stored user id. loadDataFromNetwork sends them together with a
 * device slug and the fixed platform value "android".
 */
package com.qualevel.solrebex.controller.network.viu.request;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.RegisterDeviceResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class RegisterDeviceRequest extends RetrofitSpiceRequest<RegisterDeviceResp, SolreBexAPIInterface> {

    private static String TAG = "RegisterDeviceRequest";
    String deviceid;
    String osVersion;
    String model;
    String brand;
    String push_token;
    String nowtv_session;
    String userid;
    String device_slug;

    User user;

    public RegisterDeviceRequest(Context context, String push_token) {
        super(RegisterDeviceResp.class, SolreBexAPIInterface.class);
        deviceid = Util.getDeviceId(context);
        // SDK level as text; for example, API 23 gives "23".
        osVersion = "" + Build.VERSION.SDK_INT;
        model = Build.MODEL;
        brand = Build.BRAND;
        this.push_token = push_token;
        nowtv_session = Util.getSession(context);
        user = new User(context);
        // The user id is read from the local User record at construction, so a login that finishes
        // afterwards does not change this request.
        this.userid = user.userId;
        Log.v("tester", "userid: " + this.userid);
    }

    @Override
    public RegisterDeviceResp loadDataFromNetwork() throws Exception {
        // The slug is "android-" plus brand, underscore and device id; brand "Acme" with id "abc"
        // gives "android-Acme_abc".
        this.device_slug = "android-" + Build.BRAND + "_" + this.deviceid;
        RegisterDeviceResp response = getService().registerDevice(this.device_slug, deviceid, "android", osVersion, model, brand, push_token, nowtv_session, userid);
        return response;
    }
}
