/*
 * Stand-in for Cloud Functions' HttpsCallableResult: what the function returned, as maps, lists,
 * strings and numbers (null for the functions that only write).
 */
package com.google.firebase.functions;

public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
