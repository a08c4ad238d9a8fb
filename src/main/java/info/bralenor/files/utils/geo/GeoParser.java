/*
 * Picks a format-specific parser from a file's extension and defines the calls every parser
 * answers. The base versions parse nothing and return fresh empty lists.
 */
package info.bralenor.files.utils.geo;

import info.bralenor.files.utils.StringUtil;

import java.util.ArrayList;

public class GeoParser {
	public GeoParser() {
	}
	
	public static GeoParser parserFor(String path) {
		GeoParser parser = null; 
		
		// The extension is lowercased, so "Trip.GPX" yields "gpx" and a GpxParser; any extension
		// other than gpx, kml or kmz leaves the result null.
		String ex = StringUtil.getFileExtension(path).toLowerCase();
		
		if(ex.compareTo("gpx") == 0) {
			parser = new GpxParser();
		} else if(ex.compareTo("kml") == 0 || ex.compareTo("kmz") == 0) {
			parser = new KmlParser();
		} 
		
		return parser;
	}
	

	public void parse(String fileName) {
		
	}
	
	public static void reset() {
		
	}
	
	public ArrayList getWaypoints() {
		return new ArrayList();
	}
	
	public ArrayList getRoutes() {
		return new ArrayList();
	}
	
	public ArrayList getPolygons() {
		return new ArrayList();
	}
	
	
}
