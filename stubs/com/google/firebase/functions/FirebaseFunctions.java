/*
 * Stand-in for Firebase Cloud Functions: names the app's callable functions, which CallableBackend
 * carries out on this device.
 */
package com.google.firebase.functions;

public class FirebaseFunctions {

    private FirebaseFunctions() {
    }

    public static FirebaseFunctions getInstance() {
        return new FirebaseFunctions();
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
