// Stand-in for Google Mobile Ads (play-services-ads, which no registry here serves): the DFP ad view; it loads nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.Correlator;

public class PublisherAdView extends BaseAdView {
    public PublisherAdView(Context context) {
        super(context, null);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        setSizes(adSizes);
    }

    public void setAdUnitId(String adUnitId) {
        setUnitId(adUnitId);
    }

    public void setCorrelator(Correlator correlator) {
    }

    /** Reports "no fill" to the listener. */
    public void loadAd(PublisherAdRequest request) {
        load();
    }
}
