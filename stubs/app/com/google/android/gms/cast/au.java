// Stand-in for Play services' obfuscated MediaMetadata `au` (not served): a(key, value) = putString.
package com.google.android.gms.cast;

import java.util.HashMap;

public class au {
    final HashMap<String, String> values = new HashMap<String, String>();

    public au(int mediaType) {
    }

    public void a(String key, String value) {
        values.put(key, value);
    }
}
