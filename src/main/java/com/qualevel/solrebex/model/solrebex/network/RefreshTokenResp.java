/*
 * Response from a token refresh, carrying the new access token, its type and the refresh token.
 */
package com.qualevel.solrebex.model.solrebex.network;

public class RefreshTokenResp {

    /** New token */
    public String access_token;

    /** Token type */
    public String token_type;

    /** Refresh token */
    public String refresh_token;

    /**
     * Includes all three token values verbatim in the returned string.
     */
    @Override
    public String toString() {
        return "RefreshTokenResp{" +
                "access_token='" + access_token + '\'' +
                ", token_type='" + token_type + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                '}';
    }
}
