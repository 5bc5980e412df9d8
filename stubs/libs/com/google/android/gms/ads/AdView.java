// Stand-in for Google Mobile Ads (play-services-ads, which no registry here serves): the banner view; it loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reports "no fill" to the listener. */
    public void loadAd(AdRequest request) {
        load();
    }
}
