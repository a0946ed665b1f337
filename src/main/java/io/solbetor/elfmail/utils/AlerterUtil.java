/*
 * Shows a banner over an activity with the Alerter library in four styles: success, error, info
 * and progress. Each string-resource overload resolves its text through the activity and then
 * takes the same path as the String form, and every call ends in createAlerter.
 */
package io.solbetor.elfmail.utils;

import android.app.Activity;

import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.tapadoo.alerter.Alerter;

import io.solbetor.elfmail.R;

@SuppressWarnings("WeakerAccess")
public final class AlerterUtil {

    private AlerterUtil() {
        throw new AssertionError("Initializing utility class.");
    }

    public static void showSuccess(Activity activity, @StringRes int msg) {
        showSuccess(activity, activity.getString(msg));
    }

    public static void showSuccess(Activity activity, String msg) {
        createAlerter(activity, msg, AlertType.SUCCESS);
    }

    /**
     * Unlike the other kinds, progress has only a resource-id form.
     */
    public static void showProgress(Activity activity, @StringRes int msg) {
        createAlerter(activity, activity.getString(msg), AlertType.PROGRESS);
    }

    public static void showError(Activity activity, @StringRes int msg) {
        showError(activity, activity.getString(msg));
    }

    public static void showError(Activity activity, String msg) {
        createAlerter(activity, msg, AlertType.ERROR);
    }

    public static void showInfo(Activity activity, @StringRes int msg) {
        showInfo(activity, activity.getString(msg));
    }

    public static void showInfo(Activity activity, String msg) {
        createAlerter(activity, msg, AlertType.INFO);
    }

    /**
     * Sets the icon and background colour for the type, or for PROGRESS a progress indicator with
     * its own colours in place of an icon. It then applies the nunito_bold font and the text and
     * shows the banner.
     */
    private static void createAlerter(Activity activity, String msg, AlertType type) {
        Alerter alerter = Alerter.create(activity);

        switch (type) {
            case SUCCESS:
                alerter.setIcon(R.drawable.ic_check_white_24dp);
                alerter.setBackgroundColorRes(R.color.colorPrimaryDark);
                break;
            case ERROR:
                alerter.setIcon(R.drawable.ic_error_white_24dp);
                alerter.setBackgroundColorRes(R.color.colorPrimary);
                break;
            case INFO:
                alerter.setIcon(R.drawable.ic_info_outline_white_24dp);
                alerter.setBackgroundColorRes(R.color.colorPrimaryDark);
                break;
            case PROGRESS:
                alerter.enableProgress(true);
                alerter.setBackgroundColorRes(R.color.shamrock_green);
                alerter.setProgressColorRes(R.color.colorAccent);
                break;
            default:
                // Unreachable while every AlertType constant has a case; a constant added without
                // a case would land here.
                throw new AssertionError("Invalid argument. Please use ERROR, SUCCESS or INFO");
        }

        alerter.setTextTypeface(ResourcesCompat.getFont(activity, R.font.nunito_bold))
                .setText(msg)
                .show();
    }

    /**
     * Private, so the show methods are the only way to choose a style.
     */
    private enum AlertType {
        SUCCESS, ERROR, INFO, PROGRESS
    }
}
