/*
 * An interface with no implementation here: it looks up f entries by String id, returns
 * collections and lists (one by int index) and a JSON object, and tests itself against another e.
 */
package com.google.android.gms.cast.a;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public interface e {

   int a_4();

   f a(String id);

   CharSequence a_5();

   Collection a_6();

   Collection a_7(e other);

   List a_8();

   List a(int index);

   JSONObject a();

   boolean a(e other);

   boolean a(String id, e other);

   int b_3();

   CharSequence b_4();

   List b();

   boolean b(e other);

   boolean b(String id, e other);

   int c_3();

   List c();

   boolean c(e other);

   boolean c(String id, e other);

   boolean d(e other);
}
