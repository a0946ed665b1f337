/*
 * Stand-in for Firestore's DocumentReference: the path of one document in the FirebaseFirestore
 * stand-in.
 */
package com.google.firebase.firestore;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    /**
     * The listener gets the document at once and after each change; a missing document gives a
     * snapshot whose toObject is null.
     */
    public void addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        firestore.register(new SnapshotRegistration(firestore, path, null, listener));
    }
}
