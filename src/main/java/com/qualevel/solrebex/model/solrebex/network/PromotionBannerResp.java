/*
 * Response with promotion banner and event lists; Gson's SerializedName maps banners from the JSON
 * key "banners".
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.google.gson.annotations.SerializedName;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;

import java.util.List;

public class PromotionBannerResp {
    @SerializedName("banners")
    public List<PromotionBanner> banners;

    public List<PromotionBanner> events;

    /**
     * Returns the first event, or null when the list is null or empty.
     */
    public PromotionBanner getEvent() {
        return (events != null && events.size() > 0) ? events.get(0) : null;
    }

    @Override
    public String toString() {
        return "PromotionBannerResp{" +
                "banners=" + banners +
                "events=" + events +
                '}';
    }
}
