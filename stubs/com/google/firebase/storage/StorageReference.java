/*
 * Stand-in for Firebase Storage's StorageReference: a path in a bucket of the FirebaseStorage
 * stand-in. Uploads write the file; the download URL is its file:// Uri.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * The reference below this one; pathString may hold several segments, as in "audio/abc".
     */
    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, childPath.toString());
    }

    /**
     * Stores the stream's bytes at this path, replacing what was there, and closes the stream.
     */
    public Task<UploadTask.TaskSnapshot> putStream(InputStream stream) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File file = getFile();
        try (InputStream input = stream) {
            file.getParentFile().mkdirs();
            try (OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int count = input.read(buffer); count != -1; count = input.read(buffer)) {
                    output.write(buffer, 0, count);
                }
            }
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            file.delete();
            source.setException(e);
        }
        return source.getTask();
    }

    /**
     * The file:// Uri of the stored file; fails when nothing is stored at this path.
     */
    public Task<Uri> getDownloadUrl() {
        File file = getFile();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("No object exists at " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File getFile() {
        return new File(storage.getBucketDirectory(), path);
    }
}
