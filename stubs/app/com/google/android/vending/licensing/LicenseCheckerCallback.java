// Stand-in for the Play licensing library's callback interface (obfuscated names as the code calls
// them). Nothing in the app builds a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void a(int reason);

    void b(int reason);

    void c(int reason);
}
