// Stand-in for Play services' CastMediaControlIntent (play-services-cast works only through the Play
// services app, which this host does not have): the route category of Cast devices that run the
// receiver app.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    /**
     * No null check; Play services throws.
     */
    public static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
