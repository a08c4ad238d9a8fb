/*
 * Runnable posted to the view's handler that sets the loaded drawable on the loader's target view,
 * on that handler's thread.
 */
package info.bralenor.files.views;

import android.graphics.drawable.BitmapDrawable;

class ThumbnailUpdater implements Runnable {
  final ThumbnailLoader loader;
  final BitmapDrawable drawable;

  ThumbnailUpdater(ThumbnailLoader loader, BitmapDrawable drawable) {
    this.loader = loader;
    this.drawable = drawable;
  }

  @Override
  public void run() {
    this.loader.target.setImageDrawable(this.drawable);
  }
}
