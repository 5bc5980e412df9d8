/*
 * Exchanges a refresh token for a new token response by posting a form-encoded body to the OAuth
 * token endpoint.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.RefreshTokenResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class RefreshTokenRequest extends RetrofitSpiceRequest<RefreshTokenResp, ViuTVAPIInterface> {

    String refreshToken;
    String grantType;
    String clientId;
    String clientSecret;




    /**
     * All four arguments are strings, so their order matters. They are passed on as refresh token,
     * grant type, client id and client secret, in that order.
     */
    public RefreshTokenRequest(String refreshToken,String grantType,String clientId,String clientSecret) {
        super(RefreshTokenResp.class, ViuTVAPIInterface.class);
        this.refreshToken = refreshToken;
        this.clientSecret = clientSecret;
        this.clientId = clientId;
        this.grantType =grantType;

    }



    @Override
    public RefreshTokenResp loadDataFromNetwork() throws Exception {
        // The values go out as form fields, not JSON, because the interface method is
        // @FormUrlEncoded.
        return getService().refreshToken(refreshToken,grantType,clientId,clientSecret);
    }
}
