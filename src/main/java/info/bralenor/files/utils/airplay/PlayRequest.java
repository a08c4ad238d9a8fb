/*
 * Builds the play command, whose body gives the media URL and start position as "name: value"
 * lines.
 */
package info.bralenor.files.utils.airplay;

import java.util.Locale;

public class PlayRequest extends AirplayRequest {

    private String contentLocation;
    private double startPosition;

    public PlayRequest(String contentLocation, double startPosition) {
        this.contentLocation = contentLocation;
        this.startPosition = startPosition;
    }

    @Override
    public String buildRequest() {
        // Locale.US %f prints six decimals with a dot: 12.5 becomes "12.500000".
        return formatRequest("play",
                String.format(Locale.US, "Content-Location: %s\nStart-Position: %f\n", contentLocation, startPosition));
    }
}
