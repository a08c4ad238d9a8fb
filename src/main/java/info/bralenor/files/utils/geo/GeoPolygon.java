/*
 * A polygon made of an outer ring of GeoPoints plus a list of holes, each hole itself a list of
 * GeoPoints, converted on demand into Maps LatLng values.
 */
package info.bralenor.files.utils.geo;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class GeoPolygon extends GeoFeature {
	public ArrayList outerRing;
	public ArrayList holes;
	
	public GeoPolygon() {
		outerRing = new ArrayList();	//List<GeoPoint>
		holes = new ArrayList();		//List<List<GeoPoint>>
	}
	
	/**
	 * Adds each outer point in order to the options and returns the same LatLng objects, so
	 * callers can reuse the ring without building it again.
	 */
	public ArrayList addOuterTo(com.google.android.gms.maps.model.PolygonOptions options) {
		ArrayList coords = new ArrayList();
		
		for(GeoPoint gp : (ArrayList<GeoPoint>)outerRing) {
			LatLng l = new LatLng(gp.lat, gp.lng);
			options.add(l);
			coords.add(l);
		}
		
		return coords;
	}
	
	/**
	 * Builds one new LatLng list per hole, in hole order, without touching any options object.
	 */
	public ArrayList getHoleLatLngs() {
		ArrayList holeLatLngs = new ArrayList();
		
		
		for(ArrayList<GeoPoint> holePoints: (ArrayList<ArrayList>)holes) {
			ArrayList points = new ArrayList();
			for(GeoPoint gp: holePoints) {
				points.add(new LatLng(gp.lat, gp.lng));
			}
			holeLatLngs.add(points);
		}		
		
		return holeLatLngs;
	}
}
