// Stand-in for Play services' obfuscated Cast entry point `a_2` (not served): a_6 = Cast.API,
// a_7 = Cast.CastApi. A Cast device is a device: every call is recorded in `calls` and answered
// plainly (success while the client is connected).
package com.google.android.gms.cast;

import com.google.android.gms.common.api.ab;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.u;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class a_2 {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static final Object a_6 = "Cast.API";

    public static final CastApi a_7 = new CastApi();

    static Status statusFor(u client) {
        return client != null && client.a() ? Status.SUCCESS : Status.FAILED;
    }

    public static class CastApi {
        // launchApplication
        public ab a(u client, String applicationId, final boolean relaunch) {
            calls.add("launch " + applicationId);
            final Status status = statusFor(client);
            final String sessionId = status.b_5() ? "session-" + calls.size() : null;
            return new ab(new c_2() {
                public Status a_5() { return status; }
                public Object a() { return null; }
                public String b() { return ""; }
                public String a_4() { return sessionId; }
                public boolean a_6() { return status.b_5(); }
            });
        }

        // setMessageReceivedCallbacks
        public void a(u client, String namespace, bn callbacks) throws IOException {
            calls.add("listen " + namespace);
        }

        // stopApplication
        public ab c(u client) {
            calls.add("stopApplication");
            return new ab(statusFor(client));
        }

        // removeMessageReceivedCallbacks
        public void a_9(u client, String namespace) throws IOException {
            calls.add("unlisten " + namespace);
        }
    }
}
