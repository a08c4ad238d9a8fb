/*
 * Without a position, GET /scrub asks for progress; with one, POST /scrub moves playback there.
 */
package info.bralenor.files.utils.airplay;

public class ScrubRequest extends  AirplayRequest {

    public ScrubRequest(){
        method ="GET";
    }

    public ScrubRequest(double position){
        addParam("position", position);
    }

    @Override
    public String buildRequest() {
        return formatRequest("scrub", null);
    }
}
