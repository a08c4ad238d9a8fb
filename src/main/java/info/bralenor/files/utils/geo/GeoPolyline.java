/*
 * A line of GeoPoints with an optional name and an ARGB color int that defaults to opaque red. The
 * color can also be set from a name through a lookup table built in the constructor.
 */
package info.bralenor.files.utils.geo;

import java.util.ArrayList;
import java.util.HashMap;

public class GeoPolyline extends GeoFeature {
	public String name = null;
	public int color = 0xffff0000;
	   /**
	    * Per-instance table from lowercase color names to ARGB ints, filled in the constructor.
	    */
	   HashMap colorNames;
	   
	public ArrayList points;

	public GeoPolyline() {
		name = null;
		color = 0xffff0000; //red
		colorNames = new HashMap();
		points = new ArrayList();
        colorNames.put("green" , 0xff00ff00);
        colorNames.put("red" , 0xffff0000);
        colorNames.put("blue" , 0xff0000ff);
        colorNames.put("black" , 0xff000000);
        colorNames.put("yellow" , 0xffffff00);
        colorNames.put("purple" , 0xff800080);
        colorNames.put("brown" , 0xffa52a2a);
        colorNames.put("darkred" , 0xffff0000);
        colorNames.put("darkgreen" , 0xff00ff00);
        colorNames.put("darkyellow" , 0xffffff00);
        colorNames.put("darkblue" , 0xff0000ff);
        colorNames.put("darkmagenta" , 0xffff00ff);
        colorNames.put("darkcyan" , 0xff00ffff);
        colorNames.put("lightgray" , 0xffcccccc);
        colorNames.put("darkgray" , 0xff444444);
        colorNames.put("magenta" , 0xffff00ff);
        colorNames.put("cyan" , 0xff00ffff);
        colorNames.put("white" , 0xffffffff);
        colorNames.put("transparent" , 0x00000000);
        
	}

	  
	  /**
	   * Lowercases the input before the lookup, so "Blue" gives 0xff0000ff, and a name not in the
	   * table falls back to red. A null name throws, since toLowerCase is called on it.
	   */
	  public void setColorByName(String cName) {
		  String lcName = cName.toLowerCase();

		  if(colorNames.containsKey(lcName)) {
			  color = (Integer)colorNames.get(lcName);	
		  } else {
			  // default red
			  color = 0xffff0000;
		  }
		  
	  }
	
}
