package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for a reference into Firebase's cloud storage: a path in the bucket, whose file is read
 * from the local folder that the system property ROOT_PROPERTY names.
 */
public class StorageReference {

    public static final String ROOT_PROPERTY = "storage.root";
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Reads the whole file; the task fails when it is missing or larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = new File(System.getProperty(ROOT_PROPERTY), path);
        try {
            if (file.length() > maxDownloadSizeBytes)
                throw new IOException(path + " is larger than " + maxDownloadSizeBytes + " bytes");
            // The task is complete on return, unlike Firebase, which downloads asynchronously.
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
