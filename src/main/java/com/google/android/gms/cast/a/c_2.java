package com.google.android.gms.cast.a;

import com.google.android.gms.common.api.Result;

import org.json.JSONObject;

/**
 * Extends Result with long, String and JSON object accessors.
 */
public interface c_2 extends Result {

   long a_4();

   String a_6();

   JSONObject a();
}
