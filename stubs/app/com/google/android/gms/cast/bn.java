// Stand-in for Play services' obfuscated RemoteMediaPlayer `bn` (not served). A Cast device is a
// device: commands are recorded in a_2.calls and answered plainly; the listeners hear of status
// changes on the main thread. a(u) = pause, c(u) = play, a(u, long) = seek, a(u, as, boolean) =
// load, b_3() = stream duration, a_4() = approximate position, a_6() = media status,
// a_7() = namespace.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ab;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.u;

public class bn {
    private co statusListener;
    private cl metadataListener;
    private as media;
    private int playerState = 1;
    private long position = 0;

    public void a(co listener) {
        this.statusListener = listener;
    }

    public void a(cl listener) {
        this.metadataListener = listener;
    }

    public ab a(u client) {
        return command(client, "pause", 3, position);
    }

    public ab c(u client) {
        return command(client, "play", 2, position);
    }

    public ab a(u client, long positionMs) {
        return command(client, "seek " + positionMs, playerState, positionMs);
    }

    public ab a(u client, as mediaInfo, boolean autoplay) {
        if (client != null && client.a()) {
            media = mediaInfo;
            if (metadataListener != null) {
                post(metadataListener);
            }
        }
        return command(client, "load " + mediaInfo.contentId + " \"" + mediaInfo.metadata.values.get("com.google.android.gms.cast.metadata.TITLE") + "\" " + mediaInfo.contentType,
                autoplay ? 2 : 3, 0);
    }

    public long b_3() {
        return 0;
    }

    public long a_4() {
        return position;
    }

    public az a_6() {
        return media == null ? null : new az(playerState);
    }

    public String a_7() {
        return "urn:x-cast:com.google.cast.media";
    }

    private ab command(u client, String call, int newState, long newPosition) {
        final Status status = a_2.statusFor(client);
        a_2.calls.add(call);
        if (status.b_5()) {
            playerState = newState;
            position = newPosition;
            if (statusListener != null) {
                post(statusListener);
            }
        }
        return new ab(new ck() {
            public Status a_5() { return status; }
        });
    }

    private void post(final Object listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof co) {
                    ((co) listener).a();
                } else {
                    ((cl) listener).a();
                }
            }
        });
    }
}
