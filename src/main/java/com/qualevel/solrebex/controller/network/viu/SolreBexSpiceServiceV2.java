/*
 * Runs a RoboSpice service that carries out Retrofit requests against ViuTVAPIInterface and parses
 * their JSON with Gson. The rest adapter starts from the parent's builder and is passed through
 * OkHttpUtil. It points at the endpoint plus the path taken from Constants.
 */
package com.qualevel.solrebex.controller.network.viu;

import android.content.Context;

import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.OkHttpUtil;
import com.octo.android.robospice.networkstate.DefaultNetworkStateChecker;
import com.octo.android.robospice.networkstate.NetworkStateChecker;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class SolreBexSpiceServiceV2 extends RetrofitGsonSpiceService{

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the interface so that requests which name ViuTVAPIInterface as their service
        // get a proxy for it.
        addRetrofitInterface(ViuTVAPIInterface.class);
    }



    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        return OkHttpUtil.createRestAdapterBuilder(this, super.createRestAdapterBuilder(), true);
    }

    @Override
    protected String getServerUrl() {
        return Constants.getAPIEndpoints()+Constants.getAPIPath();
    }

    @Override
    protected NetworkStateChecker getNetworkStateChecker() {
        // Reports the network as available on every check, so requests are always attempted and
        // fail only when the HTTP call itself fails.
        return new DefaultNetworkStateChecker() {
            @Override
            public boolean isNetworkAvailable(Context context) {
                return true;
            }
        };
    }

    @Override
    public int getThreadCount() {
        // Lets at most two requests run at the same time.
        return 2;
    }
}
