/*
 * An ImageView that loads its FSItem's thumbnail off the UI thread. loadThumbnail starts a thread
 * running ThumbnailLoader, which posts a ThumbnailUpdater through this view's handler to set the
 * drawable on the thread that built the view. As a ResultCallback, onResult expects an Integer and
 * starts the same load.
 */
package info.bralenor.files.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.models.FSItem;

public class ThumbnailImageView extends ImageView implements ResultCallback {
  FSItem item = null;
  Context context = null;
  /**
   * Bound to the constructing thread's looper; the loader posts its result here.
   */
  Handler handler = new Handler();
  private int resourceId = 0;

  @Override
  public void onMessage(String message) {
      // ignore
  }

  @Override
  public void onResult(Object rs) {
      Integer resourceId = (Integer)rs;
      loadThumbnail(resourceId);
  }

  @Override
  public void onError(int code, String message) {
  }

  public ThumbnailImageView(Context context) {
    super(context);
    this.context = context;
  }

  public ThumbnailImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public ThumbnailImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  @Override
  public void setImageResource (int id) {
      // Remembered so getResourceId can report the last resource shown.
      this.resourceId = id;
      super.setImageResource(id);
  }

  public int getResourceId() {
      return resourceId;
  }

  public void setItem(FSItem item) {
    this.item = item;
  }

  public void loadThumbnail(Integer rid) {
    // Without an item, no load starts.
    if (null != item) {
      new Thread(new ThumbnailLoader(this, this)).start();
    }
  }

}
