/*
 * A named latitude/longitude pair stored as floats; points built from KML coordinates get an empty
 * name.
 */
package info.bralenor.files.utils.geo;

public class GeoPoint extends GeoFeature {
	public float lat;
	public float lng;
	public String name;
	
	public GeoPoint(float latitude, float longitude, String aName) {
		lat = latitude;
		lng = longitude;
		name= aName;
	}
	

}
