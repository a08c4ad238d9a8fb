/*
 * Base type for parsed points, lines and polygons, carrying an optional style.
 */
package info.bralenor.files.utils.geo;

public class GeoFeature {
	public Style style = null;
	
	public GeoFeature() {
		style = null;
	}

}
