package com.google.firebase.storage;

/**
 * Stand-in for Firebase's cloud storage, which no registry here serves: the bucket is a local
 * folder that StorageReference reads.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        // Unlike Firebase, needs no initialised FirebaseApp first.
        return INSTANCE;
    }

    /**
     * The root of the bucket.
     */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
