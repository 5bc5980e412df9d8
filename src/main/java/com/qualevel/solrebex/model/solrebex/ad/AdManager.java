package com.qualevel.solrebex.model.solrebex.ad;

import com.qualevel.solrebex.model.solrebex.network.abs.AdResp;
import com.qualevel.solrebex.util.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

}
