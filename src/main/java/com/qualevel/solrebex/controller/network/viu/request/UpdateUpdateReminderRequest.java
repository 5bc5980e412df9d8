/*
 * Turns the update reminder setting on or off as a RoboSpice request and returns
 * UpdateUpdateReminderResp. Its shape matches the promotion message request: a seconds timestamp
 * taken in the constructor and a nonce computed at send time.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.UpdateUpdateReminderResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpdateUpdateReminderRequest extends RetrofitSpiceRequest<UpdateUpdateReminderResp, SolreBexAPIInterface> {

    boolean is_on;
    String currentTimeStamp;
    String userId;

    public UpdateUpdateReminderRequest(boolean is_on, String userId) {
        super(UpdateUpdateReminderResp.class, SolreBexAPIInterface.class);
        this.is_on = is_on;

        // Integer division drops the milliseconds, e.g. 1700000000999 ms becomes "1700000000". The
        // value is stored once per object rather than read again at send time.
        this.currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        this.userId = userId;
    }

    @Override
    public UpdateUpdateReminderResp loadDataFromNetwork() throws Exception {
        // The server call takes 1 or 0 rather than a boolean.
        int on = is_on ? 1 : 0;
        UpdateUpdateReminderResp response = getService().updateUpdateReminder(on, currentTimeStamp,
                Util.getNonce(currentTimeStamp, "", userId));
        return response;
    }

}
