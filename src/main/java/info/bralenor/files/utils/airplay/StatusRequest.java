/*
 * Builds a body-less POST /status request with no query parameters.
 */
package info.bralenor.files.utils.airplay;

public class StatusRequest extends AirplayRequest{
    @Override
    public String buildRequest() {
        return formatRequest("status", null);
    }
}
