/*
 * Stand-in for Firestore's failure, such as an update of a document that does not exist.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
