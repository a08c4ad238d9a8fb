// Stand-in for Play services' game-manager listener `d_2`, the type the game-manager client in
// cast/a/a_2 registers (play-services-cast works only through the Play services app, which this
// host does not have).
package com.google.android.gms.cast.a;

public interface d_2 {
}
