/*
 * Forms the second half of the thumbnail job: SyncItemThumbnailLoader builds it with its result
 * and posts it, so run executes on the main thread, where iconView may be changed.
 */
package info.bralenor.files.adapters;

import android.graphics.drawable.Drawable;

import info.bralenor.files.utils.BitmapUtils;

/**
 * Runs on the main thread and puts the loader's result into the row icon. It falls back to the
 * type icon for the file name when nothing was found.
 */
class SyncItemThumbnailUpdater implements Runnable {

    final SyncItemThumbnailLoader loader;
    final Drawable         icon;

    SyncItemThumbnailUpdater(SyncItemThumbnailLoader _loader, Drawable _icon) {
        loader = _loader;
        icon = _icon;
    }

    @Override
    public void run() {
        // The row was given to another item while this loaded.
        if (loader.holder.item != loader.item) {
            // Checked again here, without the lock, because the row may have been rebound between
            // the post and this run.
            return;
        }
        if (icon != null) {
            // Scaled by the adapter even when the loader already scaled an app icon to width and
            // height.
            Drawable scaled = loader.adapter.scaleIcon(icon, loader.width, loader.height);
            loader.holder.iconView.setImageDrawable(scaled);
        } else {
            loader.holder.iconView.setImageResource(BitmapUtils.getIconResource(loader.item.getFileName()));
        }
    }
}
