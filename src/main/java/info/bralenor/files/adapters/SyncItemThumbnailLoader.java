/*
 * Runs off the main thread. It first checks, under the holder's lock, that the row still shows its
 * item, then tries the item's cached thumbnail, then an app icon for the file's name. Whatever it
 * gets, possibly null, goes to a SyncItemThumbnailUpdater posted through the adapter's main
 * handler. The holder, width and height are kept in fields so the updater can check the row again
 * and size the result.
 */
package info.bralenor.files.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import info.bralenor.files.models.FSSyncItem;

/**
 * Background job that produces a thumbnail, or failing that the icon of an app that opens the
 * file, and posts it to the UI thread. thumbnailsEnabled is read again here, so the work is
 * skipped if it was turned off in the meantime.
 */
class SyncItemThumbnailLoader implements Runnable {

    final SyncItemAdapter   adapter;

    final FSSyncItem        item;
    final int               width;
    final int               height;
    /**
     * Shared with the adapter's bind code; it serves both as the lock and as the place where the
     * row's current item is checked.
     */
    final SyncItemRowViews      holder;


    SyncItemThumbnailLoader(SyncItemAdapter _adapter, FSSyncItem _fsItem, int _width, int _height, SyncItemRowViews _holder) {
        adapter = _adapter;
        item = _fsItem;
        width = _width;
        height = _height;
        holder = _holder;
    }

    @Override
    public void run() {

        Drawable icon = null;

        // The row was given to another item before this ran. A bind waits while this checks and
        // starts the load, which may give the icon view this item.
        synchronized (holder) {
            if (holder.item != item) {
                // Returns without posting anything, so this job never touches the row's icon.
                return;
            }

            if (item.isCachedImage() == true && adapter.thumbnailsEnabled == true) {
                // Runs inside the lock and receives the icon view, so a bind cannot hand the row
                // to another item while the load starts.
                icon = item.loadThumbnail(adapter.context, width, height, holder.iconView);
            }
        }

        // Reached when there is no cached image, when loadThumbnail gave null, or when thumbnails
        // are off; in the last case icon stays null and the updater sets the type icon.
        if (icon == null && adapter.thumbnailsEnabled == true) {
            String filename;
            // The local path is preferred. Otherwise the DAV URI supplies the name and extension.
            if (item.getLocalPath() != null) {
                filename = item.getLocalPath();
            } else {
                filename = item.getDavUri();
            }
            icon = adapter.getFileIcon(filename);

            if (icon != null) {
                // The cast requires getFileIcon to return a BitmapDrawable for any non-null
                // result.
                Bitmap tmp = ((BitmapDrawable)icon).getBitmap();
                // The icon is scaled to the file icon's size. A null result is still posted so the
                // fallback icon gets set.
                tmp = Bitmap.createScaledBitmap(tmp, width, height, true);
                icon = new BitmapDrawable(adapter.context.getResources(), tmp);
            }

        }

        // Posts even a null icon, so the main thread settles the row's icon in every case except
        // the early return above.
        adapter.mainHandler.post(new SyncItemThumbnailUpdater(this, icon));

    }

}
