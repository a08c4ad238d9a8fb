/*
 * Answers java.net authentication requests with the username and password from the playlist
 * activity's credentials, read again on each request so later changes to them take effect.
 */
package info.bralenor.files.Activities;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class AudioPlaylistAuthenticator extends Authenticator {
    final AudioPlaylistActivity playlist;

    AudioPlaylistAuthenticator(final AudioPlaylistActivity playlist) {
        this.playlist = playlist;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(playlist.credentials.getUsername(), playlist.credentials.getPassword().toCharArray());
    }
}
