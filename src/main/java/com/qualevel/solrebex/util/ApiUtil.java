package com.qualevel.solrebex.util;

import android.content.Context;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;

import retrofit.RestAdapter;

/**
 * Direct API calls, outside the request managers of a screen (the home-screen widget and its
 * booking service): a client of SolreBexAPIInterface on the same host and HTTP setup.
 */
public class ApiUtil {

    /**
     * A new client on each call; its synchronous methods block, its Callback ones answer on the
     * main thread.
     */
    public static SolreBexAPIInterface createSolreBexApi(Context context) {
        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                .setEndpoint(Constants.getAPIEndpoints() + Constants.getAPIPath());
        // these calls are signed with the user id and nonce, not a bearer token
        return OkHttpUtil.createRestAdapterBuilder(context, restAdapterBuilder, false)
                .build()
                .create(SolreBexAPIInterface.class);
    }
}
