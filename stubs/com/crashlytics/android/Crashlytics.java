// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a crash-reporting service not served
// by any registry: each call writes its line or exception to android.util.Log instead of a server.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
        throw new AssertionError("Initializing utility class.");
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(message));
    }
}
