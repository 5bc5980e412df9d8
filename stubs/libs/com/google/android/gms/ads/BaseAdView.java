// Stand-in for Google Mobile Ads (play-services-ads, which no registry here serves): what AdView and PublisherAdView share.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad view that loads nothing: each load reports "no fill" (code 3) to the listener on the main
 * looper. The view measures itself to its first ad size in dp (an XML "adSize" attribute, "BANNER"
 * or "WxH", sets one too).
 */
public abstract class BaseAdView extends ViewGroup {
    static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize[] adSizes;
    private String adUnitId;
    private AdListener adListener;

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("adSize".equals(name) && AdSize.parse(attrs.getAttributeValue(i)) != null) {
                adSizes = new AdSize[]{AdSize.parse(attrs.getAttributeValue(i))};
            } else if ("adUnitId".equals(name)) {
                adUnitId = attrs.getAttributeValue(i);
            }
        }
    }

    protected void setSizes(AdSize... sizes) {
        adSizes = sizes;
        requestLayout();
    }

    protected void setUnitId(String unitId) {
        adUnitId = unitId;
    }

    /** The first size set, or null. */
    public AdSize getAdSize() {
        return adSizes == null || adSizes.length == 0 ? null : adSizes[0];
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Drops a pending load and the listener. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }

    /** Posts the failure, so a listener set right after loading still hears it. */
    protected void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("Ads", "Ad failed to load (" + adUnitId + "): " + ERROR_CODE_NO_FILL + " No fill");
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill"));
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AdSize size = getAdSize();
        int w = size == null ? 0 : size.getWidthInPixels(getContext());
        int h = size == null ? 0 : size.getHeightInPixels(getContext());
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
