/*
 * Converts a .docx file into an HTML preview. convert empties a docx folder in the app cache, then
 * starts a DocxConvertTask thread, which calls unzipDocx. The task and its XML handlers then read
 * and fill the package-private fields here: the extracted part paths, the body and style text, and
 * the maps for styles, list styles and relations. The helpers turn WordprocessingML attributes
 * into CSS. copyStyleAttributes maps one property element into a map, toCss renders that map,
 * readColor normalises colours and twipsToPt converts twentieths of a point.
 */
package info.bralenor.files.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;

import info.bralenor.files.models.AppModel;

public class DocxParser extends DocumentParser
{
    private static final String TAG = "DOCXParser";
    
    String extractDir;
    String stylesPath;
    String relsPath;
    String numberingPath;
    
	private File tempFile = null;
    /**
     * A Handler made without a Looper argument binds to the thread that constructs the parser, so
     * the parser must be built on a thread with a Looper; the task posts its notifications through
     * it.
     */
    Handler uiHandler = new Handler();
    
    StringBuffer bodyBuffer = new StringBuffer();
    StringBuffer styleBuffer = new StringBuffer();
    HashMap stylesMap = new HashMap();
    HashMap listStyles = new HashMap();
    HashMap relations = new HashMap(); // rId -> target (media/image1.png, http://...)
    
    Context context = null;
    
    public DocxParser() {
        super();
    }
    
    public DocxParser(Context context) {
        super();
        this.context = context;
    }
    
