/*
 * Sends one POST request for a live channel's stream and hands back the parsed answer through an
 * rx Single. request() picks one of two JSON bodies and one response type based on
 * NowCheckoutConfig.instance.enableDrm, and sends the body to liveUrl. The HTTP call runs only
 * when the Single is subscribed, and it blocks the subscribing thread.
 */
package com.qualevel.solrebex.controller.network.now.request

import android.content.Context
import com.google.gson.Gson
import com.qualevel.solrebex.model.now.network.DRMVideoResp
import com.qualevel.solrebex.model.now.network.NormalVideoResp
import com.qualevel.solrebex.model.now.network.VideoResp
import com.qualevel.solrebex.util.NowCheckoutConfig
import com.qualevel.solrebex.util.Util
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import rx.Single

class LiveRequest(val context : Context, val channelNo: String) {

    val client = OkHttpClient()

    /**
     * Builds the body and the Request as soon as request() is called, so subscribing to the same
     * Single again resends the same caller reference number.
     */
    fun request(): Single<VideoResp> {
        val mediaType = MediaType.parse("application/json; charset=utf-8")

        val jsonString =
            "{\"callerReferenceNo\":\"${Util.getCallReferenceNumber()}\",\"channelno\":\"$channelNo\",\"mode\":\"prod\",\"deviceType\":\"b\",\"deviceId\":\"${Util.getSession(context)}\",\"format\":\"HLS\"}"

        // This body is used when DRM is enabled; unlike jsonString, it adds contentId and
        // contentType and uses a different deviceType.
        val live =
            "{\"callerReferenceNo\":\"${Util.getCallReferenceNumber()}\",\"channelno\":\"$channelNo\",\"contentId\":\"$channelNo\",\"contentType\":\"Channel\",\"mode\":\"prod\",\"deviceType\":\"ANDROID_PHONE\",\"deviceId\":\"${Util.getSession(
                context
            )}\",\"format\":\"HLS\"}"


        val body = RequestBody.create(mediaType, if (NowCheckoutConfig.instance.enableDrm) live else jsonString)

        val request = Request.Builder()
            .url(NowCheckoutConfig.instance.liveUrl)
            .post(body)
            .build()


        // A 200 status counts as success only if the parsed response has a non-empty streamUrl();
        // any other status is reported as an error whose message is the response body text.
        return Single.create { subscriber ->
            val response = client.newCall(request).execute()
            if (response.code() == 200) {
                val gson = Gson()
                // The flag is read again here, so the body sent and the type parsed agree only if
                // enableDrm does not change between request() and subscription.
                val videoResp =  if(NowCheckoutConfig.instance.enableDrm) gson.fromJson(response?.body()?.string(),
                    DRMVideoResp::class.java) else gson.fromJson(response?.body()?.string(), NormalVideoResp::class.java)
                if (videoResp.streamUrl() == "")
                    subscriber.onError(Throwable("Request Live Fail"))
                else
                subscriber.onSuccess(videoResp)
            } else {
                //Fail
                subscriber.onError(Throwable(response.body()?.string()))
            }
        }

    }
}
