/*
 * Parses a raw reply. The first header line gives the status code and the word after it, and the
 * remaining lines become a name-to-value map split at ':'. When Content-Type is text/parameters,
 * each body line is split the same way into parameters.
 */
package info.bralenor.files.utils.airplay;

import java.util.HashMap;
import java.util.Map;

public class AirplayResponse {
    private int statusCode;
    private String statusLine;
    private Map headers = new HashMap();
    private String body;
    private Map parameters = new HashMap();
    public AirplayResponse(String header, String body) {
        String[] headers = header.split("\n");
        String[] status = headers[0].split(" ");
        // "HTTP/1.1 200 OK" gives code 200 and statusLine "OK"; only the third word is kept.
        statusCode = Integer.parseInt(status[1]);
        statusLine = status[2];
        for (int i = 1; i < headers.length; i++) {
            String[] parts = headers[i].split(":");
            // Only the text between the first and second colon is kept as the value.
            this.headers.put(parts[0], parts[1].trim());
        }

        if (body == null) {
            return;
        }

        this.body = body;
        String contentType = (String) this.headers.get("Content-Type");
        // The match ignores case; other content types leave parameters empty.
        if ("text/parameters".equalsIgnoreCase(contentType)) {
            headers = body.split("\n");
            for (String part : headers) {
                String[] bodyParts = part.split(":");
                // A line "duration: 120.5" stores key "duration" with value "120.5".
                parameters.put(bodyParts[0], bodyParts[1].trim());
            }
        }

    }

    public int getStatusCode() { return statusCode; }

    public String getStatusLine() {
        return statusLine;
    }

    public Map getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public boolean hasParameters() {
        return !parameters.isEmpty();
    }

    public Map getParameters() {
        return parameters;
    }
}
