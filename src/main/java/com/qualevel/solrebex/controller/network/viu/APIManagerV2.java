package com.qualevel.solrebex.controller.network.viu;

import android.content.Context;

import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.OkHttpUtil;

import retrofit.RestAdapter;

/**
 * Holds one Retrofit client for the SolreBex API, built on the same base URL and OkHttp setup as the
 * spice service.
 */
public class APIManagerV2 {

    private static APIManagerV2 sInstance;
    private final ViuTVAPIInterface mSolreBexApiService;

    protected APIManagerV2(Context context) {

        RestAdapter.Builder solreBexBuilder = new RestAdapter.Builder().setEndpoint(Constants.getAPIEndpoints()+Constants.getAPIPath());
        solreBexBuilder = OkHttpUtil.createRestAdapterBuilder(context, solreBexBuilder, true);

        mSolreBexApiService = solreBexBuilder
                .build()
                .create(ViuTVAPIInterface.class);

    }



    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static APIManagerV2 getInstance(Context context){
        if(sInstance == null)
            sInstance = new APIManagerV2(context);

        return sInstance;
    }

    public ViuTVAPIInterface getSolreBexService(){
        return mSolreBexApiService;
    }

}
