package io.solbetor.elfmail.utils;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Timber tree that forwards every log line to Crashlytics.
 */
public class CrashlyticsWrapper extends Timber.Tree {

    public static void log(Throwable throwable) {
        logException(throwable);
    }

    private static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);

        String className = "ERROR";
        String message = "AN UNKNOWN ERROR OCCURRED";

        if (throwable != null) {
            className = throwable.getClass().getSimpleName();
            message = throwable.getMessage();
        }

        // 6 is android.util.Log.ERROR.
        log(6, className, message);
    }

    public static void log(String message) {
        Crashlytics.log(message);
    }

    public static void log(int priority, String className, String message) {
        Crashlytics.log(priority, className, message);
    }

    @Override
    protected void log(int priority, String className, String message, @Nullable Throwable throwable) {
        Crashlytics.log(priority, className, message);
        if (throwable != null) {
            // Exceptions are reported only for ERROR (6) and WARN (5). Lower priorities send the
            // message alone.
            if (priority == 6) {
                Crashlytics.logException(throwable);
            } else if (priority == 5) {
                Crashlytics.logException(throwable);
            }
        }
    }
}
