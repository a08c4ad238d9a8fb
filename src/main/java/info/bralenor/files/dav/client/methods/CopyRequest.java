/*
 * WebDAV COPY to an already encoded URL; an invalid one makes URI.create throw
 * IllegalArgumentException.
 */
package info.bralenor.files.dav.client.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * WebDAV COPY request.
 */
public class CopyRequest extends HttpRequestBase {

    public CopyRequest(String url) {
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return "COPY";
    }
}
