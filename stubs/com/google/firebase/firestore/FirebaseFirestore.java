/*
 * Stand-in for Cloud Firestore: a small document store kept in memory, shared by getInstance().
 * Documents live under slash-separated paths (collection/document/collection/document...). Snapshot
 * listeners get the current state at once and again after each change, on the main thread.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /**
     * Document data by path. Sorted, so the documents of a collection sit together in id order.
     */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<SnapshotRegistration> registrations = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Throws IllegalArgumentException unless the path names a document (an even number of segments).
     */
    public DocumentReference document(String path) {
        return new DocumentReference(this, checkPath(path, true));
    }

    /**
     * Throws IllegalArgumentException unless the path names a collection (an odd number of segments).
     */
    public CollectionReference collection(String path) {
        return new CollectionReference(this, checkPath(path, false));
    }

    /**
     * Runs the function at once, with the store locked, then applies its writes together. The Task
     * fails with the function's exception, or when an update finds no document; then nothing is
     * written.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        TResult result;
        try {
            synchronized (this) {
                Transaction transaction = new Transaction(this);
                result = function.apply(transaction);
                transaction.commit();
            }
        } catch (Exception e) {
            source.setException(e);
            return source.getTask();
        }
        source.setResult(result);
        return source.getTask();
    }

    @SuppressWarnings("unchecked")
    synchronized DocumentSnapshot snapshot(String path) {
        return new DocumentSnapshot(path, (Map<String, Object>) DocumentMapper.copy(documents.get(path)));
    }

    /**
     * Snapshots of the documents directly inside the collection, in id order.
     */
    @SuppressWarnings("unchecked")
    synchronized List<DocumentSnapshot> snapshotsIn(String collectionPath) {
        String prefix = collectionPath + "/";
        List<DocumentSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix, true).entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                break;
            }
            if (entry.getKey().indexOf('/', prefix.length()) < 0) {
                snapshots.add(new DocumentSnapshot(entry.getKey(), (Map<String, Object>) DocumentMapper.copy(entry.getValue())));
            }
        }
        return snapshots;
    }

    /**
     * Stores each document (a null value deletes it), then tells the listeners.
     */
    synchronized void write(Map<String, Map<String, Object>> changes) {
        for (Map.Entry<String, Map<String, Object>> change : changes.entrySet()) {
            if (change.getValue() == null) {
                documents.remove(change.getKey());
            } else {
                documents.put(change.getKey(), change.getValue());
            }
        }
        for (SnapshotRegistration registration : new ArrayList<>(registrations)) {
            registration.refresh();
        }
    }

    synchronized void register(SnapshotRegistration registration) {
        registrations.add(registration);
        registration.refresh();
    }

    private static String checkPath(String path, boolean document) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        if (trimmed.isEmpty() || trimmed.contains("//")) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
        boolean even = trimmed.split("/").length % 2 == 0;
        if (even != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection") + " path: " + path);
        }
        return trimmed;
    }
}
