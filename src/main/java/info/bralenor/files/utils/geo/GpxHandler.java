/*
 * SAX callbacks that turn GPX elements into GeoPoint and GeoPolyline objects, writing straight
 * into the fields of the GpxParser passed in. An opening point element reads its lat and lon
 * attributes into the parser's current coordinates, and child text collects in the parser's text
 * buffer. The matching closing element builds the point and adds it either to the waypoints or to
 * the open route. Closing trk and rte elements move the open polyline into the parser's tracks or
 * routes list. Elements are matched by qName, which keeps prefixes such as gpxx because the parser
 * is not namespace-aware.
 */
package info.bralenor.files.utils.geo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class GpxHandler extends DefaultHandler {
	
	final GpxParser parser;
	GpxHandler(GpxParser aParser) {
		parser = aParser;
	}
	
	@Override 
	public void endDocument() { 
		parser.currentLat = null;
		parser.currentLon = null;
		parser.currentName = null;
		parser.textBuffer = null;
	}
	  
	  @Override
	  public void startElement(
	      String uri, String localName, String qName, Attributes attributes) {
	    // The buffer is replaced at every opening tag, so at a closing tag it holds only the text
	    // since the latest opening tag. For a leaf element such as name, that is exactly its
	    // content.
	    parser.textBuffer = new StringBuffer();
	    
	    if(qName.equals("trk")) {
	    	// starting a new track
	    	parser.currentRoute = new GeoPolyline();
	    } else if(qName.equals("rte")) {
	    	parser.currentRoute = new GeoPolyline();
	    } else if(qName.equals("trkseg")) {
	    	
	    } else if(qName.equals("rtept")) {
	    	// The name is cleared for each point, so a name from an earlier point or from the
	    	// enclosing track is not reused. A point missing lat or lon gets null coordinates and
	    	// is dropped when it closes. A malformed number throws NumberFormatException, which is
	    	// not among the exceptions GpxParser.parse catches.
	    	parser.currentName = null;
	    	String latString = attributes.getValue("lat");
	    	String lonString = attributes.getValue("lon");
	    	if(latString != null && lonString != null) {
	    		parser.currentLat = Float.parseFloat(latString);
	    		parser.currentLon = Float.parseFloat(lonString);
	    	} else {
	    		parser.currentLon = null;
	    		parser.currentLat = null;
	    	}
	    } else if(qName.equals("trkpt")) {
	    	parser.currentName = null;
	    	String latString = attributes.getValue("lat");
	    	String lonString = attributes.getValue("lon");
	    	if(latString != null && lonString != null) {
	    		parser.currentLat = Float.parseFloat(latString);
	    		parser.currentLon = Float.parseFloat(lonString);
	    	} else {
	    		parser.currentLon = null;
	    		parser.currentLat = null;
	    	}
		}  else if(qName.equals("wpt")) {
			parser.currentName = null;
	    	String latString = attributes.getValue("lat");
	    	String lonString = attributes.getValue("lon");
	    	if(latString != null && lonString != null) {
	    		parser.currentLat = Float.parseFloat(latString);
	    		parser.currentLon = Float.parseFloat(lonString);
	    	}  else {
	    		parser.currentLon = null;
	    		parser.currentLat = null;
	    	}
	    } else if(qName.equals("name")) {
	    	
	    } else if(qName.equals("gpxx:DisplayColor")) {
	    	
	    }
	  }
	  
	  @Override 
	  public void characters(char ch[], int start, int length) {
		  //read all the characters
		  parser.textBuffer.append( ch, start, length);
		
	  }
	  
	  @Override
	  public void endElement(String uri, String localName, String qName) {
		  if(qName.equals("trkseg")) {
			  
		  } else if(qName.equals("trkpt")) {
			  // A point is kept only when both coordinates were read; its name may be null.
			  if(parser.currentLat != null && parser.currentLon != null && parser.currentName != null) {
				  parser.currentRoute.points.add(new GeoPoint(parser.currentLat, parser.currentLon, parser.currentName));
			  } else if(parser.currentLat != null && parser.currentLon != null) {
				  parser.currentRoute.points.add(new GeoPoint(parser.currentLat, parser.currentLon, null));
			  }
		  }   else if(qName.equals("wpt")) {
				  if(parser.currentLat != null && parser.currentLon != null && parser.currentName != null) {
					  // Waypoints go into their own list whether or not a route is open.
					  parser.waypoints.add(new GeoPoint(parser.currentLat, parser.currentLon, parser.currentName));
				  } else if(parser.currentLat != null && parser.currentLon != null) {
					  parser.waypoints.add(new GeoPoint(parser.currentLat, parser.currentLon, null));
				  }
		  } else if(qName.equals("rtept")) {
			  if(parser.currentLat != null && parser.currentLon != null && parser.currentName != null) {
				  parser.currentRoute.points.add(new GeoPoint(parser.currentLat, parser.currentLon, parser.currentName));
			  } else if(parser.currentLat != null && parser.currentLon != null) {
				  parser.currentRoute.points.add(new GeoPoint(parser.currentLat, parser.currentLon, null));
			  }
		  } else if(qName.equals("name")) {
			  // Every name element sets currentName, including the own name of a track or route,
			  // and the next point's start clears it.
			  parser.currentName = parser.textBuffer.toString();
		  }   else if(qName.equals("trk")) {
			  if(parser.currentRoute != null) {
				  // Tracks and routes are kept in separate lists, which GpxParser.getRoutes joins.
				  parser.tracks.add(parser.currentRoute);
				  parser.currentRoute = null;
			  }
		  }   else if(qName.equals("rte")) {
			  if(parser.currentRoute != null) {
				  parser.routes.add(parser.currentRoute);
				  parser.currentRoute = null;
			  }
		  } else if(qName.equals("gpxx:DisplayColor")) {
			  if(parser.currentRoute != null) { 
				  // setColorByName turns an unknown color name into red.
				  parser.currentRoute.setColorByName(parser.textBuffer.toString());
			  }
		  }
	  }
	
}
