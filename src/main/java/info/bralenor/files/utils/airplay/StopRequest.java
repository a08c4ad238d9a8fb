/*
 * Builds the body-less POST /stop request that the client's stop() sends.
 */
package info.bralenor.files.utils.airplay;

public class StopRequest extends AirplayRequest {
    @Override
    public String buildRequest() {
        return formatRequest("stop", null);
    }
}
