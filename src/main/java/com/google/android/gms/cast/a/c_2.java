package com.google.android.gms.cast.a;

import com.google.android.gms.common.api.ah;

import org.json.JSONObject;

/**
 * Extends ah with long, String and JSON object accessors.
 */
public interface c_2 extends ah {

   long a_4();

   String a_6();

   JSONObject a();
}
