/*
 * Extracts an ODF document into the app cache and provides the buffers and style mapping that the
 * SAX handlers use to build an HTML preview. convert wipes the cache folder and starts an
 * OdtConvertTask on a new thread, handing it this converter; convertFile unpacks the archive and
 * works out the paths of content.xml, styles.xml and the preview file. The handlers append markup
 * to bodyHtml and CSS to styleCss, and call copyStyleAttributes to turn ODF formatting attributes
 * into CSS properties gathered in a map.
 */
package info.bralenor.files.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;

import info.bralenor.files.models.AppModel;

import org.xml.sax.Attributes;

public class OdtConverter extends DocumentParser {

    private static final String TAG = "ODTParser";

    /**
     * Folder the archive is extracted into; convert sets it to the cache's "odt" folder, and
     * convertFile replaces it with the folder the extractor reports.
     */
    private String workDir;

    /**
     * Path of styles.xml inside the extracted folder, set by convertFile.
     */
    String stylesPath;

    private File tempFile = null;
    /**
     * Created with no arguments, so it is bound to the Looper of the thread that constructs the
     * converter.
     */
    Handler mainHandler = new Handler();

    /**
     * HTML body and CSS text accumulated by OdtContentHandler and OdtStylesHandler; both are
     * package-private so the handlers can append to them directly.
     */
    StringBuffer bodyHtml = new StringBuffer();
    StringBuffer styleCss = new StringBuffer();

    Context context = null;

    public OdtConverter(Context context){
        this.context = context;
    }

    public OdtConverter(){

    }

    /**
     * Returns the path of content.xml, or null when extraction returns null, in which case
     * workDir, stylesPath and previewPath keep their previous values; previewPath is not declared
     * here, so it is inherited from DocumentParser.
     */
    final String convertFile(String odtPath){
        ZipArchiver unzipper = new ZipArchiver();
        String contentXmlPath = null;

        String contentDir = unzipper.extract(odtPath, workDir);
        if(contentDir != null){
            workDir = contentDir;
            contentXmlPath = StringUtil.joinPath(contentDir, "content.xml");
            stylesPath = StringUtil.joinPath(contentDir, "styles.xml");
            previewPath = StringUtil.joinPath(contentDir, "preview.html");
        }
        return contentXmlPath;
    }

    /**
     * Children are deleted before their directory because File.delete fails on a directory that is
     * not empty; the returned result is only that of deleting the top-level file.
     */
    private static boolean deleteRecursively(File file){
        if (file.isDirectory()){
            // Recursively delete contents.
            for (File innerFile: file.listFiles()){
                deleteRecursively(innerFile);
            }
        }
        return file.delete();
    }

    /**
     * Removes the "odt" folder under the app cache directory together with everything extracted
     * into it.
     */
    public static void clearCache(){
        String odtCacheDir = StringUtil.joinPath(AppModel.getInstance().getCacheDir(), "odt");
        File dir = new File(odtCacheDir);
        deleteRecursively(dir);
    }

    @Override
    public void convert(Context context, String source, boolean deleteSource) {
        String cacheDir = AppModel.getInstance().getCacheDir();
        String odtCacheDir = StringUtil.joinPath(cacheDir, "odt");
        this.workDir = odtCacheDir;
        this.workDir = StringUtil.ensureTrailingSlash(this.workDir);
        File dir = new File(this.workDir);
        // Clears the previous extraction so files from an earlier document cannot mix with the new
        // one.
        deleteRecursively(dir);
        // The conversion runs on a separate thread, so convert returns before any output exists.
        Thread worker = new Thread(new OdtConvertTask(this, source, deleteSource));
        worker.start();

    }

