/*
 * Logs a user in and, on success, stores the response in the local User record. The constructor
 * injects members through RoboGuice and captures a timestamp in seconds. loadDataFromNetwork then
 * signs the call with a nonce built from that timestamp, an empty string and the user id.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import android.content.Context;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.LoginResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import roboguice.RoboGuice;

public class LoginRequest extends RetrofitSpiceRequest<LoginResp, SolreBexAPIInterface> {

    private static String TAG = "LoginRequest";
    Context context;
    String userId;
    String currentTimeStamp;
    String nonce;
    User user;

    public LoginRequest(Context context, String userId) {
        super(LoginResp.class, SolreBexAPIInterface.class);
        RoboGuice.getInjector(context).injectMembersWithoutViews(this);
        this.userId = userId;
        this.context = context;
        currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        user = new User(context);
    }

    @Override
    public LoginResp loadDataFromNetwork() throws Exception {
        LoginResp response = getService().login(currentTimeStamp, Util.getNonce(currentTimeStamp, "" , this.userId));
        // A response is stored only when its result message is exactly "success". If the response,
        // result or msg is null, this line throws and RoboSpice reports the request as failed.
        if (response.result.msg.equals("success")) {
            user.setLoginResponse(this.context, response).commit();
        }
        return response;
    }
}
