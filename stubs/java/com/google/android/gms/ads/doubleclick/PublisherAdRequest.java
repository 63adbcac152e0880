// Stand-in for Google Mobile Ads' PublisherAdRequest (play-services-ads, not served here): built,
// never sent.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
