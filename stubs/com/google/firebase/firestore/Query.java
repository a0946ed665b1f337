/*
 * Stand-in for Firestore's Query: the documents of one collection, ordered by document id or by
 * the given fields (documents lacking such a field are left out, as Firestore does).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseFirestore firestore;
    final String path;
    private final List<String> orderFields;

    Query(FirebaseFirestore firestore, String path, List<String> orderFields) {
        this.firestore = firestore;
        this.path = path;
        this.orderFields = orderFields;
    }

    public Query orderBy(String field) {
        List<String> fields = new ArrayList<>(orderFields);
        fields.add(field);
        return new Query(firestore, path, fields);
    }

    /**
     * The listener gets the documents at once and again whenever they change.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.register(new SnapshotRegistration(firestore, null, this, listener));
    }

    /**
     * The documents as they are now; the in-memory store answers at once.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    QuerySnapshot snapshot() {
        List<DocumentSnapshot> documents = firestore.snapshotsIn(path);
        for (Iterator<DocumentSnapshot> iterator = documents.iterator(); iterator.hasNext(); ) {
            Map<String, Object> data = iterator.next().getData();
            if (!data.keySet().containsAll(orderFields)) {
                iterator.remove();
            }
        }
        // A stable sort, so documents with equal fields stay in id order.
        Collections.sort(documents, new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot first, DocumentSnapshot second) {
                for (String field : orderFields) {
                    int result = compareValues(first.getData().get(field), second.getData().get(field));
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            }
        });
        return new QuerySnapshot(documents);
    }

    /**
     * Values of different kinds sort as Firestore sorts them: null, booleans, numbers, dates, strings.
     */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object first, Object second) {
        int result = Integer.compare(kindRank(first), kindRank(second));
        if (result != 0 || first == null) {
            return result;
        }
        if (first instanceof Number) {
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
        }
        if (first instanceof Comparable) {
            return ((Comparable<Object>) first).compareTo(second);
        }
        return 0;
    }

    private static int kindRank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof Date) {
            return 3;
        } else if (value instanceof String) {
            return 4;
        }
        return 5;
    }
}
