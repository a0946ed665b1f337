/*
 * Keeps all settings in one private SharedPreferences file and the trial start in a second one.
 * Construction opens both files, reads the free message count from resources and rewrites an
 * int-typed free count as a long. Observable reads wrap the value read at call time, and writes
 * use apply().
 */
package io.solbetor.elfmail.repository;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import io.solbetor.common.base.Preconditions;
import io.solbetor.elfmail.R;

import rx.Observable;

import timber.log.Timber;

public class PreferenceRepositoryImpl implements PreferenceRepository {

    private static final String PREF_NAME = "io.solbetor.elfmail.pincode.SharedPreferences";
    private static final String PREF_PIN_CODE = "io.solbetor.elfmail.pincode";

    private static final String PREF_IAP_ELF_VOICE = "io.solbetor.elfmail.iap.elfvoice";
    /**
     * Holds the remaining free voice count as a long; older data may hold it as an int, which
     * updateOldConfig rewrites.
     */
    private static final String PREF_IAP_FREE_ELF_VOICE_REMANING = "io.solbetor.elfmail.iap.free_elfvoice_remaining";

    private static final String PREF_ONBOARDING_ADULTSCREEN = "io.solbetor.elfmail.onboarding.adultscreen";

    private static final String PREF_MUSIC = "io.solbetor.elfmail.onboarding.music";

    private static final String PREF_IAP_PRO = "io.solbetor.elfmail.iap.pro";

    // The trial start has its own file, so deleteAllPreferences (log out) does not restart the trial.
    private static final String TRIAL_PREF_NAME = "io.solbetor.elfmail.trial.SharedPreferences";
    private static final String PREF_TRIAL_STARTED = "io.solbetor.elfmail.trial.started";

    @NonNull
    private final SharedPreferences mPreferences;

    @NonNull
    private final SharedPreferences mTrialPreferences;

    /**
     * Free voice count from resources, used whenever no count is stored yet.
     */
    private final int mNumberOfFreeMessage;

    /**
     * updateOldConfig is called last because it reads mPreferences.
     */
    public PreferenceRepositoryImpl(@NonNull Context context) {
        final Context safeContext = Preconditions.checkNotNull(context, "context");
        this.mPreferences = safeContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.mTrialPreferences = safeContext.getSharedPreferences(TRIAL_PREF_NAME, Context.MODE_PRIVATE);
        mNumberOfFreeMessage = context.getResources().getInteger(R.integer.number_of_free_messages);
        updateOldConfig();
    }

    /**
     * getLong on a key stored as an int throws ClassCastException, which is how the old format is
     * detected; a missing key or a long passes without change, and the log is only informational.
     */
    private void updateOldConfig() {
        try {
            long gotVersion = mPreferences.getLong(PREF_IAP_FREE_ELF_VOICE_REMANING, -1);
            if (gotVersion != -1) {
                Timber.d("Has the new config");
            }
        } catch (ClassCastException e) {
            Timber.d("Has the old config %s", e);
            // The value was stored as an int; rewrite it as a long.
            int free = mPreferences.getInt(PREF_IAP_FREE_ELF_VOICE_REMANING, -1);
            mPreferences.edit().putLong(PREF_IAP_FREE_ELF_VOICE_REMANING, free).apply();
        }
    }

    @Override
    public Observable<String> readPinCode() {
        // Observable.just reads the value now rather than on subscribe, so subscribers see the
        // value as it was at call time; an unset PIN reads as an empty string.
        return Observable.just(mPreferences.getString(PREF_PIN_CODE, ""));
    }

    @Override
    public Void saveUnlockIAPElfVoice() {
        mPreferences.edit().putBoolean(PREF_IAP_ELF_VOICE, true).apply();
        return null;
    }

    @Override
    public Observable<Boolean> isIAPElfVoiceUnlocked() {
        return Observable.just(mPreferences.getBoolean(PREF_IAP_ELF_VOICE, false));
    }

    @Override
    public Void setFreeElfVoiceRemaining(long numberOfFreeElfVoicesRemaining) {
        mPreferences.edit().putLong(PREF_IAP_FREE_ELF_VOICE_REMANING, numberOfFreeElfVoicesRemaining).apply();
        return null;
    }

    @Override
    public Void decrementIAPFreeElfVoiceRemaining() {
        // A missing count falls back to the resource count: with a resource value of 3 and nothing
        // stored, this stores 2. At 0 nothing is written, so this method never takes the count
        // below zero.
        long stored = mPreferences.getLong(PREF_IAP_FREE_ELF_VOICE_REMANING, mNumberOfFreeMessage);
        if (stored > 0) {
            mPreferences.edit().putLong(PREF_IAP_FREE_ELF_VOICE_REMANING, stored - 1).apply();
        }
        return null;
    }

    @Override
    public Observable<Long> numberOfIAPFreeElfVoicesStillRemaining() {
        return Observable.just(mPreferences.getLong(PREF_IAP_FREE_ELF_VOICE_REMANING, mNumberOfFreeMessage));
    }

    @Override
    public Observable<Boolean> hasSeenAdultScreenOnboarding() {
        return Observable.just(mPreferences.getBoolean(PREF_ONBOARDING_ADULTSCREEN, false));
    }

    @Override
    public Void setHasSeenAdultScreenOnboarding() {
        mPreferences.edit().putBoolean(PREF_ONBOARDING_ADULTSCREEN, true).apply();
        return null;
    }

    @Override
    public Void toggleMusic(boolean shouldTurnMusicOn) {
        mPreferences.edit().putBoolean(PREF_MUSIC, shouldTurnMusicOn).apply();
        return null;
    }

    @Override
    public Observable<Boolean> isMusicOn() {
        // Music counts as on until it is set.
        return Observable.just(mPreferences.getBoolean(PREF_MUSIC, true));
    }

    @Override
    public Void deleteAllPreferences() {
        // Removes the PIN, unlock, free count, onboarding, music and pro entries; after this the
        // free count reads as the resource value again.
        mPreferences.edit().clear().apply();
        return null;
    }

    @Override
    public boolean isProPurchased() {
        // Only a stored purchase counts; nothing is assumed bought.
        return mPreferences.getBoolean(PREF_IAP_PRO, false);
    }

    @Override
    public long getTrialStarted() {
        return mTrialPreferences.getLong(PREF_TRIAL_STARTED, -1);
    }

    @Override
    public Void updateTrialStarted(long trialStarted) {
        // apply() updates memory at once and writes to disk in the background, so getTrialStarted
        // sees the new value immediately.
        mTrialPreferences.edit().putLong(PREF_TRIAL_STARTED, trialStarted).apply();
        return null;
    }


}
