/*
 * Receives AirPlayClient playback events after each command's reply arrives.
 */
package info.bralenor.files.utils.airplay;

public interface AirPlayListener {

    void onPlay();
    void onProgress(Double duration, Double position);
    void onPause();
    void onResume();
    void onStop();
}
