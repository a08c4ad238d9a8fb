// Stand-in for Play services' MediaInfo and its Builder (play-services-cast works only through the
// Play services app, which this host does not have): what is sent to the receiver.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    final String contentId;
    final String contentType;
    final MediaMetadata metadata;

    MediaInfo(String contentId, String contentType, MediaMetadata metadata) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.metadata = metadata;
    }

    public static class Builder {
        private final String contentId;
        private String contentType;
        private MediaMetadata metadata;

        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * The stream type is dropped here, whereas Play services' builder keeps it in the
         * MediaInfo.
         */
        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(contentId, contentType, metadata);
        }
    }
}
