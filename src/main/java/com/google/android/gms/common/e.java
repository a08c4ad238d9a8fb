package com.google.android.gms.common;

import android.content.Intent;

/**
 * Adds an int code to the message and Intent passed up to UserRecoverableException.
 */
public class e extends UserRecoverableException {

   private final int a;


   e(int code, String message, Intent intent) {
      super(message, intent);
      this.a = code;
   }

   public int a_4() {
      return this.a;
   }
}
