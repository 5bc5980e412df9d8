/*
 * Sends a password change through the shared API interface as a RoboSpice request and returns the
 * parsed UpdatePwResp. The timestamp is taken once at construction and is sent, with a nonce built
 * from it, on every load.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.UpdatePwResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpdatePasswordRequest extends RetrofitSpiceRequest<UpdatePwResp, SolreBexAPIInterface> {

    String old_password;
    String password;
    String userId;
    String currentTimeStamp;

    public UpdatePasswordRequest(String old_password, String password, String userId) {
        super(UpdatePwResp.class, SolreBexAPIInterface.class);
        this.old_password = old_password;
        this.password = password;
        this.userId = userId;

        currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    public UpdatePwResp loadDataFromNetwork() throws Exception {
        // The new password goes in both the second and third arguments. The nonce combines the
        // stored timestamp, an empty middle argument and the user id.
        UpdatePwResp response = getService().updatePw(old_password, password, password, currentTimeStamp,
                Util.getNonce(currentTimeStamp, "", userId));
        return response;
    }


}
