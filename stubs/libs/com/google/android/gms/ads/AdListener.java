// Stand-in for Google Mobile Ads (play-services-ads, which no registry here serves): the listener of an ad view.
package com.google.android.gms.ads;

/** Both failure forms of the SDK eras; the view calls the LoadAdError one, which by default hands the code to the int one. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
