/*
 * Converts between a JSON object whose values are item objects and a HashMap from the same keys to
 * FSItem instances, in either direction, printing and skipping entries that fail.
 */
package info.bralenor.files.utils;

import info.bralenor.files.models.FSItem;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FSItemJson {
  
  /**
   * Unparseable input gives an empty map, never null; a key whose value is not a JSON object, or
   * whose FSItem constructor throws JSONException, is left out.
   */
  public static HashMap parseItems(String jsonString){
    
    HashMap map = new HashMap();
    
    try {            
      JSONObject jsonData = new JSONObject(jsonString);
      Iterator<?> keyIterator = jsonData.keys();
      
      while(keyIterator.hasNext()){
        
        try{
          String key = keyIterator.next().toString();
          JSONObject jsonItem = jsonData.getJSONObject(key);
          FSItem item = new FSItem(jsonItem);
          
          map.put(key, item);
          
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return map;
  }
  
  /**
   * Keys must be Strings and values FSItems, or the casts throw.
   */
  public static JSONObject toJson(HashMap items){
    
    JSONObject object = new JSONObject();
    
    Iterator iter = items.keySet().iterator();
    while(iter.hasNext()){
      String key = (String) iter.next();
      FSItem item = (FSItem)items.get(key);
      
      try {
        
        object.put(key, item.toJson());
        
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    
    return object;
  }

}
