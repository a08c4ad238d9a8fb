/*
 * Parses KML, or KMZ after extracting it into a cache folder, using a namespace-aware SAX parser
 * driven by KmlHandler. The handler fills features and styles, and the getters then filter
 * features by exact class into points, lines and polygons. Features are rebuilt for each document,
 * while styles stay in the same map across parse calls on one instance.
 */
package info.bralenor.files.utils.geo;

import info.bralenor.files.models.AppModel;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.utils.ZipArchiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class KmlParser extends GeoParser {
    StringBuffer textBuffer;
    public ArrayList features = null;
    HashMap styles = new HashMap();
    private String extractDir;


	private String extractKml(String fileName) {
		String kmlPath = null;
		// The extraction target is the app cache directory joined with "kml", with a trailing
		// slash.
		extractDir = StringUtil.joinPath(AppModel.getInstance().getCacheDir(), "kml");
		extractDir = StringUtil.ensureTrailingSlash(extractDir);
		ZipArchiver unzip = new ZipArchiver();
		
		String result = unzip.extract(fileName, extractDir);
		// A non-null result from extract is treated as the folder holding the unzipped entries.
		if(result != null) {
			
		    File dir = new File(result);
		    extractDir = result;
		    // Only the entries directly in that folder are checked. If several end in .kml, the
		    // last one in listing order wins, and listFiles gives no fixed order.
		    for(File file : dir.listFiles()) {
		    	if(file.getName().toLowerCase().endsWith(".kml")) {
		    		kmlPath = StringUtil.joinPath(extractDir, file.getName());
		    	}
		    }
		   
		}
		
		//default if we can't find the key name of the kml doc inside the kmz
		if(kmlPath == null) {
			// Falls back to doc.kml in the extract folder, which is still the cache folder if
			// extraction returned null.
			kmlPath = StringUtil.joinPath(extractDir, "doc.kml");
		}
		
		return kmlPath;
	}
	
	@Override
	public void parse(String fileName) {
	
		String extension = StringUtil.getFileExtension(fileName);
		String kmlPath;
		// Unlike parserFor, this comparison is case-sensitive, so only a lowercase kmz extension
		// is unzipped.
		if(extension.compareTo("kmz") == 0) {
			//we have a kmz file
			kmlPath = extractKml(fileName);
		} else {
			kmlPath = fileName;
		}

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// KmlHandler matches on localName, which only a namespace-aware parser fills in
		spf.setNamespaceAware(true);
		try {
			File f = new File(kmlPath);
			XMLReader xr = spf.newSAXParser().getXMLReader();
			
			// keep external entities out of the parsed file
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the reader does not offer these switches
			}
			
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			KmlHandler kmlHandler = new KmlHandler(this);
			xr.setContentHandler(kmlHandler);
			
			 /* Parse the xml-data from the file. */
			xr.parse(new InputSource((new FileInputStream(f))));
			
		} catch (ParserConfigurationException e) {
			// Errors are printed and swallowed. features keeps whatever the handler added before
			// the failure, or stays null if the document never started.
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
		ArrayList out = new ArrayList();
		if(features != null) {
			for(GeoFeature gf: (ArrayList<GeoFeature>)features) {
				// Matches the exact class through getClass, so a subclass of GeoPoint would not be
				// returned. Before any parse, features is null and each getter returns an empty
				// list.
				if(gf.getClass().equals(GeoPoint.class)) {
					out.add(gf);
				}
			}
		}
		
		return out;
	}
	
	@Override
	public ArrayList getRoutes() {
		ArrayList out = new ArrayList();
		if(features != null) {
			for(GeoFeature gf: (ArrayList<GeoFeature>)features) {
				if(gf.getClass().equals(GeoPolyline.class)) {
					out.add(gf);
				}
			}
		}
		
		return out;
	}
	
	@Override
	public ArrayList getPolygons() {
		ArrayList out = new ArrayList();
		if(features != null) {
			for(GeoFeature gf: (ArrayList<GeoFeature>)features) {
				if(gf.getClass().equals(GeoPolygon.class)) {
					out.add(gf);
				}
			}
		}
		
		return out;
	}
	
	
}
