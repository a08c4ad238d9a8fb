/*
 * HTTP DELETE on an already encoded URL, without a body; URI.create throws
 * IllegalArgumentException for an invalid string.
 */
package info.bralenor.files.dav.client.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * WebDAV DELETE request.
 */
public class DeleteRequest extends HttpRequestBase {

    public DeleteRequest(String url) {
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
