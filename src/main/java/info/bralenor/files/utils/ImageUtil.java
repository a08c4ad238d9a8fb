/*
 * Static helpers for three jobs. One converts EMF files to SVG with the com.document.convert
 * parser. Another shows a button's drawable in gray when the button is disabled. The rest are JNI
 * bindings to a TIFF library. Most of the TIFF natives take no file name, so they act on state the
 * native side keeps between calls.
 */
package info.bralenor.files.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import com.document.convert.core.output.FileTarget;
import com.document.convert.core.output.OutputStreamTarget;
import com.document.convert.core.parser.Parser;
import com.document.convert.core.parser.ResultHandler;
import com.document.convert.core.parser.StreamHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ImageUtil {

    static {
        // Runs when the class is first initialized. If either library is missing, the whole class
        // fails to load, and the drawable helpers become unusable too.
        System.loadLibrary("tiff");
        System.loadLibrary("modtiff");
    }

    /**
     * Streams the SVG straight into the destination file while parsing. parseNext is called until
     * it returns false. Any exception is printed and swallowed, so callers cannot tell if the
     * conversion failed.
     */
    public static void convertEmfToSvg(String source, String destination) {
        try {
            FileInputStream in = new FileInputStream(source);

            File file = new File(destination);

            OutputStreamTarget target = new OutputStreamTarget(StringUtil.getFileNameFromPath(destination), new FileOutputStream(file));
            StreamHandler consumer = new StreamHandler(target);
            Parser parser = new Parser(in, consumer);

            while (parser.parseNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resource output goes under resourceFolder while the SVG text builds up in the ResultHandler.
     * That text is written only after parsing ends, so a failure during parsing leaves no
     * destination file.
     */
    public static void convertEmfToSvg(String source, String resourceFolder, String destination) {
        try {
            FileInputStream in = new FileInputStream(source);

            File file = new File(resourceFolder);
            FileTarget target = new FileTarget(file);
            ResultHandler consumer = new ResultHandler(target);
            Parser parser = new Parser(in, consumer);

            while (parser.parseNext());

            //Write the collected result as UTF-8 to the destination file
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(destination), "UTF-8");
            out.write(consumer.getResult());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setButtonState(Context context, boolean enabled, ImageButton button, int drawableId) {
        button.setEnabled(enabled);

        Drawable drawable = context.getResources().getDrawable(drawableId);

        // Loads the drawable again on every call. The disabled state gets a gray-tinted copy.
        button.setImageDrawable(enabled ? drawable : grayOut(drawable));
    }

    public static Drawable grayOut(Drawable drawable) {
        Drawable gray = null;

        if (drawable != null) {
            // mutate() is called first so the color filter does not change the constant state that
            // other drawables from the same resource share. SRC_IN keeps the image's alpha shape
            // and paints it all gray. A null input returns null.
            gray = drawable.mutate();
            gray.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }

        return gray;
    }


    public static native int tiffOpen(String fname, int resolution);
    public static native int[] tiffGetBytes();
    public static native void tiffClose();
    public static native int tiffGetHeight();
    public static native int tiffGetWidth();
    /**
     * Unlike the other getters, this one takes the file name directly.
     */
    public static native int tiffNumberOfFrames(String fname);
}
