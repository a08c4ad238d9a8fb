// Stand-in for Play services' obfuscated Cast.ApplicationConnectionResult `c_2` (not served):
// a() = metadata, b() = application status, a_4() = session id, a_6() = was launched.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.ah;

public interface c_2 extends ah {
    Object a();

    String b();

    String a_4();

    boolean a_6();
}
