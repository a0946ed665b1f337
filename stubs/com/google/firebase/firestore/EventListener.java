/*
 * Stand-in for Firestore's snapshot listener: called with each new snapshot, or with an error.
 */
package com.google.firebase.firestore;

public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
