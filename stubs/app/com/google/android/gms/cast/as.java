// Stand-in for Play services' obfuscated MediaInfo `as` (not served): what is sent to the receiver.
package com.google.android.gms.cast;

public class as {
    final String contentId;
    final String contentType;
    final au metadata;

    as(String contentId, String contentType, au metadata) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.metadata = metadata;
    }
}
