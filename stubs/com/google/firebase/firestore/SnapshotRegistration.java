/*
 * Stand-in for Firestore's snapshot listening: one listener on a document or a query. Each time the
 * store changes, a new snapshot is posted to the main thread if what the listener sees changed.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

final class SnapshotRegistration {

    private final FirebaseFirestore firestore;
    private final String documentPath;
    private final Query query;
    private final EventListener<Object> listener;
    private boolean delivered;
    private Object lastState;

    @SuppressWarnings("unchecked")
    SnapshotRegistration(FirebaseFirestore firestore, String documentPath, Query query, EventListener<?> listener) {
        this.firestore = firestore;
        this.documentPath = documentPath;
        this.query = query;
        this.listener = (EventListener<Object>) listener;
    }

    /**
     * Called with the store locked, after registering and after each write.
     */
    void refresh() {
        final Object snapshot;
        Object state;
        if (documentPath != null) {
            DocumentSnapshot documentSnapshot = firestore.snapshot(documentPath);
            snapshot = documentSnapshot;
            state = documentSnapshot.state();
        } else {
            QuerySnapshot querySnapshot = query.snapshot();
            snapshot = querySnapshot;
            state = querySnapshot.state();
        }
        if (delivered && state.equals(lastState)) {
            return;
        }
        delivered = true;
        lastState = state;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(snapshot, null);
            }
        });
    }
}
