/*
 * Stand-in for Firestore's Transaction: reads see the store as the transaction left it; writes are
 * gathered and applied together by FirebaseFirestore.runTransaction. update() changes a top-level
 * field of an existing document; a FieldValue given as the value is applied to the current value.
 */
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {

        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    /**
     * The new data by document path; null marks a deleted document.
     */
    private final Map<String, Map<String, Object>> changes = new LinkedHashMap<>();
    private FirebaseFirestoreException failure;

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentReference) {
        String path = documentReference.getPath();
        return new DocumentSnapshot(path, current(path));
    }

    /**
     * Replaces the document with the given object's properties, or with the given map.
     */
    @SuppressWarnings("unchecked")
    public Transaction set(DocumentReference documentReference, Object data) {
        Object stored = DocumentMapper.toStoredValue(data);
        if (!(stored instanceof Map)) {
            throw new IllegalArgumentException("Only an object or a map can be stored as a document");
        }
        changes.put(documentReference.getPath(), (Map<String, Object>) stored);
        return this;
    }

    /**
     * Sets field to value. The transaction fails if the document does not exist.
     */
    public Transaction update(DocumentReference documentReference, String field, Object value) {
        String path = documentReference.getPath();
        Map<String, Object> fields = current(path);
        if (fields == null) {
            if (failure == null) {
                failure = new FirebaseFirestoreException("No document to update: " + path);
            }
            return this;
        }
        updateField(fields, field, value);
        changes.put(path, fields);
        return this;
    }

    public Transaction delete(DocumentReference documentReference) {
        changes.put(documentReference.getPath(), null);
        return this;
    }

    void commit() throws FirebaseFirestoreException {
        if (failure != null) {
            throw failure;
        }
        firestore.write(changes);
    }

    private static void updateField(Map<String, Object> fields, String field, Object value) {
        Object stored = DocumentMapper.toStoredValue(value);
        if (stored instanceof FieldValue) {
            stored = ((FieldValue) stored).applyTo(fields.get(field));
        }
        fields.put(field, stored);
    }

    /**
     * A copy of the document's data as this transaction sees it, or null when it does not exist.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> current(String path) {
        if (changes.containsKey(path)) {
            return (Map<String, Object>) DocumentMapper.copy(changes.get(path));
        }
        return firestore.snapshot(path).getData();
    }
}
