/*
 * Stand-in for Firebase Storage's UploadTask: only its TaskSnapshot, the result of an upload done by
 * the StorageReference stand-in.
 */
package com.google.firebase.storage;

public final class UploadTask {

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }

    private UploadTask() {
    }
}
