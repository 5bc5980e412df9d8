// Stand-in for Google Mobile Ads (play-services-ads, which no registry here serves): an ad slot size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Context context) {
        return toPixels(context, width);
    }

    public int getHeightInPixels(Context context) {
        return toPixels(context, height);
    }

    private static int toPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** "BANNER" or "WxH", as an XML adSize attribute gives it; null for anything else. */
    static AdSize parse(String value) {
        if (value == null) return null;
        if (value.equals("BANNER")) return BANNER;
        String[] s = value.split("x");
        try {
            return s.length == 2 ? new AdSize(Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim())) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
