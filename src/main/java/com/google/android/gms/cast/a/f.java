/*
 * An interface exposing an int, a String, a JSON object and two flags.
 */
package com.google.android.gms.cast.a;

import org.json.JSONObject;

public interface f {

   int a_4();

   String a_5();

   JSONObject a_6();

   boolean a();

   boolean b();
}
