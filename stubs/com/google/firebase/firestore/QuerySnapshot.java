/*
 * Stand-in for Firestore's QuerySnapshot: the documents a query matched when it was taken.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    Object state() {
        List<Object> states = new ArrayList<>();
        for (DocumentSnapshot document : documents) {
            states.add(document.state());
        }
        return states;
    }
}
