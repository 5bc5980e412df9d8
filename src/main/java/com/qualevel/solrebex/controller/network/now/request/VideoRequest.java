/*
 * A RoboSpice request that asks for a video playback URL. The constructor builds the whole JSON
 * body once from its arguments, and loadDataFromNetwork posts it as UTF-8 to the getVodURL path
 * under the given link. It runs through the service's NowAPIInterface proxy.
 */
package com.qualevel.solrebex.controller.network.now.request;

import com.qualevel.solrebex.controller.network.now.NowAPIInterface;
import com.qualevel.solrebex.model.now.network.NormalVideoResp;
import com.qualevel.solrebex.util.Constants;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.nio.charset.Charset;

import retrofit.mime.TypedByteArray;

public class VideoRequest extends RetrofitSpiceRequest<NormalVideoResp, NowAPIInterface> {
    private static String TAG = "VideoRequest";

    String mLink;
    String mCallerReferenceNo;
    String mProductId;
    String mMode;
    String mPin;
    String mCookie;
    String mDeviceId;
    String mFormat;

    String body;


    public VideoRequest(String link, String callerReferenceNo, String productId, String mode, String pin, String cookie, String deviceId, String format) {
        // The reply is read as the plain HLS one (asset.hls.adaptive, responseCode): Gson needs a
        // class, and VideoResp is only the interface of the two reply forms.
        super(NormalVideoResp.class, NowAPIInterface.class);
        mLink = link;
        mCallerReferenceNo = callerReferenceNo;
        mProductId = productId;
        mMode = mode;
        mPin = pin;
        mCookie = cookie;
        mDeviceId = deviceId;
        mFormat = format;

        // The device type code depends only on whether Constants.isTablet is set at construction
        // time.
        String deviceType = Constants.isTablet? "4" : "3";

        // The body is fixed here: changing the fields after construction does not change what gets
        // sent. Each value is placed between quotes as a JSON string.
        body = "{\"callerReferenceNo\":\"" + mCallerReferenceNo + "\",\"productId\":\"" +
                mProductId + "\",\"mode\":\"" + mMode + "\",\"PIN\":\"" + mPin + "\",\"deviceType\":\"" +
                deviceType + "\",\"cookie\":\"" + mCookie
                + "\",\"deviceId\":\"" + mDeviceId + "\",\"format\":\"" + mFormat + "\"}";
    }

    @Override
    public NormalVideoResp loadDataFromNetwork() throws Exception {

        // Runs on the service's worker thread; the synchronous interface call blocks until the
        // reply is parsed or an exception ends the request.
        return getService().retrieveVideo(mLink,
                new TypedByteArray("application/json", body.getBytes(Charset.forName("UTF-8"))));
    }
}
