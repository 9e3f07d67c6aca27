/*
 * Builds storage references to city photos from a fixed country, city and folder layout. Even
 * photo numbers resolve under the city's own folder and odd ones under a shared commons folder.
 */
package com.privotra.android.sunshine;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class City {

    public static final String NAME = "London";
    private static final String COUNTRY = "UK";
    private static final String FOLDER_PHOTOS = "Photos";
    private static final String FOLDER_COMMONS = "commons";
    public static final int PHOTOS = 15;
    static final int GMT_OFFSET = 1;

    private static String INIT = "c";
    private static String TYPE = ".png";

    /**
     * Example: nr 4 gives Photos/UK/London/c4.png and nr 3 gives Photos/UK/commons/c3.png. A
     * negative odd nr has remainder -1, so it also goes to commons.
     */
    public static StorageReference getPhotoRef(int nr) {
        String refPhotoToday;
        if (nr%2 == 0)
            refPhotoToday = FOLDER_PHOTOS + "/" + COUNTRY + "/" + NAME + "/" + INIT + Integer.toString(nr) + TYPE;
        else refPhotoToday = FOLDER_PHOTOS + "/" + COUNTRY + "/" + FOLDER_COMMONS + "/" + INIT + Integer.toString(nr) + TYPE;
        return FirebaseStorage.getInstance().getReference().child(refPhotoToday);
    }
}
