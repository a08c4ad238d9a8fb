/*
 * A VideoView that tells an optional VideoPlaybackListener after each start or pause call. The
 * listener runs after the super call returns, and nothing is reported while no listener is set.
 */
package info.bralenor.files.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
  private VideoPlaybackListener listener;

  public CustomVideoView(Context context) {
    super(context);
  }

  public CustomVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setPlaybackListener(VideoPlaybackListener l) {
    this.listener = l;
  }

  @Override
  public void pause() {
    super.pause();
    if(listener!=null) {
      listener.onPause();
    }
  }

  @Override
  public void start() {
    super.start();
    if(listener!=null) {
      listener.onStart();
    }
  }
}
