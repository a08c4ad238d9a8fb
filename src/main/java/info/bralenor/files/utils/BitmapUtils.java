/*
 * Handles local files for the file browser: a versioned thumbnail cache folder, MD5 content
 * fingerprints, bitmap loading with downscaling, text reading and recursive listings. The listing
 * methods share sortedChildren, which yields children in File's path order and an empty array for
 * unreadable folders. They turn files into FSItems through itemFor. getFileIconResource picks a
 * list icon by asking an FSItem built from the name what type of file it is.
 */
package info.bralenor.files.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import info.bralenor.files.R;
import info.bralenor.files.models.FSItem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final String CACHE_VERSION_FILE = ".cache_version";

    /**
     * Set by initCache, even when the folder given is null.
     */
    private static File cacheDir = null;

    /**
     * Sets up the thumbnail cache folder. Cached files of an older cache version are removed.
     */
    public static void initCache(File dir, int version) {
        cacheDir = dir;
        if (dir == null) {
            return;
        }
        dir.mkdirs();
        File marker = new File(dir, CACHE_VERSION_FILE);
        // A missing or unreadable marker reads as empty text, which never equals a version number,
        // so the cache is then cleared.
        String current = marker.exists() ? readTextFile(marker.getAbsolutePath()).trim() : "";
        if (!current.equals(String.valueOf(version))) {
            File[] files = dir.listFiles();
            if (files != null) {
                // Only plain files are removed, the marker included, so subfolders and their
                // contents survive; the marker is written again below with the new version.
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
            // If writing the marker fails, the error is only logged, and the next call clears the
            // cache again.
            try {
                FileOutputStream out = new FileOutputStream(marker);
                out.write(String.valueOf(version).getBytes());
                out.close();
            } catch (Exception e) {
                Logger.error(TAG, "initCache: " + e);
            }
        }
    }

    /**
     * MD5 of the file's content (hex); "" for folders and unreadable files.
     */
    public static String fingerPrintOf(String path) {
        try {
            File file = new File(path);
            if (!file.isFile()) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[65536];
            int len;
            while ((len = in.read(buf)) != -1) {
                md.update(buf, 0, len);
            }
            in.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff and printing two hex digits per byte gives a 32-character
                // lowercase string.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static BitmapDrawable loadDrawable(Context context, String path) {
        // Decodes at full size and returns null when the file is missing or cannot be decoded as
        // an image.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /**
     * Decodes an image file scaled down to fit into width x height (aspect ratio kept).
     */
    public static BitmapDrawable decodeScaledDrawable(Context context, String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only the image dimensions and allocates no pixels; a size that is
        // not positive means the file could not be read as an image.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the power-of-two sample while the halved image still covers the target on both
        // sides. For example, 4000x3000 into 500x500 stops at 4, because 8 would leave only 375
        // rows.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        // The remaining exact scale keeps the aspect ratio. Continuing the example, the 1000x750
        // decode gets scale min(0.5, 0.667) = 0.5 and becomes 500x375; an image that already fits
        // is left unscaled.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may return its input bitmap, which must then not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static String readTextFile(String path) {
        try {
            File file = new File(path);
            // The buffer size comes from file.length(), and the bytes become text in the platform
            // default charset; any failure gives an empty string.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();
            return new String(data);
        } catch (Exception e) {
            Logger.error(TAG, "readTextFile: " + e);
            return "";
        }
    }

    public static String readRawResource(Context context, int resId) {
        try {
            return StringUtil.readStream(context.getResources().openRawResource(resId));
        } catch (Exception e) {
            Logger.error(TAG, "readRawResource: " + e);
            return "";
        }
    }

    public static boolean isFile(String path) {
        // A null path is reported as not a file instead of throwing.
        return path != null && new File(path).isFile();
    }

    /**
     * Every file under the given path (recursive); the path itself if it is a file.
     */
    public static ArrayList listFiles(String path) {
        ArrayList<String> result = new ArrayList<String>();
        // Passing null for dirs makes collect gather files only.
        collect(new File(path), null, result);
        return result;
    }

    /**
     * "dir": the folder and its sub-folders (parents first); "files": all files below it.
     */
    public static HashMap getDirectoryContents(String path) {
        ArrayList<String> dirs = new ArrayList<String>();
        ArrayList<String> files = new ArrayList<String>();
        File root = new File(path);
        if (root.isDirectory()) {
            dirs.add(root.getAbsolutePath());
        }
        collect(root, dirs, files);
        HashMap map = new HashMap();
        map.put("dir", dirs);
        map.put("files", files);
        return map;
    }

    /**
     * Walks depth-first over the sorted children; a path that is neither a file nor a readable
     * folder adds nothing.
     */
    private static void collect(File file, ArrayList<String> dirs, ArrayList<String> files) {
        if (file.isFile()) {
            files.add(file.getAbsolutePath());
            return;
        }
        File[] children = sortedChildren(file);
        // The sub-folders of one level are added before descending, so every folder appears after
        // its parent: first root, then root/a and root/b, then the sub-folders of root/a.
        for (File child : children) {
            if (child.isDirectory() && dirs != null) {
                dirs.add(child.getAbsolutePath());
            }
        }
        for (File child : children) {
            collect(child, dirs, files);
        }
    }

    private static File[] sortedChildren(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return new File[0];
        }
        // File compares by abstract path name, so within one folder the order is by name.
        Arrays.sort(children);
        return children;
    }

    /**
     * FSItems of the files directly in root (files only, matching a depth-1 remote listing).
     */
    public static ArrayList listDirectory(String root, boolean computeFingerPrint) {
        ArrayList<FSItem> result = new ArrayList<FSItem>();
        for (File child : sortedChildren(new File(root))) {
            // Sub-folders are left out here, unlike in listTree.
            if (child.isFile()) {
                result.add(itemFor(child, computeFingerPrint));
            }
        }
        return result;
    }

    /**
     * FSItems of all files and folders below root (root itself excluded).
     */
    public static ArrayList listTree(String root, boolean computeFingerPrint) {
        ArrayList<FSItem> result = new ArrayList<FSItem>();
        addTree(new File(root), computeFingerPrint, result);
        return result;
    }

    private static void addTree(File dir, boolean computeFingerPrint, ArrayList<FSItem> result) {
        for (File child : sortedChildren(dir)) {
            // Each folder is followed at once by its own contents, in pre-order.
            result.add(itemFor(child, computeFingerPrint));
            if (child.isDirectory()) {
                addTree(child, computeFingerPrint, result);
            }
        }
    }

    private static FSItem itemFor(File file, boolean computeFingerPrint) {
        boolean dir = file.isDirectory();
        // Folders get size 0, and the fingerprint flag passed on is true only for files.
        return new FSItem(file.getName(), dir ? FSItem.TYPE_DIRECTORY : FSItem.TYPE_REGULAR, file.getAbsolutePath(),
                new Date(file.lastModified()), Double.valueOf(dir ? 0 : file.length()), computeFingerPrint && !dir);
    }

    /**
     * Drawable id of the list icon for a file name, chosen by its extension.
     */
    public static int getFileIconResource(String fileName) {
        // A null name is replaced by an empty one before the FSItem is built.
        FSItem item = new FSItem(fileName != null ? fileName : "");
        // The checks run in order and the first match wins, so a name that two tests accept gets
        // the earlier icon.
        if (item.isImageFile()) {
            return R.drawable.fileicon_image;
        } else if (item.isVideoFile()) {
            return R.drawable.fileicon_video;
        } else if (item.isAudioFile()) {
            return R.drawable.fileicon_audio;
        } else if (item.isPdfFile()) {
            return R.drawable.fileicon_pdf;
        } else if (item.isArchive()) {
            return R.drawable.fileicon_archive;
        } else if (item.isDocxFile() || item.isOpenDocument() || item.isEpubFile()) {
            return R.drawable.fileicon_document;
        } else if (item.isTextFile() || item.isHtmlFile() || item.isCsvFile()) {
            return R.drawable.fileicon_text;
        }
        return R.drawable.file;
    }

    public static int getIconResource(String fileName) {
        return getFileIconResource(fileName);
    }
}