    // Maps ODF formatting attributes onto CSS properties.
    void copyStyleAttributes(boolean inStyleBlock, HashMap styleMap, Attributes attrs){
        try {
            // Properties are only recorded inside a style block; outside one the call changes
            // nothing.
            if (inStyleBlock){
                String marginTop       = attrs.getValue("fo:margin-top");
                String marginBottom    = attrs.getValue("fo:margin-bottom");
                String marginLeft      = attrs.getValue("fo:margin-left");
                String marginRight     = attrs.getValue("fo:margin-right");
                String indent                       = attrs.getValue("fo:text-indent");

                // A later put replaces an earlier one under the same key, so the last attribute
                // read for a CSS property wins.
                if (marginTop!=null)
                    styleMap.put("margin-top", marginTop);
                if (marginBottom!=null)
                    styleMap.put("margin-bottom", marginBottom);
                if (marginLeft!=null)
                    styleMap.put("margin-left", marginLeft);
                if (marginRight!=null)
                    styleMap.put("margin-right", marginRight);
                if (indent!=null)
                    styleMap.put("text-indent", indent);

                String fontName         = attrs.getValue("style:font-name");
                String fontSize         = attrs.getValue("fo:font-size");
                String fontWeight       = attrs.getValue("fo:font-weight");
                String fontStyle        = attrs.getValue("fo:font-style");
                String foreColor       = attrs.getValue("fo:color");
                String underlineStyle =  attrs.getValue("style:text-underline-style");

                // Only the "solid" underline style becomes text-decoration: underline; other
                // underline styles add nothing.
                if (null!=underlineStyle){
                        if (underlineStyle.equals("solid"))
                            styleMap.put("text-decoration", "underline");
                }

                if (null!=fontName)
                    styleMap.put("font-family", String.format("\"%s\"", fontName));

                if (null!=fontSize)
                    styleMap.put("font-size", fontSize);

                if (null!=fontWeight)
                    styleMap.put("font-weight", fontWeight);

                if (null!=fontStyle)
                    styleMap.put("font-style", fontStyle);

                if (null!=foreColor)
                    styleMap.put("color", foreColor);


                String width = attrs.getValue("style:width");
                String borderModel = attrs.getValue("table:border-model");

                // "collapsing" maps to border-collapse: collapse, and any other model maps to
                // separate.
                if (null!=borderModel){
                        if (borderModel.equals("collapsing"))
                            styleMap.put("border-collapse", "collapse");
                        else
                            styleMap.put("border-collapse", "separate");

                    }


                if (width!=null)
                styleMap.put("width", width);

                // style:column-width is read after style:width, so when both are present the
                // column width is kept.
                width = attrs.getValue("style:column-width");
                if (width!=null)
                    styleMap.put("width", width);

                String bkColor = attrs.getValue("fo:background-color");
                if (bkColor != null){
                    styleMap.put("background-color", bkColor);
                }

                String borderTop = attrs.getValue("fo:border-top");
                String borderRight = attrs.getValue("fo:border-right");
                String borderBottom = attrs.getValue("fo:border-bottom");
                String borderLeft = attrs.getValue("fo:border-left");

                if (borderTop != null)
                    styleMap.put("border-top", borderTop);
                if (borderRight != null)
                    styleMap.put("border-right", borderRight);
                if (borderBottom != null)
                    styleMap.put("border-bottom", borderBottom);
                if (borderLeft != null)
                    styleMap.put("border-left", borderLeft);

                String textPos = attrs.getValue("style:text-position");
                if (textPos!=null) {
                    // Any text position shrinks the font to 58%, overriding an fo:font-size from
                    // the same element because it is set afterwards; values starting with "super"
                    // or "sub" also choose the vertical alignment.
                    styleMap.put("font-size", "58%");
                    if (textPos.startsWith("super"))
                        styleMap.put("vertical-align", "super");
                    else if (textPos.startsWith("sub"))
                        styleMap.put("vertical-align", "sub");
                }
                String textAlign = attrs.getValue("fo:text-align");
                if (textAlign!=null) {
                    styleMap.put("text-align", textAlign);
                }
                String lineHeight = attrs.getValue("fo:line-height");
                if (lineHeight!=null) {
                    styleMap.put("line-height", lineHeight);
                }
            }
        } catch (Exception e) {
        }
    }
}
