// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds), an ad service not served by any
// registry: there is no ad server here, so initializing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
        throw new AssertionError("Initializing utility class.");
    }

    public static void initialize(Context context, String applicationId) {
    }
}
