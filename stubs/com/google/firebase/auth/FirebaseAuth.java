/*
 * Stand-in for Firebase Auth: the accounts are kept on this device, in memory, and one of them is
 * signed in. Each result comes as a Task, whose listeners run on the main thread.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final int MINIMUM_PASSWORD_LENGTH = 6;

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwordsByEmail = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Creates the account and signs it in.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = emailKey(email);
        if (usersByEmail.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthException("The e-mail address is already used by another account."));
        }
        if (password == null || password.length() < MINIMUM_PASSWORD_LENGTH) {
            return Tasks.forException(new FirebaseAuthException("The password is too weak: it needs at least " + MINIMUM_PASSWORD_LENGTH + " characters."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        usersByEmail.put(key, user);
        passwordsByEmail.put(key, password);
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = emailKey(email);
        if (!usersByEmail.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthException("There is no account with this e-mail address."));
        }
        if (!passwordsByEmail.get(key).equals(password)) {
            return Tasks.forException(new FirebaseAuthException("The password is wrong."));
        }
        currentUser = usersByEmail.get(key);
        return Tasks.forResult(new AuthResult());
    }

    /**
     * No mail leaves this device; the request only succeeds for a known account.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!usersByEmail.containsKey(emailKey(email))) {
            return Tasks.forException(new FirebaseAuthException("There is no account with this e-mail address."));
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * E-mail addresses are told apart without regard to case or surrounding spaces.
     */
    private static String emailKey(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }
}
