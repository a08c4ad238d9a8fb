// Stand-in for Google Play services Maps' polygon options (obfuscated name "h", as GeoPolygon calls it;
// play-services-maps is not served): collects the outline points of a polygon.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class h {
    private final List<LatLng> points = new ArrayList<LatLng>();

    public h a(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
