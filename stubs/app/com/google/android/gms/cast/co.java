// Stand-in for Play services' obfuscated RemoteMediaPlayer.OnStatusUpdatedListener `co` (not served).
package com.google.android.gms.cast;

public interface co {
    void a();
}
