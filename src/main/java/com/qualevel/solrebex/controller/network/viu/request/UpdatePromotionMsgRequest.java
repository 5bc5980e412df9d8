/*
 * Turns promotion messages on or off through the API interface as a RoboSpice request and returns
 * UpdatePromotionMsgResp. The constructor records the time, and loadDataFromNetwork sends that
 * time with a nonce derived from it.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.UpdatePromotionMsgResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpdatePromotionMsgRequest extends RetrofitSpiceRequest<UpdatePromotionMsgResp, SolreBexAPIInterface> {

    boolean is_on;
    String currentTimeStamp;
    String userId;

    public UpdatePromotionMsgRequest(boolean is_on, String userId) {
        super(UpdatePromotionMsgResp.class, SolreBexAPIInterface.class);
        this.is_on = is_on;

        // Whole seconds since the epoch, so 1700000000123 ms becomes "1700000000". It is fixed
        // here, so executing this object again repeats the same value.
        this.currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        this.userId = userId;
    }

    @Override
    public UpdatePromotionMsgResp loadDataFromNetwork() throws Exception {
        // The flag is sent as an integer: true sends 1 and false sends 0.
        int on = is_on ? 1 : 0;
        UpdatePromotionMsgResp response = getService().updatePromotMsg(on, currentTimeStamp,
                Util.getNonce(currentTimeStamp, "", userId));
        return response;
    }

}
