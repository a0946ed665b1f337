/*
 * Stand-in for Firebase Auth's failure: a refused sign-up, sign-in or password reset, with a
 * message fit to show.
 */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
