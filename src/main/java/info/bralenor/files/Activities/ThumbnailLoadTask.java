/*
 * Loads one MediaStore mini thumbnail off the UI thread and shows it in a given ImageView.
 * doInBackground fetches the bitmap by image id through the application's content resolver.
 * onPostExecute runs on the UI thread and sets the bitmap on the view only if the bitmap is not
 * null and the weakly referenced view is still present. When no bitmap comes back, the cell keeps
 * the placeholder the adapter set.
 */
package info.bralenor.files.Activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ThumbnailLoadTask extends AsyncTask<Object, Void, Bitmap> {
    final MultiImagePickerActivity activity;
    private final WeakReference imageRef;
    private ImageView imageView;
    private int imageId;

    @Override
    protected Bitmap doInBackground(Object... params) {
        return loadThumbnail(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showThumbnail(bitmap);
    }

    public ThumbnailLoadTask(MultiImagePickerActivity activity, ImageView imageView, int imageId) {
        this.activity = activity;
        this.imageRef = new WeakReference(imageView);
        this.imageView = imageView;
        this.imageId = imageId;
    }

    protected Bitmap loadThumbnail(Object... params) {
        return MediaStore.Images.Thumbnails.getThumbnail(this.activity.getApplicationContext().getContentResolver(), this.imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    protected void showThumbnail(Bitmap result) {
        if (this.imageRef != null && result != null) {
            ImageView imageView = (ImageView) this.imageRef.get();
            if(imageView != null) {
                imageView.setImageBitmap(result);
            }
        }
    }
}
