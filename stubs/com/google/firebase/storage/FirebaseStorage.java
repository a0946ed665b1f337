/*
 * Stand-in for Firebase Storage: a bucket is a folder under the app's files directory
 * (files/storage/<bucket name>), and each stored object is a file in it.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    /**
     * url names the bucket, as in "gs://name".
     */
    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(url);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File getBucketDirectory() {
        String name = bucket.replaceFirst("^gs://", "").replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(new File(ActivityThread.currentApplication().getFilesDir(), "storage"), name);
    }
}
