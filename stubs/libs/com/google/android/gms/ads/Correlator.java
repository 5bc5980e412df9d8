// Stand-in for Google Mobile Ads (play-services-ads, which no registry here serves): the ad correlator, which holds nothing.
package com.google.android.gms.ads;

public final class Correlator {
    public Correlator() {
    }

    public void reset() {
    }
}
