/*
 * Picks a document-to-HTML converter from the lower-cased path's extension: .odt and .ods give an
 * OdtConverter, .docx gives a DocxParser, and any other extension gives null, with an optional
 * Context passed on. Callers then set a listener and call convert.
 */
package info.bralenor.files.utils;

import android.content.Context;

/**
 * Base class for document to HTML converters. The factory methods pick
 * an implementation by file extension.
 */
public class DocumentParser {

    protected ConvertListener listener;
    public String previewPath;

    public static DocumentParser forFileName(String filePath) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".odt")) return new OdtConverter();
        else if (filePath.endsWith(".docx")) return new DocxParser();
        else if (filePath.endsWith(".ods")) return new OdtConverter();

        return null;
    }

    public static DocumentParser forFileNameWithContext(String filePath, Context context) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".odt")) return new OdtConverter(context);
        else if (filePath.endsWith(".docx")) return new DocxParser(context);
        else if (filePath.endsWith(".ods")) return new OdtConverter(context);

        return null;
    }

	public void setListener(ConvertListener listener) {
		this.listener = listener;
	}

    /**
     * Does nothing in this class; DocxParser overrides it to start a conversion, and results go
     * back through the listener field.
     */
    public void convert(Context context, String inputPath, boolean deleteSource) {
    }
}
