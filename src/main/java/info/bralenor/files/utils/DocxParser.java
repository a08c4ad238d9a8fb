package info.bralenor.files.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;

import org.xml.sax.Attributes;

import info.bralenor.files.models.AppModel;

public class DocxParser extends DocumentParser
{
    private static final String TAG = "DOCXParser";
    
    /**
     * unzipDocx replaces this with the directory ZipArchiver reports.
     */
    String extractDir;
    String stylesPath;
    String relsPath;
    String numberingPath;
    
	private File tempFile = null;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so construct
     * this on the UI thread.
     */
    Handler uiHandler = new Handler();
    
    StringBuffer bodyBuffer = new StringBuffer();
    StringBuffer styleBuffer = new StringBuffer();
    HashMap stylesMap = new HashMap();
    HashMap listStyles = new HashMap();
    
    Context context = null;
    
    public DocxParser() {
        super();
    }
    
    public DocxParser(Context context) {
        super();
        this.context = context;
    }
    
    /**
     * Returns the document.xml path, or null if extraction failed. The sibling paths are set
     * without checking that those files exist.
     */
    final String unzipDocx(final String filePath) {
        ZipArchiver unzipUtil = new ZipArchiver();

        String extractResult = unzipUtil.transform(filePath, extractDir);
        String documentPath = null;
        
        if (extractResult != null) {
            extractDir = extractResult;

            documentPath = StringUtil.joinPath(extractDir, "word/document.xml");
            stylesPath = StringUtil.joinPath(extractDir, "word/styles.xml");
            relsPath = StringUtil.joinPath(extractDir, "word/_rels/document.xml.rels");
            numberingPath = StringUtil.joinPath(extractDir, "word/numbering.xml");
            previewPath = StringUtil.joinPath(extractDir, "word/preview.html");
        }
        return documentPath;
    }

    private static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Children are removed first so the directory is empty when its own delete runs.
            for (File child : files) {
                deleteRecursive(child);
            }
        }

        // rename to a unique name first, then delete the renamed file
        File fileDeleted = new File(file.getAbsolutePath() + System.currentTimeMillis());
        // Renamed to the path plus a millisecond timestamp, then deleted. The result reflects only
        // the final delete.
        file.renameTo(fileDeleted);
        
        return fileDeleted.delete();
    }
    
    /**
     * clear temporary files
     */
    public static void clearTempFiles() {
        String extractDir = StringUtil.joinPath(AppModel.getInstance().getCacheDir(), "docx");
        deleteRecursive(new File(extractDir));
    }

    @Override
    public void convert(Context context, String inputPath, boolean deleteSource) {
        // Every conversion uses one fixed cache directory, wiped first, so the previous preview is
        // removed.
        extractDir = StringUtil.joinPath(AppModel.getInstance().getCacheDir(), "docx");
        extractDir = StringUtil.ensureTrailingSlash(extractDir);
        
        // clear cache
        deleteRecursive(new File(extractDir));
        final String docxPath = inputPath;
        final boolean deleteSourceFile = deleteSource;
        // Conversion runs on a new background thread; results come back through uiHandler.
        Thread convertTask = new Thread(new DocxConvertTask(this, docxPath, deleteSourceFile));
        convertTask.start();
    }
    
    private String readColor(Attributes atts, String name, boolean autoIsBlack) {
        String result = null;
        String value = atts.getValue(name);
        
        // "auto" maps to black only when autoIsBlack is set, otherwise null. Other values get a
        // leading # if missing, e.g. "FF0000" becomes "#FF0000".
        if (value != null && value.equals("auto")) {
            if (autoIsBlack) {
                result = "#000000";
            }
        } else if (value != null && value.startsWith("#")) {
            result = value;
        } else if (value != null) {
            result = "#" + value;
        }
        
        return result;
    }
    
}
