/*
 * Loads one image for a WebImageView on an AsyncTask. doInBackground resolves the source to a
 * local file, downloading http sources to a temporary cache file, then collects info lines and
 * decodes a scaled drawable. onPostExecute then shows the image or the view's error. Both ends
 * call isStale, so a view that has moved on to another source, or lacks its second child, drops
 * the result. items is written in the background and read on the UI thread afterwards.
 */
package info.bralenor.files.utils;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.widget.ImageView;

import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.views.WebImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads an image (a local path, or an http URL fetched with the current server's credentials)
 * scaled to about width x height into a WebImageView, and collects its EXIF lines for the info dialog.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, BitmapDrawable> {
    private static final String TAG = "ImageDownloadTask";
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_APERTURE, ExifInterface.TAG_ISO,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};

    private final WebImageView view;
    private final int width;
    private final int height;
    private String source = null;
    private ArrayList<CharSequence> items = null;

    public ImageDownloadTask(WebImageView view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    /**
     * Stale when the view has fewer than two children (setDisplayedChild(1) needs the second),
     * when no source is set yet, or when the view's current source is no longer this task's.
     */
    private boolean isStale() {
        return view.getChildCount() < 2 || source == null || !source.equals(view.getCurrentSource());
    }

    @Override
    protected BitmapDrawable doInBackground(String... params) {
        source = params[0];
        if (isStale()) {
            return null;
        }
        File temp = null;
        try {
            String path = source.startsWith("file://") ? source.substring(7) : source;
            if (source.startsWith("http")) {
                temp = File.createTempFile("BralenorFiles", "." + StringUtil.getFileExtension(source),
                        view.getContext().getCacheDir());
                download(source, temp);
                path = temp.getAbsolutePath();
            }
            items = readInfo(path);
            return BitmapUtils.decodeScaledDrawable(view.getContext(), path, width, height);
        } catch (Exception e) {
            Logger.error(TAG, "Unable to load " + source + ": " + e);
            return null;
        } finally {
            // The temp file is needed only while readInfo and the decoder read it, so it is
            // removed on every path once decoding is done.
            if (temp != null) {
                temp.delete();
            }
        }
    }

    private void download(String url, File target) throws Exception {
        // The URL is decoded first so that escapes already in it are not escaped a second time:
        // "a%20b" stays "a%20b" instead of becoming "a%2520b".
        String encodedUrl = EncodingUtils.encode(StringUtil.decodeUrl(url), "utf-8", EncodingUtils.SAFE_CHARS, false);
        HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        WebDavAccount server = AppModel.getInstance().getCurrentServer();
        // Basic auth is sent only for a server with a non-empty username. A null password becomes
        // empty, giving "user:" before Base64.
        if (server != null && server.getUsername() != null && server.getUsername().length() > 0) {
            String credentials = server.getUsername() + ":" + (server.getPassword() != null ? server.getPassword() : "");
            conn.setRequestProperty("Authorization", "Basic " + Base64Util.encode(credentials.getBytes("UTF-8")));
        }
        try {
            // Any status outside 200–299 is an error. For example, 404 throws "HTTP 404", which
            // doInBackground logs and turns into a null result.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[16384];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } finally {
            conn.disconnect();
        }
    }

    private ArrayList<CharSequence> readInfo(String path) {
        ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
        lines.add("File: " + StringUtil.getFileNameFromPath(source));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating the bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        lines.add("Size: " + opts.outWidth + " x " + opts.outHeight + " (" + new File(path).length() + " bytes)");
        try {
            ExifInterface exif = new ExifInterface(path);
            for (String tag : EXIF_TAGS) {
                String value = exif.getAttribute(tag);
                // ExifInterface fills in orientation 0 (undefined) for images without EXIF
                if (value != null && value.length() > 0 && !(tag.equals(ExifInterface.TAG_ORIENTATION) && value.equals("0"))) {
                    lines.add(tag + ": " + value);
                }
            }
        } catch (Exception e) {
            // not an EXIF-capable image
        }
        return lines;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (isStale()) {
            // A stale result is shown nowhere, so its bitmap is recycled here to free its memory
            // at once.
            if (drawable != null && drawable.getBitmap() != null) {
                drawable.getBitmap().recycle();
            }
            return;
        }
        // Items are set before the drawable check, so the info list is there even when the error
        // view is shown.
        view.setItems(items);
        ImageView iv = (ImageView) view.imageRef.get();
        if (drawable == null || iv == null) {
            view.showError();
            return;
        }
        iv.setImageDrawable(drawable);
        view.setDisplayedChild(1);
    }
}
