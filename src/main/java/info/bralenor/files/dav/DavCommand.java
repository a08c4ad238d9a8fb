/*
 * Subclasses implement execute and read the client and base URL that DavClient.execute sets on
 * them just before calling it; both stay null if execute is called any other way.
 */
package info.bralenor.files.dav;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Base of the WebDAV commands DavClient runs: it hands each command the shared http client and the
 * account's base URL.
 */
public abstract class DavCommand {

    private DefaultHttpClient httpClient = null;
    private String baseUrl = null;

    public abstract void execute(String commandName, RequestData request);

    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(DefaultHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * The account's base URL, decoded and ending with "/".
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
