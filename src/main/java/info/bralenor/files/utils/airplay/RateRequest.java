/*
 * Sets the playback rate with POST /rate; the client sends 0.0 to pause and 1.0 to resume.
 */
package info.bralenor.files.utils.airplay;

public class RateRequest extends AirplayRequest {
    public RateRequest(double value) {
        addParam("value", value);
    }

    @Override
    public String buildRequest() {
        return formatRequest("rate", null);
    }
}
