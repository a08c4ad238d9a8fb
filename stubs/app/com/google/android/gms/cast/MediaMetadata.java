// Stand-in for Play services' MediaMetadata (play-services-cast works only through the Play services
// app, which this host does not have): the title sent with the media.
package com.google.android.gms.cast;

import java.util.HashMap;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    final HashMap<String, String> values = new HashMap<String, String>();

    /**
     * Media type is dropped; Play services keeps it.
     */
    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }
}
