// Stand-in for Play services' obfuscated MediaStatus `az` (not served): a_4() = player state
// (1 idle, 2 playing, 3 paused).
package com.google.android.gms.cast;

public class az {
    final int playerState;

    az(int playerState) {
        this.playerState = playerState;
    }

    public int a_4() {
        return playerState;
    }
}
