/*
 * Parses a GPX file with SAX into three lists: waypoints, routes and tracks. GpxHandler fills
 * these lists and the scratch fields below during the parse. parse must run before the getters,
 * because it is where the lists are created.
 */
package info.bralenor.files.utils.geo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GpxParser extends GeoParser {
	ArrayList routes;
	ArrayList tracks;
	ArrayList waypoints;
	/**
	 * Scratch state written by GpxHandler: the polyline being built, the text of the current
	 * element, and the name and coordinates of the current point.
	 */
	GeoPolyline currentRoute;
	StringBuffer textBuffer;
	String currentName;
	Float currentLat = null;
	Float currentLon = null;

	public GpxParser() {
		
	}
	
	@Override
	public void parse(String fileName) {
		
		
		// The lists are recreated on every call, so a second parse replaces earlier results
		// instead of adding to them.
		routes = new ArrayList();
		tracks = new ArrayList();
		waypoints = new ArrayList();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			File f = new File(fileName);
			XMLReader xr = spf.newSAXParser().getXMLReader();
			
			// keep external entities out of the parsed file
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the reader does not offer these switches
			}
			
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			GpxHandler gpxHandler = new GpxHandler(this);
			xr.setContentHandler(gpxHandler);
			
			 /* Parse the xml-data from the file. */
			xr.parse(new InputSource((new FileInputStream(f))));
			
		} catch (ParserConfigurationException e) {
			// Failures are printed and swallowed, and the lists keep whatever was collected before
			// the error.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public ArrayList getWaypoints() {
		// Returns the live list rather than a copy.
		return waypoints;
	}
	
	@Override
	public ArrayList getRoutes() {
		// Returns a new list holding the routes first and then the tracks, each in document order.
		ArrayList allWays = new ArrayList();
		allWays.addAll(routes);
		allWays.addAll(tracks);
		return allWays;
	}
	
	
	
	
}
