/*
 * Deletes a booking identified by an EPG id or slug. The call sends a timestamp and a nonce built
 * from that timestamp, the id and the user id.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.DeleteBookingResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class DeleteBookingRequest extends RetrofitSpiceRequest<DeleteBookingResp, SolreBexAPIInterface> {

    String epg_id_or_slug;
    String currentTimeStamp;
    String userId;

    public DeleteBookingRequest(String epg_id_or_slug, String userId) {
        super(DeleteBookingResp.class, SolreBexAPIInterface.class);
        this.epg_id_or_slug = epg_id_or_slug;
        // Seconds since the epoch, taken when the request is built rather than when it is sent;
        // for example, 12345678 ms becomes "12345".
        currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        this.userId = userId;
    }

    @Override
    public DeleteBookingResp loadDataFromNetwork() throws Exception {
        // The same stored timestamp is sent as a parameter and also fed into the nonce, so the two
        // agree.
        DeleteBookingResp response = getService().deleteBooking(epg_id_or_slug, currentTimeStamp, Util.getNonce(currentTimeStamp, epg_id_or_slug, userId));
        return response;
    }
}
