package com.qualevel.solrebex.model.solrebex.ad;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.qualevel.solrebex.model.solrebex.network.abs.AdResp;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.view.DisableScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdManager {
    public static String getAdUrl(String adUnit, AdResp adSetting, String referer) {
        String videoUrl = Constants.getWebEndpoint()+referer;
        try {
            // UTF-8 is always available, so this catch should not run; if it did, the unencoded
            // URL would be used.
            videoUrl = URLEncoder.encode(videoUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The correlator is the time in whole seconds, e.g. 1234567890 ms becomes 1234567.
        String adURL = "https://pubads.g.doubleclick.net/gampad/ads?sz=" + adSetting.getSize() + "&iu=" + adUnit + adSetting.getCode() + "&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=" + videoUrl + "&description_url=" + videoUrl + "&correlator=" + System.currentTimeMillis() / 1000;
        if(adSetting.target != null){
            String targets = "";
            // Pairs are joined as k1=v1&k2=v2 in the map's iteration order, with no encoding yet.
            for (Map.Entry<String, String> entry : adSetting.target.entrySet()) {
                if(targets.isEmpty())
                    targets = entry.getKey() + "=" + entry.getValue();
                else
                    targets = targets + "&" + entry.getKey() + "=" + entry.getValue();
            }
            // An empty target map adds no cust_params at all.
            if(!targets.isEmpty()) {
                try {
                    // The joined string is encoded as a whole, so its '&' and '=' become one
                    // cust_params value.
                    targets = URLEncoder.encode(targets, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                adURL = adURL + "&cust_params=" + targets;
            }
        }
        return adURL;
    }

    /**
     * The same ad tag from the slot's parts, as the phone and tablet player passes them: unit
     * adId + code, size, targeting (may be null) and the page referer.
     */
    public static String getAdUrl(String adId, String size, String code, Map<String, String> target, String referer) {
        String videoUrl = Constants.getWebEndpoint() + referer;
        try {
            videoUrl = URLEncoder.encode(videoUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String adURL = "https://pubads.g.doubleclick.net/gampad/ads?sz=" + (size != null ? size : "") + "&iu=" + adId + (code != null ? code : "") + "&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=" + videoUrl + "&description_url=" + videoUrl + "&correlator=" + System.currentTimeMillis() / 1000;
        String targets = "";
        if (target != null) {
            for (Map.Entry<String, String> entry : target.entrySet()) {
                targets = (targets.isEmpty() ? "" : targets + "&") + entry.getKey() + "=" + entry.getValue();
            }
        }
        // As above: the joined pairs are one encoded cust_params value, and none adds nothing.
        if (!targets.isEmpty()) {
            try {
                targets = URLEncoder.encode(targets, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            adURL = adURL + "&cust_params=" + targets;
        }
        return adURL;
    }

    /**
     * A DFP banner view for an ad slot, already loading: unit adId + code, the slot's sizes
     * ("WxH", several joined by "," or "|"; 320x50 if none reads) and its targeting. Callers set
     * the listener afterwards and add the view once it has loaded.
     */
    public static PublisherAdView getAdView(String adId, AbsAd ad, Context context) {
        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdUnitId(adId + (ad != null ? ad.getCode() : ""));

        List<AdSize> sizes = new ArrayList<AdSize>();
        for (String s : (ad != null ? ad.getSize() : "").split("[,|]")) {
            String[] wh = s.trim().split("x");
            try {
                if (wh.length == 2)
                    sizes.add(new AdSize(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim())));
            } catch (NumberFormatException e) {
                // skipped: not a size
            }
        }
        if (sizes.isEmpty())
            sizes.add(AdSize.BANNER);
        adView.setAdSizes(sizes.toArray(new AdSize[sizes.size()]));

        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (ad != null && ad.target != null) {
            for (Map.Entry<String, String> entry : ad.target.entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }
        adView.loadAd(builder.build());
        return adView;
    }

    /**
     * Fits a loaded tablet bottom ad to the width of its scroll area: the ad goes into the
     * container (once) and is stretched by the width ratio, keeping its shape, as the phone
     * screens stretch theirs to the screen. The scroll area records that its ad is scaled, so a
     * second call for the same ad changes nothing.
     */
    public static void scaleTabletBottomAd(DisableScrollView dsv_ads, LinearLayout ll_ad_container, PublisherAdView adView, Context context) {
        if (adView.getParent() == null)
            ll_ad_container.addView(adView);
        if (dsv_ads.isAdAlreadyScaled)
            return;

        // Before the first layout the area has no width yet; the screen width stands in.
        int width = dsv_ads.getWidth() > 0 ? dsv_ads.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        float ratio = (float) width / adView.getAdSize().getWidthInPixels(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) (adView.getAdSize().getHeightInPixels(context) * ratio));
        adView.setLayoutParams(lp);
        adView.setScaleX(ratio);
        adView.setScaleY(ratio);
        dsv_ads.isAdAlreadyScaled = true;
    }
}
