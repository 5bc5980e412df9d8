/*
 * Removes the link between this device and a user. The constructor captures the device id and a
 * timestamp in seconds. loadDataFromNetwork builds the device slug and sends it with the timestamp
 * and a nonce.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import android.content.Context;
import android.os.Build;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.RemoveDeviceAssociationResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class RemoveDeviceAssociationRequest extends RetrofitSpiceRequest<RemoveDeviceAssociationResp, SolreBexAPIInterface> {

    String deviceid;
    String currentTimeStamp;
    String userId;
    String device_slug;

    public RemoveDeviceAssociationRequest(Context context, String userId) {
        super(RemoveDeviceAssociationResp.class, SolreBexAPIInterface.class);
        deviceid = Util.getDeviceId(context);
        currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        this.userId = userId;
    }

    @Override
    public RemoveDeviceAssociationResp loadDataFromNetwork() throws Exception {
        // The slug is built the same way as in the register and map requests, "android-" + brand +
        // "_" + device id, so the same device yields the same slug; the nonce is computed from
        // this slug.
        this.device_slug = "android-" + Build.BRAND + "_" + this.deviceid;
        RemoveDeviceAssociationResp response = getService().removeDevice(this.device_slug, currentTimeStamp, Util.getNonce(currentTimeStamp, this.device_slug, userId));
        return response;
    }
}
