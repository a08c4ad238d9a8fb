// Stand-in for Play services' obfuscated MediaInfo `as` (not served): what is sent to the receiver.
package com.google.android.gms.cast;

public class as {
    final String contentId;
    final String contentType;
    final int streamType;
    final au metadata;

    as(String contentId, String contentType, int streamType, au metadata) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.streamType = streamType;
        this.metadata = metadata;
    }
}
