/*
 * Stand-in for Cloud Functions' failure: an unknown function, no signed-in user, a missing argument
 * or a missing document.
 */
package com.google.firebase.functions;

public class FirebaseFunctionsException extends Exception {

    public FirebaseFunctionsException(String message) {
        super(message);
    }
}
