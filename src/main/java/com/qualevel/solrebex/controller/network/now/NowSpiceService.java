/*
 * A RoboSpice service that runs the video-URL requests declared in NowAPIInterface. It uses Gson
 * and an OkHttp client with 60-second timeouts, basic logging and no cookie storage.
 */
package com.qualevel.solrebex.controller.network.now;

import com.qualevel.solrebex.util.Constants;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class NowSpiceService extends RetrofitGsonSpiceService {

    @Override
    public void onCreate() {
        super.onCreate();
        // The interface has to be registered before requests typed on NowAPIInterface can get it
        // from getService().
        addRetrofitInterface(NowAPIInterface.class);
    }

    @Override
    protected String getServerUrl() {
        return Constants.getVideoAPIEndpoint();
    }

    @Override
    public int getThreadCount()	{
        // At most two requests from this service run at the same time.
        return 2;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Request bodies carry PIN and session cookie, so only request/response lines are logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient();


        CookieManager cm = new CookieManager();
        // Cookies from responses are never kept, so no cookie carries over between calls; the
        // session cookie travels in the JSON body instead.
        cm.setCookiePolicy(CookiePolicy.ACCEPT_NONE);

        client.setCookieHandler(cm);
        client.setReadTimeout(60, TimeUnit.SECONDS);
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.interceptors().add(loggingInterceptor);

        // Keeps the base builder's settings and replaces only its HTTP client with the configured
        // OkHttp one.
        return super.createRestAdapterBuilder().setClient(new OkClient(client));
    }
}
