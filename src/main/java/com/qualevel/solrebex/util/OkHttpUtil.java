/*
 * Prepares a Retrofit RestAdapter builder on top of an OkHttp client. The client has 60-second
 * timeouts, logs request and response lines, and optionally has a token-refreshing authenticator.
 * Every request gets an Accept-Language header from the current app language. A POST without a
 * body is sent with an empty one. On a 401, TokenAuthenticator either reuses a token another
 * request already refreshed or calls the refresh API. It then stores the new pair and retries with
 * a replaced Authorization header.
 */
package com.qualevel.solrebex.util;

import android.content.Context;
import android.util.Log;

import com.qualevel.solrebex.controller.network.viu.APIManagerV2;
import com.qualevel.solrebex.model.solrebex.network.RefreshTokenResp;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.mime.TypedByteArray;

public class OkHttpUtil {
    /**
     * Mutates and returns the same builder it was given. useAuthenticator is a boxed Boolean, so
     * passing null throws on unboxing.
     */
    public static RestAdapter.Builder createRestAdapterBuilder(final Context context, RestAdapter.Builder builder, Boolean useAuthenticator) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // headers and bodies carry bearer and refresh tokens, so only request and response lines are logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);


        OkHttpClient okHttpClient = new OkHttpClient();

        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);

        okHttpClient.interceptors().add(logging);


        if (useAuthenticator) {
            okHttpClient.setAuthenticator(new TokenAuthenticator(context));
        }
        builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Evaluated per request, so a language change applies from the next call without
                // rebuilding the adapter.
                request.addHeader("Accept-Language", Util.getCurrentLanguage(context));
            }
        });
        builder.setClient(new OkClient(okHttpClient) {
            @Override
            public retrofit.client.Response execute(retrofit.client.Request request) throws IOException {
                // OkHttp refuses a POST without a body; the API's bodiless POSTs go out with an empty one.
                if (request.getBody() == null && "POST".equals(request.getMethod())) {
                    // The replacement keeps method, URL and headers and sends a body of zero bytes
                    // with a null MIME type.
                    request = new retrofit.client.Request(request.getMethod(), request.getUrl(), request.getHeaders(), new TypedByteArray(null, new byte[0]));
                }
                return super.execute(request);
            }
        });
        return builder;
    }

    /**
     * One instance per client built with useAuthenticator true. Its lock therefore serializes only
     * the 401s of that client.
     */
    private static class TokenAuthenticator implements Authenticator {

        private Context mContext;

        public TokenAuthenticator(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public Request authenticate(Proxy proxy, Response response) throws IOException {
            String credential = null;
            UserInfo userInfo = UserInfo.getInstance(mContext);
            final String mPrevToken = userInfo.getAccessToken();
            // With no stored access token (null or empty) there is nothing to refresh, so the 401
            // stands.
            if (mPrevToken == null || mPrevToken.equals("")) {
                return null;

            } else {
                Log.d("Marlow", "prepare refresh token");
                synchronized (this) {
                    // The token is read again inside the lock. A thread that waited while another
                    // refreshed then sees a value differing from mPrevToken, and it retries
                    // without a second refresh call.
                    final String mToken = userInfo.getAccessToken();

                    // Only requests that carried an Authorization header are retried; a 401 on an
                    // unauthenticated request is returned as is.
                    if (response.request().header("Authorization") != null) {
                        // another request already refreshed the token; retry with it
                        if (!mToken.equals(mPrevToken)) {
                            Log.d("Marlow", "token changed");
                            credential = "Bearer " + mToken;
                            return response.request().newBuilder().removeHeader("Authorization").addHeader("Authorization", credential).build();
                        }
                        Log.d("Marlow", "refresh token by api");
                        try {
                            // A synchronous call through the same API manager. Its own 401 could
                            // re-enter this authenticator, where the lock is already held by this
                            // thread.
                            RefreshTokenResp mRefreshResp = APIManagerV2.getInstance(mContext).getSolreBexService().refreshToken(
                                    userInfo.getRefreshToken(),
                                    "refresh_token",
                                    "YOUR_CLIENT_ID",
                                    "YOUR_CLIENT_SECRET");
                            // The new tokens are stored and committed before the retry, so waiting
                            // threads pick them up in the token-changed branch.
                            userInfo.setAccessToken(mRefreshResp.access_token);
                            userInfo.setRefreshToken(mRefreshResp.refresh_token);
                            userInfo.commit();


                        } catch (Exception e) {
                            Log.d("Marlow", "Test if refresh token fail: " + e.getMessage());
                            // A failed refresh logs the user out and rethrows. The original call
                            // then fails with that exception instead of a 401.
                            userInfo.logout(mContext);
                            throw e;
                        }
                        final String rToken = userInfo.getAccessToken();
                        Log.d("Marlow", "refresh token finished");
                        credential = "Bearer " + rToken;

                    } else {
                        return null;
                    }
                }
                // Removing before adding leaves exactly one Authorization header on the retried
                // request.
                return response.request().newBuilder().removeHeader("Authorization").addHeader("Authorization", credential).build();
            }
        }


        @Override
        public Request authenticateProxy(Proxy arg0, Response response) throws IOException {
            return null; // Null indicates no attempt to authenticate.
        }

    }
}
