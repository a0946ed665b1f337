/*
 * Stand-in for Firestore's Transaction: reads see the store as the transaction left it; writes are
 * gathered and applied together by FirebaseFirestore.runTransaction. update() changes top-level
 * fields of an existing document; a FieldValue given as a value is applied to the current value.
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
        Map<String, Object> fields = (Map<String, Object>) stored;
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof FieldValue) {
                field.setValue(((FieldValue) field.getValue()).applyTo(null));
            }
        }
        changes.put(documentReference.getPath(), fields);
        return this;
    }

    /**
     * Sets field to value, and each further field and value pair. The transaction fails if the
     * document does not exist.
     */
    public Transaction update(DocumentReference documentReference, String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Fields and values must come in pairs");
        }
        String path = documentReference.getPath();
        Map<String, Object> fields = current(path);
        if (fields == null) {
            if (failure == null) {
                failure = new FirebaseFirestoreException("No document to update: " + path);
            }
            return this;
        }
        updateField(fields, field, value);
        for (int index = 0; index < moreFieldsAndValues.length; index += 2) {
            updateField(fields, (String) moreFieldsAndValues[index], moreFieldsAndValues[index + 1]);
        }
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
