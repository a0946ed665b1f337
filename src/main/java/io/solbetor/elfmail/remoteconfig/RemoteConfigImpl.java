package io.solbetor.elfmail.remoteconfig;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.solbetor.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Scheduler;

import timber.log.Timber;

/**
 * Reads values from Firebase Remote Config, fetched and activated on each call.
 */
public class RemoteConfigImpl implements RemoteConfig {

    private static final String FREE_VOICE_MESSAGES_KEY = "number_of_free_messages";

    /**
     * Used when the server holds no value; the same as R.integer.number_of_free_messages.
     */
    private static final long DEFAULT_FREE_VOICE_MESSAGES = 3L;

    @NonNull
    private final Scheduler mIoScheduler;

    public RemoteConfigImpl(@NonNull Scheduler ioScheduler) {
        mIoScheduler = Preconditions.checkNotNull(ioScheduler, "ioScheduler");
    }

    /**
     * Emits the count once the fetch finishes, or null when the fetch fails.
     */
    @Override
    public Observable<Long> fetchFreeVoiceMessages() {
        return Observable.<Long>create(subscriber -> {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            final Map<String, Object> defaults = new HashMap<>();
            defaults.put(FREE_VOICE_MESSAGES_KEY, DEFAULT_FREE_VOICE_MESSAGES);
            remoteConfig.setDefaults(defaults);
            remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    subscriber.onNext(remoteConfig.getLong(FREE_VOICE_MESSAGES_KEY));
                } else {
                    Timber.w(task.getException(), "Remote config fetch failed");
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            });
        }).subscribeOn(mIoScheduler);
    }
}
