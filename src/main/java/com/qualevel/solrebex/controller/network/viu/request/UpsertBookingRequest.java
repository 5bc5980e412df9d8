/*
 * Creates or updates a booking for one programme, given by id or slug, as a RoboSpice request and
 * returns UpsertBookingResp. A timestamp set at construction and a nonce are sent with the id or
 * slug.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.UpsertBookingResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpsertBookingRequest extends RetrofitSpiceRequest<UpsertBookingResp, SolreBexAPIInterface> {
    String epg_id_or_slug;
    String currentTimeStamp;
    String userId;

    public UpsertBookingRequest(String epg_id_or_slug, String userId) {
        super(UpsertBookingResp.class, SolreBexAPIInterface.class);
        this.epg_id_or_slug = epg_id_or_slug;

        currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        this.userId = userId;
    }

    @Override
    public UpsertBookingResp loadDataFromNetwork() throws Exception {
        UpsertBookingResp response = getService().upsertBooking(epg_id_or_slug, currentTimeStamp,
                Util.getNonce(currentTimeStamp, epg_id_or_slug, userId));
        return response;
    }
}
