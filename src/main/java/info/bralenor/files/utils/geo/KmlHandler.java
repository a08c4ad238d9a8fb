/*
 * SAX callbacks that turn KML into GeoPoint, GeoPolyline and GeoPolygon objects in
 * parser.features, and that collect Style objects with an id into parser.styles. The text of each
 * coordinates element is split into GeoPoints in the current geometry's coordinate list, and the
 * closing geometry element turns that list into a feature. Closing LineStyle and PolyStyle
 * elements copy the gathered color and width into the style being built. Elements are matched by
 * localName. A polygon's style is looked up when the polygon closes, so a style defined later in
 * the document than its polygon is not applied.
 */
package info.bralenor.files.utils.geo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class KmlHandler extends DefaultHandler {
	
	final KmlParser parser;
	private boolean inPlacemark = false;
	private Placemark currentPlacemark = null;
	private GeoPolygon currentPolygon = null;
	public ArrayList currentCoords = null;
	private Style currentStyle = null;
	private String currentColor = null;
	private String currentWidth = null;
	
	KmlHandler(KmlParser aParser) {
		parser = aParser;
	}
	
	@Override
	public void startDocument() {
		// Each document starts with a fresh feature list.
		parser.features = new ArrayList();
	}
	
	@Override 
	public void endDocument() { 
		parser.textBuffer = null;
	}
	  

	  
	  @Override
	  public void startElement(
	      String uri, String localName, String qName, Attributes attributes) {
	    // The buffer is reset at every opening tag, so a closing leaf element sees only its own
	    // text.
	    parser.textBuffer = new StringBuffer();

	    if(localName.equals("Placemark")) {
	    	inPlacemark = true;
	    	currentPlacemark = new Placemark(parser);
	    } else if(localName.equals("name")) {
	    	
	    } else if(localName.equals("Polygon")) {
	    	currentPolygon = new GeoPolygon();
	    } else if(localName.equals("LinearRing")) {
	    	currentCoords = new ArrayList();
	    } else if(localName.equals("LineString")) {
	    	currentCoords = new ArrayList();
	    } else if(localName.equals("Point")) {
	    	currentCoords = new ArrayList();
	    } else if(localName.equals("Style")) {
	    	String sid = attributes.getValue("id");
	    	if(sid != null) {
	    		currentStyle = new Style(sid);
	    	}
	    } 
	  }
	  
	  @Override 
	  public void characters(char ch[], int start, int length) {
		  //read all the characters
		  parser.textBuffer.append( ch, start, length);
		
	  }
	  
	  @Override
	  public void endElement(String uri, String localName, String qName) {
		  if(localName.equals("Placemark")) {
			  inPlacemark = false;
			  if(parser.features != null) {
				  // Copies the whole feature list as it stands at this point, which includes
				  // features closed before this placemark.
				  currentPlacemark.features.addAll(parser.features);
			  }
		  } else if(localName.equals("name")) {
			  if(inPlacemark) {
				  currentPlacemark.name = parser.textBuffer.toString();
			  }
		  } else if(localName.equals("styleUrl")) {
			  if(inPlacemark) {
				  currentPlacemark.styleUrl = parser.textBuffer.toString();
			  }
		  } else if(localName.equals("Polygon")) {
			  if(currentPolygon != null) {
				  // A styleUrl such as "#lake" becomes the key "lake"; a key with no stored style
				  // leaves the polygon's style null.
				  if(currentPlacemark.styleUrl != null) {
					  String key = currentPlacemark.styleUrl;
					  if(key.startsWith("#")) {
						  key = key.substring(1);
					  }
					  
					  if(parser.styles.containsKey(key)) {
						  currentPolygon.style = (Style)parser.styles.get(key);
					  }
				  }
				  
				  parser.features.add(currentPolygon);
			  }
		  } else if(localName.equals("Point")) {
			  // Only a Point with exactly one coordinate is kept. It takes the placemark's name,
			  // so that name element must come before the Point element.
			  if(currentCoords.size() == 1) {
				  GeoPoint gp = (GeoPoint)currentCoords.get(0);
				  gp.name = currentPlacemark.name;
				  parser.features.add(gp);
			  }
		  } else if(localName.equals("LineString")) {
			  // Lines get the default red color and no name.
			  GeoPolyline gwp = new GeoPolyline();
			  gwp.points.addAll(currentCoords);
			  parser.features.add(gwp);
		  } else if(localName.equals("outerBoundaryIs")) {
			  if(inPlacemark && currentCoords != null && currentPolygon != null) {
				  // The LinearRing inside the boundary has already filled currentCoords, so its
				  // points become the outer ring.
				  currentPolygon.outerRing.addAll(currentCoords);
			  }
		  } else if(localName.equals("innerBoundaryIs")) {
			  if(inPlacemark && currentCoords != null && currentPolygon != null) {
				  // Adds the list object itself; each LinearRing start makes a new list, so holes
				  // do not share storage.
				  currentPolygon.holes.add(currentCoords);
			  }
		  } else if(localName.equals("coordinates")) {
			 String coordsString = parser.textBuffer.toString();
			 coordsString = coordsString.trim();
			 if(coordsString.length() > 0) {
				 // Tuples are separated by whitespace and their fields by commas. For example,
				 // "-122.08,37.42,0" gives lon -122.08 and lat 37.42, with the altitude ignored.
				 // Tuples with fewer than two fields are skipped.
				 String [] pairs = coordsString.split("\\s+");
				 if(pairs.length > 0) {
					 for(String latLonAlt : pairs) {
						 String [] parts = latLonAlt.split(",");
						 if(parts.length >= 2) {
							 // KML lists longitude before latitude
							 String lon = parts[0];
							 String lat = parts[1];
							 GeoPoint gp = new GeoPoint(Float.parseFloat(lat), Float.parseFloat(lon), "");
							 currentCoords.add(gp);
						 }
					 }
				 }
			 }
		  } else if(localName.equals("color")) {
			  // Color and width are held until the enclosing LineStyle or PolyStyle closes.
			  currentColor = parser.textBuffer.toString();
		  } else if(localName.equals("width")) {
			  currentWidth = parser.textBuffer.toString();
		  } else if(localName.equals("LineStyle")) {
			  if(currentColor != null && currentStyle != null) {
				  currentStyle.setLineColor(currentColor);
			  }
			  
			  if(currentWidth != null && currentStyle != null) {
				  // A width that is not a number throws NumberFormatException out of the parse.
				  currentStyle.lineWidth = Float.parseFloat(currentWidth);
			  }
			  
			  // Cleared so these values do not carry over into the next sub-style.
			  currentColor = null;
			  currentWidth = null;
		  } else if(localName.equals("PolyStyle")) {
			  if(currentColor != null && currentStyle != null) {
				  currentStyle.setFillColor(currentColor);
			  }
			  currentColor = null;
			  currentWidth = null;
		  } else if(localName.equals("Style")) {
			  if(currentStyle != null) {
				  // Styles are stored by id only. A Style without an id was never created, so the
				  // values of its sub-styles are discarded.
				  parser.styles.put(currentStyle.styleId, currentStyle);
				  currentStyle = null;
			  }
		  }
	  }
	
}
