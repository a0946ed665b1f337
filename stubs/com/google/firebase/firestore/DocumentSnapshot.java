/*
 * Stand-in for Firestore's DocumentSnapshot: one document's id and data as they were when it was
 * taken (no data when the document does not exist).
 */
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.Map;

public class DocumentSnapshot {

    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return data != null;
    }

    /**
     * A copy of the fields, or null when the document does not exist.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) DocumentMapper.copy(data);
    }

    /**
     * A new object of the given class filled from the fields, or null when the document does not
     * exist.
     */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DocumentMapper.toObject(data, valueType);
    }

    /**
     * What a listener compares to tell whether anything changed.
     */
    Object state() {
        return Arrays.asList(path, data);
    }
}
