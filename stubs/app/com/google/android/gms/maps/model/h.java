// Stand-in for Google Play services Maps' polygon options (obfuscated name "h", as GeoPolygon calls it;
// play-services-maps is not served): takes the outline points of a polygon; there is no map to draw it on.
package com.google.android.gms.maps.model;

public final class h {
    public h a(LatLng point) {
        return this;
    }
}
