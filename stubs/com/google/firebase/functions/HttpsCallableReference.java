/*
 * Stand-in for Cloud Functions' HttpsCallableReference: calls one named function of CallableBackend
 * and gives its result, or its failure, as a Task.
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call() {
        return call(null);
    }

    /**
     * data may be a Map, a List, an org.json JSONObject or JSONArray, a String, a number or null.
     */
    public Task<HttpsCallableResult> call(Object data) {
        try {
            return Tasks.forResult(new HttpsCallableResult(CallableBackend.call(name, data)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
