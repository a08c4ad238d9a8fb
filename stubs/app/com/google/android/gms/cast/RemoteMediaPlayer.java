// Stand-in for Play services' RemoteMediaPlayer (play-services-cast works only through the Play
// services app, which this host does not have). A Cast device is a device: commands are recorded in
// Cast.calls and answered plainly; the listeners hear of status changes on the main thread.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer {
    private OnStatusUpdatedListener statusListener;
    private OnMetadataUpdatedListener metadataListener;
    private MediaInfo media;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long position = 0;

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        this.statusListener = listener;
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        this.metadataListener = listener;
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return command(client, "pause", MediaStatus.PLAYER_STATE_PAUSED, position);
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return command(client, "play", MediaStatus.PLAYER_STATE_PLAYING, position);
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long positionMs) {
        return command(client, "seek " + positionMs, playerState, positionMs);
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
        if (client != null && client.isConnected()) {
            media = mediaInfo;
            if (metadataListener != null) {
                post(metadataListener);
            }
        }
        return command(client, "load " + mediaInfo.contentId + " \"" + mediaInfo.metadata.values.get(MediaMetadata.KEY_TITLE) + "\" " + mediaInfo.contentType,
                autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, 0);
    }

    /**
     * Always 0 here; Play services gives the loaded media's duration.
     */
    public long getStreamDuration() {
        return 0;
    }

    /**
     * Returns the last commanded position; Play services estimates the position from elapsed time
     * while the media plays.
     */
    public long getApproximateStreamPosition() {
        return position;
    }

    public MediaStatus getMediaStatus() {
        return media == null ? null : new MediaStatus(playerState);
    }

    public String getNamespace() {
        return "urn:x-cast:com.google.cast.media";
    }

    private PendingResult<MediaChannelResult> command(GoogleApiClient client, String call, int newState, long newPosition) {
        final Status status = Cast.statusFor(client);
        Cast.calls.add(call);
        if (status.isSuccess()) {
            playerState = newState;
            position = newPosition;
            if (statusListener != null) {
                post(statusListener);
            }
        }
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            public Status getStatus() { return status; }
        });
    }

    private void post(final Object listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof OnStatusUpdatedListener) {
                    ((OnStatusUpdatedListener) listener).onStatusUpdated();
                } else {
                    ((OnMetadataUpdatedListener) listener).onMetadataUpdated();
                }
            }
        });
    }

    public interface MediaChannelResult extends Result {
    }

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }
}
