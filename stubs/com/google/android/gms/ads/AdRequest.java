// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest), an ad service not served by any
// registry: a request that only keeps the child-directed flag it was built with.
package com.google.android.gms.ads;

public final class AdRequest {

    private final boolean childDirected;

    private AdRequest(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public static final class Builder {

        private boolean childDirected;

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(childDirected);
        }
    }
}
