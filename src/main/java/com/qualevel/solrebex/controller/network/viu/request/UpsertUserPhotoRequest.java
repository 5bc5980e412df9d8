/*
 * Uploads a user photo, wrapped as a Retrofit TypedFile, through the API interface as a RoboSpice
 * request and returns UpsertUserPhotoResp. The time is captured on construction and sent, with a
 * nonce built from it and the user id, when the upload runs.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.UpsertUserPhotoResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import retrofit.mime.TypedFile;

public class UpsertUserPhotoRequest extends RetrofitSpiceRequest<UpsertUserPhotoResp, SolreBexAPIInterface> {

    TypedFile typedFile;
    String userId;

    String currentTimeStamp;

    public UpsertUserPhotoRequest(TypedFile typedFile, String userId) {
        super(UpsertUserPhotoResp.class, SolreBexAPIInterface.class);
        this.typedFile = typedFile;
        this.userId = userId;

        this.currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    public UpsertUserPhotoResp loadDataFromNetwork() throws Exception {
        // The description argument is always the literal "Desc". The nonce's middle argument is
        // empty, as in the other profile updates.
        UpsertUserPhotoResp response = getService().upsertUserPhoto(typedFile, "Desc", currentTimeStamp,
                Util.getNonce(currentTimeStamp, "", userId));
        return response;
    }

}
