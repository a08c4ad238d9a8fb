/*
 * WebDAV MKCOL on an already encoded URL; URI.create throws IllegalArgumentException for an
 * invalid one, and no body is sent.
 */
package info.bralenor.files.dav.client.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * WebDAV MKCOL request.
 */
public class CreateFolderRequest extends HttpRequestBase {

    public CreateFolderRequest(String url) {
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return "MKCOL";
    }
}
