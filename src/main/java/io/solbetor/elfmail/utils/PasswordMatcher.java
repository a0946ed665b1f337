package io.solbetor.elfmail.utils;

/**
 * Checks a new password before it is sent to sign-up.
 */
public final class PasswordMatcher {

    // Sign-up refuses passwords shorter than this.
    private static final int MIN_PASSWORD_LENGTH = 6;

    private PasswordMatcher() {
        throw new AssertionError("Initializing utility class.");
    }

    /**
     * Returns the password itself when it is acceptable, or null when it is too short.
     */
    public static CharSequence passwordMatches(CharSequence password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH ? password : null;
    }
}
