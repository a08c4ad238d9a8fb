/*
 * A KML style's id, line width, and line and fill color strings, with setters that prefix '#' to
 * an eight-character color that lacks one.
 */
package info.bralenor.files.utils.geo;

public class Style {
	public String styleId = "";
	public float lineWidth = 1.0f;
	public String lineColor = "#000000";
	public String fillColor = "#ff0000";
			
	public Style(String sid) {
		styleId = sid;
	}
	
	public void setFillColor(String c) {
		// "ff00ff00" becomes "#ff00ff00"; any other string is stored unchanged, with its digits in
		// file order.
		if(c.length() == 8 && !c.startsWith("#")) {
			fillColor = "#" + c;
		} else {
			fillColor = c;
		}
	}
	
	public void setLineColor(String c) {
		if(c.length() == 8 && !c.startsWith("#")) {
			lineColor = "#" + c;
		} else {
			lineColor = c;
		}
	}

}
