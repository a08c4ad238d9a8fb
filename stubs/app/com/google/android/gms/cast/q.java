// Stand-in for Play services' obfuscated Cast.Listener `q` (not served): a() = application status
// changed, b() = volume changed, a(int) = application disconnected.
package com.google.android.gms.cast;

public abstract class q {
    public void a() {
    }

    public void b() {
    }

    public void a(int statusCode) {
    }
}
