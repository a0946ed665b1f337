/*
 * Storage contract for local settings: the PIN, the elf voice unlock and its free count,
 * onboarding, music, the pro flag and the trial start. Most reads return Observables, and writes
 * return Void.
 */
package io.solbetor.elfmail.repository;

import rx.Observable;

public interface PreferenceRepository {

    Observable<String> readPinCode();

    Void saveUnlockIAPElfVoice();

    Observable<Boolean> isIAPElfVoiceUnlocked();

    Void setFreeElfVoiceRemaining(long numberOfFreeElfVoicesRemaining);

    Void decrementIAPFreeElfVoiceRemaining();

    Observable<Long> numberOfIAPFreeElfVoicesStillRemaining();

    Observable<Boolean> hasSeenAdultScreenOnboarding();

    Void setHasSeenAdultScreenOnboarding();

    Void toggleMusic(boolean shouldTurnMusicOn);

    Observable<Boolean> isMusicOn();

    Void deleteAllPreferences();

    /**
     * Returns a plain value, unlike the Observable reads above.
     */
    boolean isProPurchased();

    /**
     * Milliseconds since the epoch when the trial started, or -1 when no trial has started.
     */
    long getTrialStarted();

    Void updateTrialStarted(long trialStarted);
}
