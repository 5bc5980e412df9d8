/*
 * Maps this device to a user. The constructor reads the device id and records the time in seconds.
 * loadDataFromNetwork builds the device slug, then sends it with the timestamp and a nonce
 * computed from the timestamp, slug and user id.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import android.content.Context;
import android.os.Build;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.UpdateMapDeviceResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpdateMapDeviceRequest extends RetrofitSpiceRequest<UpdateMapDeviceResp, SolreBexAPIInterface> {

    String deviceid;
    String currentTimeStamp;
    String userId;
    String device_slug;

    public UpdateMapDeviceRequest(Context context, String userId) {
        super(UpdateMapDeviceResp.class, SolreBexAPIInterface.class);
        deviceid = Util.getDeviceId(context);
        currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        this.userId = userId;
    }

    @Override
    public UpdateMapDeviceResp loadDataFromNetwork() throws Exception {
        // The slug format is "android-" + brand + "_" + device id, matching the register and
        // remove requests; brand "Acme" with id "abc" gives "android-Acme_abc".
        this.device_slug = "android-" + Build.BRAND + "_" + this.deviceid;
        UpdateMapDeviceResp response = getService().updateMapDevice(this.device_slug, currentTimeStamp, Util.getNonce(currentTimeStamp, this.device_slug, userId));
        return response;
    }
}
