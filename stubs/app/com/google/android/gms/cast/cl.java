// Stand-in for Play services' obfuscated RemoteMediaPlayer.OnMetadataUpdatedListener `cl` (not served).
package com.google.android.gms.cast;

public interface cl {
    void a();
}
