package com.google.android.gms.cast.a;

import com.google.android.gms.common.api.Result;

/**
 * Extends Result with one accessor returning an a_2 instance.
 */
public interface b_2 extends Result {

   a_2 a_4();
}
