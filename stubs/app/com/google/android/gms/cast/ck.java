// Stand-in for Play services' obfuscated RemoteMediaPlayer.MediaChannelResult `ck` (not served).
package com.google.android.gms.cast;

import com.google.android.gms.common.api.ah;

public interface ck extends ah {
}
