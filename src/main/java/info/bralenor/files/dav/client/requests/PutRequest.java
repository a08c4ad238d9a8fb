/*
 * HTTP PUT to an already encoded URL; the body is whatever entity is set on it, such as a
 * progress-reporting upload entity.
 */
package info.bralenor.files.dav.client.requests;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * WebDAV PUT request carrying an upload entity.
 */
public class PutRequest extends HttpEntityEnclosingRequestBase {

    public PutRequest(String url) {
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
