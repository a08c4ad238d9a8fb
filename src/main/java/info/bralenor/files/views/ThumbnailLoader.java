/*
 * Runnable that loads the source view's item thumbnail on its own thread. It posts the result to
 * the source's handler, where a ThumbnailUpdater applies it to the target view.
 */
package info.bralenor.files.views;

import android.graphics.drawable.BitmapDrawable;

class ThumbnailLoader implements Runnable {
  final ThumbnailImageView source;
  final ThumbnailImageView target;

  ThumbnailLoader(ThumbnailImageView source, ThumbnailImageView target) {
    this.source = source;
    this.target = target;
  }

  @Override
  public void run() {
    BitmapDrawable thumbnail = this.source.item.loadThumbnail(this.source.context, 0, 0, null);
    // Posting hands the drawable to the handler's thread before any view is touched.
    this.source.handler.post(new ThumbnailUpdater(this, thumbnail));
  }
}
