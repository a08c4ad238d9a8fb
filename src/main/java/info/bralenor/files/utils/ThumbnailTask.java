/*
 * Makes a JPEG thumbnail of an image file in the background and reports the outcome to a
 * ResultCallback. doInBackground turns the execute arguments into strings for createThumbnail,
 * which decodes a scaled drawable through BitmapUtils, compresses it and writes the file.
 * onPostExecute then hands the returned 0 to notifyResult. Only a failed decode sets failed, so
 * onError is sent for that or for cancellation, and onResult otherwise.
 */
package info.bralenor.files.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import info.bralenor.files.callback.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ThumbnailTask extends AsyncTask {

    private Exception error = null;
    private ResultCallback callback;
    private boolean failed = false;
    private Context context = null;
    /**
     * errorCode and error are not assigned after construction, so onError receives 0 and an empty
     * message.
     */
    private int errorCode = 0;

    public ThumbnailTask(Context context, ResultCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {

    }

    protected void notifyResult(Integer result) {
        if (this.callback != null) {
            if (this.failed || this.isCancelled()) {
                this.callback.onError(this.errorCode, this.error != null ? this.error.getMessage() : "");
            } else {
                this.callback.onResult(result);
            }
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute when the task is cancelled; it sends the
        // same code and message as a failure.
        if (this.callback != null) {
            this.callback.onError(this.errorCode, this.error != null ? this.error.getMessage() : "");
        }
    }

    protected Integer createThumbnail(String... params) {

        int result = 0;

        // Arguments in order: source image path, thumbnail path, width, height; the last two must
        // parse as integers or parseInt throws.
        String orig = params[0];
        String thumb = params[1];
        int width = Integer.parseInt(params[2]);
        int height = Integer.parseInt(params[3]);
        // JPEG quality on the 0 to 100 scale that Bitmap.compress uses.
        int quality = 40;

        BitmapDrawable bitmap = BitmapUtils.decodeScaledDrawable(this.context, orig, width, height);

        if (bitmap != null) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.getBitmap().compress(Bitmap.CompressFormat.JPEG, quality, stream);

            byte[] byteArray = stream.toByteArray();

            File thumbFile = new File(thumb);
            try {
                // Write errors are only printed, not flagged, so the caller still gets onResult; a
                // missing parent directory fails here.
                thumbFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(thumbFile);
                fos.write(byteArray);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            failed = true;
        }

        return result;
    }

    public Exception getError() {
        return error;
    }

    /**
     * Arrays.copyOf into a String[] throws ArrayStoreException if any argument is not a String.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // execute(...) on the raw type passes an Object[], which cannot be cast to String[]
        return createThumbnail(Arrays.copyOf(params, params.length, String[].class));
    }


    @Override
    protected void onPostExecute(Object result) {
        notifyResult((Integer) result);
    }
}
