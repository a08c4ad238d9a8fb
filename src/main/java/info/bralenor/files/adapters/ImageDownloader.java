/*
 * display sets the view's tag to the path, then either shows a cached drawable at once or blanks
 * the view and starts a LoadTask. The task decodes at SIZE×SIZE in the background, then on the UI
 * thread caches the result and shows it only if the view's tag still equals its path.
 */
package info.bralenor.files.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import info.bralenor.files.utils.BitmapUtils;

/**
 * Loads scaled images from local paths into ImageViews in the background, with a small memory
 * cache. A recycled view shows only the image of the path it was last asked for.
 */
public class ImageDownloader {
    private static final int SIZE = 256;

    /**
     * LruCache counts entries by default, so at most 64 drawables are kept and the least recently
     * used are evicted first.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(64);

    public void display(String path, ImageView imageView) {
        // The tag is set before the cache lookup, so it always names the latest path requested for
        // this view.
        imageView.setTag(path);
        BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            imageView.setImageDrawable(cached);
            return;
        }
        // Clearing first keeps a recycled view from showing the previous path's image while the
        // new one loads.
        imageView.setImageDrawable(null);
        new LoadTask(path, imageView).execute();
    }

    private class LoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final String path;
        private final ImageView imageView;

        LoadTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            return BitmapUtils.decodeScaledDrawable(imageView.getContext(), path, SIZE, SIZE);
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            if (drawable != null) {
                cache.put(path, drawable);
                // A view rebound to another path keeps its new image, but the decoded drawable is
                // still cached for later calls.
                if (path.equals(imageView.getTag())) {
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }
}
