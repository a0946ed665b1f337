/*
 * Reads a string extra from the intent that started an activity. A missing extras bundle, a
 * missing key or a value that is not a String each give an empty string and a debug log line
 * instead of null.
 */
package io.solbetor.elfmail.utils;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.solbetor.common.base.Preconditions;

import timber.log.Timber;

public final class BundleUtil {

    private BundleUtil() {
        throw new AssertionError("Initializing utility class.");
    }

    @NonNull
    public static CharSequence getCharSequenceFromBundle(@NonNull Activity activity, @NonNull String stringKey) {
        Preconditions.checkNotNull(stringKey, "string key");

        final Bundle bundle = activity.getIntent().getExtras();

        if (bundle != null) {
            final String value = bundle.getString(stringKey);
            if (value != null) {
                return value;
            }
        }

        Timber.d("Failed to get %s from bundle", stringKey);
        return "";
    }
}
