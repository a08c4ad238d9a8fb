/*
 * WebDAV MOVE to an already encoded URL; URI.create throws IllegalArgumentException when the
 * string is not a valid URI.
 */
package info.bralenor.files.dav.client.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * WebDAV MOVE request.
 */
public class MoveRequest extends HttpRequestBase {

    public MoveRequest(String url) {
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return "MOVE";
    }
}
