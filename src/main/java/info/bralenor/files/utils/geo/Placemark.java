/*
 * Holds a KML placemark's name, style reference and features while KmlHandler reads it.
 */
package info.bralenor.files.utils.geo;

import java.util.ArrayList;

class Placemark {
	public String name;
	final KmlParser parser;
	public ArrayList features;
	public String styleUrl;
	
	public Placemark(KmlParser aParser) {
		parser=aParser;
		features = new ArrayList();
	}
}
