/*
 * Wraps an ab delegate, built from a GoogleApiClient, a name and Cast.CastApi, and forwards every
 * instance call to it. The static factory hands a new wrapper to the delegate and returns the
 * PendingResult the delegate produces. Most PendingResult methods come in pairs: one takes an
 * explicit target, and the other fills the target from a_4(). Both pass the JSON payload and a
 * fixed int code through one private method.
 */
package com.google.android.gms.cast.a;

import com.google.android.gms.c.ab;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import org.json.JSONObject;

public final class a_2 {
   public static final int b = 2151;
   public static final int a = 2150;
   public static final int d = 1;
   public static final int c = 0;
   public static final int g = 4;
   public static final int f = 3;
   public static final int e = 2;
   public static final int h = 5;
   public static final int i = 6;
   public static final int j = 0;
   public static final int l = 2;
   public static final int k = 1;
   public static final int n = 1;
   public static final int p = 3;
   public static final int m = 0;
   public static final int q = 4;
   public static final int o = 2;
   /**
    * Delegate set once in the constructor; every method below routes through it.
    */
   private final ab a_4;


   public a_2(ab delegate) {
      this.a_4 = delegate;
   }

   static PendingResult a(ab delegate) {
      // The delegate is given a wrapper around itself, and the PendingResult it returns is what
      // the factory's callers receive.
      return delegate.a(new a_2(delegate));
   }

   public static PendingResult a(GoogleApiClient client, String name) {
      return a(new ab(client, name, Cast.CastApi));
   }

   // Sends a request of the given type to the given target.
   private PendingResult a(String target, int type, JSONObject payload) {
      return this.a_4.a(target, type, payload);
   }

   /**
    * This is the only synchronized method, so it serialises only with other calls to this method
    * on the same wrapper.
    */
   public synchronized e a() {
      return this.a_4.a_5();
   }

   public void a(d_2 listener) {
      this.a_4.a(listener);
   }

   public void a(String name) {
      this.a_4.a(name);
   }

   public void a_5() {
      this.a_4.a_7();
   }

   /**
    * Default target used by every single-argument overload below.
    */
   public String a_4() {
      return this.a_4.b_3();
   }

   public boolean a_8() {
      return this.a_4.a_9();
   }

   public PendingResult a(String target, JSONObject payload) {
      // Code 3; a(JSONObject) is the same call with a_4() as the target.
      return this.a(target, 3, payload);
   }

   public PendingResult a(JSONObject payload) {
      return this.a(this.a_4(), 3, payload);
   }

   public PendingResult e(String target, JSONObject payload) {
      return this.a(target, 2, payload);
   }

   public PendingResult e(JSONObject payload) {
      return this.a(this.a_4(), 2, payload);
   }

   /**
    * Unlike the coded methods, this goes to the delegate's a_8 and yields no PendingResult to wait
    * on.
    */
   public void a_6(String target, JSONObject payload) {
      this.a_4.a_8(target, payload);
   }

   public void a_7(JSONObject payload) {
      this.a_6(this.a_4(), payload);
   }

   /**
    * Goes straight to the delegate's two-argument a, with no int code added.
    */
   public PendingResult f(String target, JSONObject payload) {
      return this.a_4.a(target, payload);
   }

   public PendingResult f(JSONObject payload) {
      return this.f(this.a_4(), payload);
   }

   /**
    * Code 6; c(JSONObject) uses a_4() as the target.
    */
   public PendingResult c(String target, JSONObject payload) {
      return this.a(target, 6, payload);
   }

   public PendingResult c(JSONObject payload) {
      return this.a(this.a_4(), 6, payload);
   }

   /**
    * Code 4; b(JSONObject) uses a_4() as the target.
    */
   public PendingResult b(String target, JSONObject payload) {
      return this.a(target, 4, payload);
   }

   public PendingResult b(JSONObject payload) {
      return this.a(this.a_4(), 4, payload);
   }

   /**
    * Code 5; d(JSONObject) uses a_4() as the target.
    */
   public PendingResult d(String target, JSONObject payload) {
      return this.a(target, 5, payload);
   }

   public PendingResult d(JSONObject payload) {
      return this.a(this.a_4(), 5, payload);
   }
}
