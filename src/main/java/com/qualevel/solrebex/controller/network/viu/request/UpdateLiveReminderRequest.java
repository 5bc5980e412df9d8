/*
 * Switches the user's live reminder setting on or off. The constructor records the flag, the user
 * id and the time in seconds. loadDataFromNetwork sends the flag as 1 or 0 with that timestamp and
 * a nonce.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.UpdateLiveReminderResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpdateLiveReminderRequest extends RetrofitSpiceRequest<UpdateLiveReminderResp, SolreBexAPIInterface> {

    boolean is_on;
    String currentTimeStamp;
    String userId;

    public UpdateLiveReminderRequest(boolean is_on, String userId) {
        super(UpdateLiveReminderResp.class, SolreBexAPIInterface.class);
        this.is_on = is_on;
        currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        this.userId = userId;
    }

    @Override
    public UpdateLiveReminderResp loadDataFromNetwork() throws Exception {
        // The nonce is built from the same timestamp sent alongside it, an empty string where
        // other requests pass an id, and the user id.
        UpdateLiveReminderResp response = getService().updateLiveReminder((is_on ? 1 : 0), currentTimeStamp, Util.getNonce(currentTimeStamp, "", userId));
        return response;
    }

}
