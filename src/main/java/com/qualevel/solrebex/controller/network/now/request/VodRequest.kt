/*
 * Sends one POST request for a VOD product's stream and hands back the parsed answer through an rx
 * Single. The enableDrm flag selects both the JSON body and whether the response is parsed as
 * DRMVideoResp or NormalVideoResp, and the body is sent to vodUrl. The request is built when
 * request() is called, but the blocking call runs only when the Single is subscribed.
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

class VodRequest(val context: Context, val productId: String) {
    val client = OkHttpClient()

    fun request(): Single<VideoResp> {
        val mediaType = MediaType.parse("application/json; charset=utf-8")

        val jsonString =
            "{\"callerReferenceNo\":\"${Util.getCallReferenceNumber()}\",\"productId\":\"$productId\",\"mode\":\"prod\",\"deviceType\":\"b\",\"deviceId\":\"${Util.getSession(context)}\",\"format\":\"HLS\"}"


        // This body is used when DRM is enabled; unlike jsonString, it sends contentId and
        // contentType, uses a tablet deviceType and has no format field.
        val video =
            "{\"callerReferenceNo\":\"${Util.getCallReferenceNumber()}\",\"productId\":\"$productId\",\"contentId\":\"$productId\",\"mode\":\"prod\",\"contentType\":\"Vod\",\"deviceType\":\"ANDROID_TABLET\",\"deviceId\":\"${Util.getSession(
                context
            )}\"}"

        val body = RequestBody.create(mediaType, if (NowCheckoutConfig.instance.enableDrm) video else jsonString)


        val request = Request.Builder()
            .url(NowCheckoutConfig.instance.vodUrl)
            .post(body)
            .build()

        // Success needs both a 200 status and a non-empty streamUrl(); a non-200 status becomes an
        // error whose message is the raw response body.
        return Single.create<VideoResp> { subscriber ->
            val response = client.newCall(request).execute()
            if (response.code() == 200) {
                val gson = Gson()
                // enableDrm is read again at subscription time, so changing it between request()
                // and subscribe can parse the response with the other type.
                val videoResp =  if(NowCheckoutConfig.instance.enableDrm) gson.fromJson(response?.body()?.string(),
                    DRMVideoResp::class.java) else gson.fromJson(response?.body()?.string(), NormalVideoResp::class.java)
                if (videoResp.streamUrl() == "")
                    subscriber.onError(Throwable("Request Video Fail"))
                else
                subscriber.onSuccess(videoResp)
            } else {
                //Fail
                subscriber.onError(Throwable(response.body()?.string()))
            }
        }
    }
}
