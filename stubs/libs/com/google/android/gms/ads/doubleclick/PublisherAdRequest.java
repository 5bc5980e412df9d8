// Stand-in for Google Mobile Ads (play-services-ads, which no registry here serves): a DFP ad request, with nothing in it.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static final class Builder {
        /** Targeting is dropped: nothing is requested. */
        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
