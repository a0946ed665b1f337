/*
 * Static helpers that send named events to Firebase Analytics, which they reach by passing the
 * Context to ApplicationElfMail.getElfApplication. The constants fall into event names, bundle
 * parameter keys and parameter values. A caller picks an EVENT_ name and, for the four-argument
 * form, one PARAM_ key with a VALUE_ constant or free-form content. The class cannot be
 * instantiated.
 */
package io.solbetor.elfmail.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.solbetor.common.base.Preconditions;
import io.solbetor.elfmail.ApplicationElfMail;

@SuppressWarnings("WeakerAccess")
public final class Analytics {
    /**
     * Passed unchanged as the Firebase event name; all are upper case except
     * EVENT_SCHEDULED_MESSAGE.
     */
    public static final String EVENT_REGISTERED = "REGISTERED";
    public static final String EVENT_LOGGED_IN = "LOGGED_IN";
    public static final String EVENT_LOGOUT = "LOGOUT";
    public static final String EVENT_MUSIC_ON = "MUSIC_ON";
    public static final String EVENT_MUSIC_OFF = "MUSIC_OFF";
    public static final String EVENT_REGISTRATION_ERROR = "REGISTRATION_ERROR";
    public static final String EVENT_LOGIN_ERROR = "LOGIN_ERROR";
    public static final String EVENT_INVALID_PINCODE = "INVALID_PINCODE";
    public static final String EVENT_VALID_PINCODE = "VALID_PINCODE";
    public static final String EVENT_PURCHASE_ERROR = "PURCHASE_ERROR";
    public static final String EVENT_PURCHASE_COMPLETE = "PURCHASE_COMPLETE";
    public static final String EVENT_SEND_MESSAGE = "SEND_MESSAGE";
    public static final String EVENT_ADD_MESSAGE_TO_LIST = "ADD_MESSAGE_TO_LIST";
    public static final String EVENT_PLAY_ELF_VOICE = "PLAY_ELF_VOICE";
    public static final String EVENT_CHANGE_KID = "CHANGE_KID";
    public static final String EVENT_DISPLAY_OUT_OF_MESSAGES = "DISPLAY_OUT_OF_MESSAGES";
    public static final String EVENT_REDIRECT = "REDIRECT";
    public static final String EVENT_UPDATE_ELF = "UPDATE_ELF";
    public static final String EVENT_DELETE_ELF = "DELETE_ELF";
    public static final String EVENT_NAUGHTY_NICE_SET = "NAUGHTY_NICE_SET";
    public static final String EVENT_CLICKED = "CLICKED";
    public static final String EVENT_UNLOCK_CLICKED = "UNLOCK_CLICKED";
    public static final String EVENT_SCHEDULED_MESSAGE = "scheduled_message";


    /**
     * Keys for the single Bundle entry written by the four-argument logEvent. PARAM_SEND_MESSAGE
     * has the same text as EVENT_SEND_MESSAGE but fills a different slot: the bundle key, not the
     * event name.
     */
    public static final String PARAM_SEND_MESSAGE = "SEND_MESSAGE";
    public static final String PARAM_TO = "TO";
    public static final String PARAM_CHOOSE_ELF = "CHOOSE_ELF";
    public static final String PARAM_PURCHASE = "PURCHASE";

    /**
     * Candidate content strings for the PARAM_ keys. logEvent accepts any string, so these are
     * conventions, not a closed set.
     */
    public static final String VALUE_WELCOME = "WELCOME_ACTIVITY";
    public static final String VALUE_LOGIN = "LOGIN";
    public static final String VALUE_SIGNUP = "SIGNUP";
    public static final String VALUE_SKIP = "SKIP";
    public static final String VALUE_SOLBETOR = "SOLBETOR_WEBSITE_ACTIVITY";
    public static final String VALUE_CHAT = "CHAT_ACTIVITY";
    public static final String VALUE_SETTINGS = "SETTINGS_ACTIVITY";
    public static final String VALUE_TERMS = "TERMS_ACTIVITY";
    public static final String VALUE_ADULT_ZONE = "ADULT_ZONE_ACTIVITY";
    public static final String VALUE_KID = "KID_ZONE_ACTIVITY";
    public static final String VALUE_CHOOSE = "CHOOSE_ELF_ACTIVITY";
    public static final String VALUE_ADVENT_ZONE = "ADVENT_ZONE_ACTIVITY";
    public static final String VALUE_PURCHASE_ALL = "PURCHASE_ALL";
    public static final String VALUE_TO_CHILD = "TO_CHILD";
    public static final String VALUE_TO_ELF = "TO_ELF";


    /**
     * Throws even when reached by reflection, so the class stays a holder of static members only.
     */
    private Analytics() {
        throw new AssertionError("Initializing utility class");
    }

    /**
     * The event carries exactly one parameter. For example, logEvent(ctx, EVENT_SEND_MESSAGE,
     * PARAM_TO, VALUE_TO_ELF) sends event "SEND_MESSAGE" with a bundle holding TO -> TO_ELF. All
     * four arguments pass through Preconditions.checkNotNull before the Bundle is built.
     */
    public static void logEvent(@NonNull Context context, @NonNull String event, @NonNull String param, @NonNull String content) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(event, "event");
        Preconditions.checkNotNull(param, "context");
        Preconditions.checkNotNull(content, "content");
        Bundle bundle = new Bundle();
        bundle.putString(param, content);
        ApplicationElfMail.getElfApplication(context)
                .getFirebaseAnalytics()
                .logEvent(event, bundle);
    }

    /**
     * Same path with an empty Bundle, for events that carry no parameters.
     */
    public static void logEvent(@NonNull final Context context, @NonNull final String event) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(event, "event");
        ApplicationElfMail.getElfApplication(context)
                .getFirebaseAnalytics()
                .logEvent(event, new Bundle());
    }
}
