/*
 * Requests come in through the two execute methods. Each builds a URL and sends a body through one
 * post helper on a single shared OkHttp client. A null token is kept as an empty string, so the
 * key URL always carries a token parameter. An answer that is not successful becomes an
 * IOException thrown to the caller instead of returned bytes.
 */
package com.qualevel.solrebex.controller.page.player;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.longtailvideo.jwplayer.media.drm.MediaDrmCallback;
import com.qualevel.solrebex.util.NowCheckoutConfig;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Widevine licence requests of one stream. The key request goes to the checkout's Widevine
 * wrapper (NowCheckoutConfig.wrapperUrl) together with the stream's DRM token; provisioning goes
 * to the URL the platform gives. Both run on the player's DRM thread, so the calls block.
 */
public class DRMCallback implements MediaDrmCallback {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final String drmToken;
    private final OkHttpClient client = new OkHttpClient();

    public DRMCallback(String drmToken) {
        this.drmToken = drmToken == null ? "" : drmToken;
    }

    public String getDrmToken() {
        return drmToken;
    }

    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws IOException {
        // The request data is decoded as UTF-8 and appended as the signedRequest parameter; the
        // POST body itself is empty.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), "UTF-8");
        return post(url, new byte[0]);
    }

    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
        String wrapperUrl = NowCheckoutConfig.instance.getWrapperUrl();
        // The separator follows the wrapper URL: .../wv gets ?token=..., while .../wv?a=1 gets
        // &token=.... Encoding keeps characters such as & or = in the token from breaking the
        // query.
        String url = wrapperUrl + (wrapperUrl.contains("?") ? "&" : "?") + "token=" + URLEncoder.encode(drmToken, "UTF-8");
        return post(url, request.getData());
    }

    private byte[] post(String url, byte[] data) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(OCTET_STREAM, data))
                .build();
        // execute blocks the calling thread until the response arrives.
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException("DRM licence request failed: HTTP " + response.code());
        }
        // bytes() reads the whole body into memory.
        return response.body().bytes();
    }
}
