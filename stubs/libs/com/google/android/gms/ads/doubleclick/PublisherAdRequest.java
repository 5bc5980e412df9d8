// Stand-in for Google Mobile Ads (play-services-ads, which no registry here serves): a DFP ad request, with nothing in it.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
