/*
 * WebDAV PROPFIND that can carry an XML body; it defaults to Depth 1, meaning the collection and
 * its direct children, and setDepth replaces that header.
 */
package info.bralenor.files.dav.client.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * WebDAV PROPFIND request.
 */
public class PropFindRequest extends HttpEntityEnclosingRequestBase {

    public PropFindRequest(String url) {
        setURI(URI.create(url));
        setHeader("Depth", "1");
        setHeader("Content-Type", "text/xml; charset=utf-8");
    }

    @Override
    public String getMethod() {
        return "PROPFIND";
    }

    public void setDepth(String depth) {
        setHeader("Depth", depth);
    }
}
