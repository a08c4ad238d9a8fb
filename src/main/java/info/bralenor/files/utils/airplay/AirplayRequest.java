/*
 * Base class for the receiver's commands. Subclasses store query parameters with addParam and
 * build their text with formatRequest, which writes a request line, Content-Length and User-Agent
 * headers and an optional body.
 */
package info.bralenor.files.utils.airplay;

import info.bralenor.files.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AirplayRequest {
    private Map params = new HashMap();
    protected String method = "POST";


    protected void addParam(String key, Object value){
        // The value must be non-null; it is stored as its toString form.
        params.put(key, value.toString());
    }

    protected String formatRequest(String command, String body){
        String query = "";
        if(params.keySet().size() != 0){
            query = "?";
        }

        for (Object key : params.keySet()) {
            try {
                // Values are URL-encoded as UTF-8, so a rate of 1.0 gives "?value=1.0".
                query += key + "=" + URLEncoder.encode((String) params.get(key), "utf-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error("AirplayCommand", e.getMessage(), e);
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        // Lines end with "\n" only; a RateRequest gives "POST /rate?value=1.0
        // HTTP/1.1\nContent-Length: 0\nUser-Agent: MediaControl/1.0\n".
        String str = String.format(Locale.US, "%s /%s%s HTTP/1.1\nContent-Length: %d\nUser-Agent: MediaControl/1.0\n",
                method, command, query, body == null ? 0 : body.length());
        if(body != null && body.length() != 0){
            // The leading newline makes the blank line that separates headers from body.
            str += "\n" + body;
        }
        return str;

    }

    public abstract String buildRequest();
}
