/*
 * Renames the user through the API interface as a RoboSpice request and returns
 * UpdateUserNameResp. The new name and the constructor's timestamp are sent together, with a nonce
 * keyed by that timestamp and the user id.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.UpdateUserNameResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpdateUserNameRequest extends RetrofitSpiceRequest<UpdateUserNameResp, SolreBexAPIInterface> {
    String new_name;

    String userId;

    String currentTimeStamp;

    public UpdateUserNameRequest(String new_name, String userId) {
        super(UpdateUserNameResp.class, SolreBexAPIInterface.class);
        this.new_name = new_name;

        this.userId = userId;
        // Seconds since the epoch as a decimal string. Because it is captured at construction, a
        // request built long before it runs still carries the older time.
        currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    public UpdateUserNameResp loadDataFromNetwork() throws Exception {
        // The nonce's middle argument is empty here; only the timestamp and the user id vary it.
        UpdateUserNameResp response = getService().updateUserName(new_name, currentTimeStamp,
                Util.getNonce(currentTimeStamp, "", userId));
        return response;
    }
}
