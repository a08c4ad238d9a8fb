/*
 * Turns each frame of a TIFF file into a temporary JPEG, builds one HTML page listing them as
 * images with a placeholder for oversized frames, then posts a TiffPagesLoadRunnable to load it,
 * keeping a progress dialog up for the run.
 */
package info.bralenor.files.Activities;

import android.graphics.Bitmap;

import info.bralenor.files.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

class TiffPagesRenderer implements Runnable {
    final GenericViewActivity activity;
    final String path;
    final String baseUrl;

    TiffPagesRenderer(GenericViewActivity genericViewActivity, String path, String baseUrl)
    {
        this.activity = genericViewActivity;
        this.path = path;
        this.baseUrl = baseUrl;
    }

    @Override
    public void run()
    {
        try {
            // showProgress here always pairs with hideProgress in finally, even when an IOException stops
            // rendering.
            this.activity.showProgress();
            StringBuffer localStringBuffer = new StringBuffer();
            int frameCount = ImageUtil.tiffNumberOfFrames(this.path);
            localStringBuffer.append("<html><body>");
            // Each frame is written to a temporary JPEG and referenced from the generated page
            for (int frame=0; frame<frameCount; frame++) {
                File localFile = File.createTempFile("BralenorFiles", ".jpg");
                String jpegPath = localFile.getAbsolutePath();
                // Each temp path is recorded in the activity's tempFiles as soon as the file
                // exists, before the frame is checked or written.
                this.activity.tempFiles.add(jpegPath);
                // The TIFF reader holds one frame open at a time: open, read size and pixels, then
                // tiffClose in both branches before the next frame.
                ImageUtil.tiffOpen(this.path, frame);
                int width = ImageUtil.tiffGetWidth();
                int height = ImageUtil.tiffGetHeight();
                // Frames at or above 3072 pixels on either side are not converted; e.g. 2000x1500
                // becomes a JPEG while 4000x1000 gets the "Unable to load image!" div.
                if ((width < 3072) && (height < 3072)) {
                    Bitmap localBitmap = Bitmap.createBitmap(ImageUtil.tiffGetBytes(), ImageUtil.tiffGetWidth(), ImageUtil.tiffGetHeight(), Bitmap.Config.ARGB_8888);
                    FileOutputStream localFileOutputStream = new FileOutputStream(localFile.getAbsolutePath());
                    localBitmap.compress(Bitmap.CompressFormat.JPEG, 85, localFileOutputStream);
                    localFileOutputStream.close();
                    ImageUtil.tiffClose();
                    // The img width is the frame's pixel width, so each page is laid out at its
                    // native width.
                    localStringBuffer.append(String.format(Locale.US, "<img src=\"%s\" width=\"%d\" /><br />", jpegPath, width));
                } else {
                    ImageUtil.tiffClose();
                    localStringBuffer.append("<div>Unable to load image!</div>");
                }
            }
            localStringBuffer.append("</body></html>");
            this.activity.handler.post(new TiffPagesLoadRunnable(this, localStringBuffer));
        } catch (IOException e) {
            // On IOException no page is posted to the WebView.
            e.printStackTrace();
        } finally {
            this.activity.hideProgress();
        }

    }
}
