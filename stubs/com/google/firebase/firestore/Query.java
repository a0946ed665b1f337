/*
 * Stand-in for Firestore's Query: the documents of one collection, ordered by document id or by one
 * field (documents lacking it are left out, as Firestore does). The field's values are of one
 * comparable kind, such as the dates of a chat's messages.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Query {

    final FirebaseFirestore firestore;
    final String path;
    private final String orderField;

    Query(FirebaseFirestore firestore, String path, String orderField) {
        this.firestore = firestore;
        this.path = path;
        this.orderField = orderField;
    }

    public Query orderBy(String field) {
        return new Query(firestore, path, field);
    }

    /**
     * The listener gets the documents at once and again whenever they change.
     */
    public void addSnapshotListener(EventListener<QuerySnapshot> listener) {
        firestore.register(new SnapshotRegistration(firestore, null, this, listener));
    }

    /**
     * The documents as they are now; the in-memory store answers at once.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    QuerySnapshot snapshot() {
        List<DocumentSnapshot> documents = firestore.snapshotsIn(path);
        if (orderField == null) {
            return new QuerySnapshot(documents);
        }
        for (Iterator<DocumentSnapshot> iterator = documents.iterator(); iterator.hasNext(); ) {
            if (!iterator.next().getData().containsKey(orderField)) {
                iterator.remove();
            }
        }
        // A stable sort, so documents with equal values stay in id order.
        Collections.sort(documents, new Comparator<DocumentSnapshot>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(DocumentSnapshot first, DocumentSnapshot second) {
                return ((Comparable<Object>) first.getData().get(orderField)).compareTo(second.getData().get(orderField));
            }
        });
        return new QuerySnapshot(documents);
    }
}
