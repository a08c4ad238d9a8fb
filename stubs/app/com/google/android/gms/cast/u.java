// Stand-in for Play services' obfuscated CastMediaControlIntent `u` (not served):
// b(appId) = categoryForCast, the route category of Cast devices that run the receiver app.
package com.google.android.gms.cast;

public final class u {
    public static String b(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