    /**
     * extract returns the directory it actually used, or null on failure. Only on success are all
     * part paths and the preview path joined onto that directory. extractDir must already be set,
     * which convert does before starting the task.
     */
    final String unzipDocx(final String filePath) {
        ZipArchiver unzipUtil = new ZipArchiver();

        String extractResult = unzipUtil.extract(filePath, extractDir);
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

    /**
     * Children are removed before their directory, because a directory must be empty to delete.
     * Only the top entry's delete result is returned.
     */
    private static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                deleteRecursive(child);
            }
        }

        // rename to a unique name first, then delete the renamed file
        File fileDeleted = new File(file.getAbsolutePath() + System.currentTimeMillis());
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
        // extractDir is set with a trailing slash before the task starts, since unzipDocx reads it
        // on the worker thread.
        extractDir = StringUtil.joinPath(AppModel.getInstance().getCacheDir(), "docx");
        extractDir = StringUtil.ensureTrailingSlash(extractDir);
        
        // clear cache
        deleteRecursive(new File(extractDir));
        Thread convertTask = new Thread(new DocxConvertTask(this, inputPath, deleteSource));
        convertTask.start();
    }
    
    /**
     * A w:val of "auto" becomes "#000000" only when autoIsBlack is set, otherwise null. A value
     * already starting with "#" is kept. Any other value gets the prefix, so "FF0000" gives
     * "#FF0000". A missing attribute gives null.
     */
    String readColor(Attributes atts, String name, boolean autoIsBlack) {
        String result = null;
        String value = atts.getValue(name);
        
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
    

    /**
     * Strips a namespace prefix: "w:b" gives "b"; a name without a colon is returned unchanged.
     */
    static String localName(String qName) {
        int i = qName.indexOf(':');
        return i < 0 ? qName : qName.substring(i + 1);
    }

    /**
     * A missing w:val counts as on, so a bare b element means bold. Only "0", "false" and "none"
     * switch a property off.
     */
    private static boolean isOn(Attributes atts) {
        String v = atts.getValue("w:val");
        return v == null || !(v.equals("0") || v.equals("false") || v.equals("none"));
    }

    /**
     * 1440 twips / 20 gives "72.0pt". Locale.US keeps the decimal point as ".". A non-numeric
     * value gives null, and callers then skip the property.
     */
    private static String twipsToPt(String twips) {
        try {
            return String.format(Locale.US, "%.1fpt", Integer.parseInt(twips) / 20.0);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Maps a WordprocessingML paragraph or run property element onto CSS properties.
    void copyStyleAttributes(String name, Attributes atts, HashMap styleMap) {
        String val = atts.getValue("w:val");
        if (name.equals("b")) {
            styleMap.put("font-weight", isOn(atts) ? "bold" : "normal");
        } else if (name.equals("i")) {
            styleMap.put("font-style", isOn(atts) ? "italic" : "normal");
        } else if (name.equals("u")) {
            styleMap.put("text-decoration", isOn(atts) ? "underline" : "none");
        } else if (name.equals("strike") || name.equals("dstrike")) {
            // Strike only writes when on, so it replaces any underline set by an earlier u
            // element; it never clears one.
            if (isOn(atts)) styleMap.put("text-decoration", "line-through");
        } else if (name.equals("caps")) {
            if (isOn(atts)) styleMap.put("text-transform", "uppercase");
        } else if (name.equals("smallCaps")) {
            if (isOn(atts)) styleMap.put("font-variant", "small-caps");
        } else if (name.equals("color")) {
            String color = readColor(atts, "w:val", true);
            if (color != null) styleMap.put("color", color);
        } else if (name.equals("sz") && val != null) {
            try {
                // Sizes are in half-points: "24" gives "12.0pt". An unparsable size leaves the map
                // unchanged.
                styleMap.put("font-size", String.format(Locale.US, "%.1fpt", Integer.parseInt(val) / 2.0));
            } catch (NumberFormatException e) {
            }
        } else if (name.equals("rFonts")) {
            String font = atts.getValue("w:ascii");
            if (font == null) font = atts.getValue("w:hAnsi");
            if (font != null) styleMap.put("font-family", String.format("\"%s\"", font));
        } else if (name.equals("highlight") && val != null && !val.equals("none")) {
            styleMap.put("background-color", val);
        } else if (name.equals("shd")) {
            String fill = readColor(atts, "w:fill", false);
            if (fill != null) styleMap.put("background-color", fill);
        } else if (name.equals("vertAlign") && val != null) {
            if (val.equals("superscript")) styleMap.put("vertical-align", "super");
            else if (val.equals("subscript")) styleMap.put("vertical-align", "sub");
            // Any value other than baseline sets font-size to 58%, overwriting a size an earlier
            // sz element put in the map.
            if (!val.equals("baseline")) styleMap.put("font-size", "58%");
        } else if (name.equals("jc") && val != null) {
            // Unrecognised justification values fall back to left.
            if (val.equals("both") || val.equals("distribute")) styleMap.put("text-align", "justify");
            else if (val.equals("center")) styleMap.put("text-align", "center");
            else if (val.equals("right") || val.equals("end")) styleMap.put("text-align", "right");
            else styleMap.put("text-align", "left");
        } else if (name.equals("ind")) {
            String left = atts.getValue("w:left");
            if (left == null) left = atts.getValue("w:start");
            String firstLine = atts.getValue("w:firstLine");
            String hanging = atts.getValue("w:hanging");
            if (left != null && twipsToPt(left) != null) styleMap.put("margin-left", twipsToPt(left));
            if (firstLine != null && twipsToPt(firstLine) != null) styleMap.put("text-indent", twipsToPt(firstLine));
            // Hanging is applied after firstLine, so when both are present the negative indent
            // wins: hanging "360" gives "-18.0pt".
            if (hanging != null && twipsToPt(hanging) != null) styleMap.put("text-indent", "-" + twipsToPt(hanging));
        } else if (name.equals("spacing")) {
            String before = atts.getValue("w:before");
            String after = atts.getValue("w:after");
            if (before != null && twipsToPt(before) != null) styleMap.put("margin-top", twipsToPt(before));
            if (after != null && twipsToPt(after) != null) styleMap.put("margin-bottom", twipsToPt(after));
        }
    }

    // CSS declarations of a property map; keys starting with "w:" are numbering data, not CSS.
    static String toCss(HashMap styleMap) {
        StringBuilder css = new StringBuilder();
        for (Object key : styleMap.keySet()) {
            // "w:" keys are skipped, so a map holding font-weight=bold and a numbering entry
            // yields just "font-weight:bold;". Declaration order follows HashMap iteration, not
            // insertion.
            if (!((String) key).startsWith("w:")) {
                css.append(key).append(':').append(styleMap.get(key)).append(';');
            }
        }
        return css.toString();
    }
}
