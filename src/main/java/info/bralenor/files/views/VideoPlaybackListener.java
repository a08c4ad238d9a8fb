/*
 * CustomVideoView calls these after its start and pause calls.
 */
package info.bralenor.files.views;

public interface VideoPlaybackListener {
  public void onStart();
  public void onPause();
}
