/*
 * Forwards log output to Crashlytics, both as a Timber tree and through static helpers. The static
 * Throwable form reports the exception and also logs an ERROR line tagged with the exception's
 * simple class name.
 */
package io.solbetor.elfmail.utils;

import android.util.Log;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

public class CrashlyticsWrapper extends Timber.Tree {

    public static void log(Throwable throwable) {
        logException(throwable);
    }

    private static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);

        // These fallbacks apply only when throwable is null; otherwise its simple class name
        // becomes the tag and its message the text, which may itself be null.
        String className = "ERROR";
        String message = "AN UNKNOWN ERROR OCCURRED";

        if (throwable != null) {
            className = throwable.getClass().getSimpleName();
            message = throwable.getMessage();
        }

        log(Log.ERROR, className, message);
    }

    public static void log(String message) {
        Crashlytics.log(message);
    }

    public static void log(int priority, String tag, String message) {
        Crashlytics.log(priority, tag, message);
    }

    @Override
    protected void log(int priority, String tag, String message, @Nullable Throwable throwable) {
        // Every message is logged at whatever priority Timber passes.
        Crashlytics.log(priority, tag, message);
        if (throwable != null) {
            // Exceptions are reported only for ERROR and WARN. Lower priorities send the message
            // alone.
            if (priority == Log.ERROR) {
                Crashlytics.logException(throwable);
            } else if (priority == Log.WARN) {
                Crashlytics.logException(throwable);
            }
        }
    }
}
