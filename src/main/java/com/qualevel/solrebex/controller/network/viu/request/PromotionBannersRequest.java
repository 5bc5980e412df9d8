/*
 * Fetches promotion banners filtered by a type and a programme id. Both are stored at construction
 * and passed in that order to the Retrofit service's promotionBanner call when RoboSpice runs the
 * request, and the parsed response is returned unchanged.
 */
package com.qualevel.solrebex.controller.network.viu.request;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.network.PromotionBannerResp;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class PromotionBannersRequest extends RetrofitSpiceRequest<PromotionBannerResp, SolreBexAPIInterface> {
    String mType;
    String mProgrammeId;

    public PromotionBannersRequest(String type, String programmeId) {
        super(PromotionBannerResp.class, SolreBexAPIInterface.class);
        mType = type;
        mProgrammeId = programmeId;
    }

    @Override
    public PromotionBannerResp loadDataFromNetwork() throws Exception {
        PromotionBannerResp response = getService().promotionBanner(mType, mProgrammeId);
        return response;
    }
}
