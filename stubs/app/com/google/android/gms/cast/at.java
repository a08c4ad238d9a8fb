// Stand-in for Play services' obfuscated MediaInfo.Builder `at` (not served): a(String) =
// setContentType, a(int) = setStreamType, a(au) = setMetadata, a() = build.
package com.google.android.gms.cast;

public class at {
    private final String contentId;
    private String contentType;
    private au metadata;

    public at(String contentId) {
        this.contentId = contentId;
    }

    public at a(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public at a(int streamType) {
        return this;
    }

    public at a(au metadata) {
        this.metadata = metadata;
        return this;
    }

    public as a() {
        return new as(contentId, contentType, metadata);
    }
}
