// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest), an ad service not served by any
// registry: an empty request, as no ad is loaded here.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
