/*
 * Runs one DOCX-to-HTML conversion on its own thread. It unzips the file through the parser, then
 * parses four XML parts in a fixed order: relationships, the optional numbering part, styles, then
 * the document. Each part goes to a SAX handler built on the same parser. The head and collected
 * styles are written to the preview file before the document part is parsed. Style text added
 * during that parse is written before the style block closes. Every outcome posts a
 * DocxConvertNotifier to the parser's UI handler when a listener is set; after an exception,
 * previewPath is cleared first.
 */
package info.bralenor.files.utils;

import info.bralenor.files.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class DocxConvertTask implements Runnable {
    // external entities referenced by the document's XML are never loaded
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    };

    final DocxParser parser;
    final String docxPath;
    final boolean deleteSource;

    DocxConvertTask(DocxParser parser, String docxPath, boolean deleteSource) {
        this.parser = parser;
        this.docxPath = docxPath;
        this.deleteSource = deleteSource;
    }

    @Override
    public void run() {
        // On success unzipDocx also sets the styles, relations, numbering and preview paths used
        // below; null means the archive could not be extracted.
        String documentPath = parser.unzipDocx(docxPath);

        if (documentPath == null) {
            // notify listener - failed
            if (parser.listener != null) {
                parser.uiHandler.post(new DocxConvertNotifier(this));
            }

            return; // exit on error
        }

        // delete the source file if requested
        if (deleteSource) {
            // The source is removed only after extraction succeeded, so a failed unzip leaves it
            // in place.
            File docxFile = new File(docxPath);
            if (docxFile.exists()) docxFile.delete();
        }

        File documentFile = new File(documentPath);
        // An archive can extract without containing word/document.xml; that case is reported the
        // same way as a failed unzip.
        if (!documentFile.exists()) {
            if (parser.listener != null) parser.uiHandler.post(new DocxConvertNotifier(this));
            return; // exit on error
        }

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = null;

        try {
            // This base CSS goes into styleBuffer ahead of anything appended later, so later rules
            // follow it in the page.
            parser.styleBuffer.append(
                    "html, body, p { width: 100%;}p {margin: 0px; padding: 0px;}"
                    + "table { border-collapse:collapse;border-spacing:0;empty-cells:show;width:100%;}"
                    + "td {}"
                    + "h1, h2, h3, h4, h5, h6 { clear:both }"
                    + ".bullet{font-weight:bold;margin-left:25px;margin-right:15px;}"
                    + ".lvl1 {margin-left:45px;}.lvl2 {margin-left:55px;}.lvl3{margin-left:65px;}\n"
            );

            saxParser = factory.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();
            reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
            RelationsXmlHandler relationsHandler = new RelationsXmlHandler(parser);
            reader.setContentHandler(relationsHandler);
            reader.parse(new InputSource(new FileInputStream(parser.relsPath)));

            // Numbering is optional and parsed only when its file exists. The relations and styles
            // parts are opened unconditionally, so a missing one throws and ends in the catch
            // block.
            if (BitmapUtils.isFile(parser.numberingPath)) {
                saxParser = factory.newSAXParser();
                reader = saxParser.getXMLReader();
                reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
                NumberingXmlHandler numberingHandler = new NumberingXmlHandler(parser);
                reader.setContentHandler(numberingHandler);
                reader.parse(new InputSource(new FileInputStream(parser.numberingPath)));
            }

            saxParser = factory.newSAXParser();
            reader = saxParser.getXMLReader();
            reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
            StylesXmlHandler stylesHandler = new StylesXmlHandler(parser);
            reader.setContentHandler(stylesHandler);
            reader.parse(new InputSource(new FileInputStream(parser.stylesPath)));

            // write head and styles
            FileOutputStream fos = new FileOutputStream(parser.previewPath);
            fos.write("<!DOCTYPE html>\n<html><head><style type=\"text/css\">".getBytes());
            fos.write(parser.styleBuffer.toString().getBytes());
            // The buffer is replaced once its contents are written, so only style text added while
            // the document part is parsed is written again at the length check below.
            parser.styleBuffer = new StringBuffer();

            saxParser = factory.newSAXParser();
            reader = saxParser.getXMLReader();
            reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
            reader.setContentHandler(new DocumentXmlHandler(parser));
            reader.parse(new InputSource(new FileInputStream(documentPath)));

            if (parser.styleBuffer.length() > 0) {
                fos.write(parser.styleBuffer.toString().getBytes());
            }

            fos.write("</style>".getBytes());

            // The search script is embedded only when the parser was built with a Context, because
            // reading the raw resource needs one.
            if (parser.context != null) {
                fos.write(String.format("<script>%s</script>", BitmapUtils.readRawResource(parser.context, R.raw.search)).getBytes());
            }

            fos.write("</head><body>".getBytes());

            // The body text is read from bodyBuffer only after the document part has been parsed.
            fos.write(parser.bodyBuffer.toString().getBytes());

            fos.write("</body></html>".getBytes());

            fos.flush();
            fos.close();

            // notify listener
            if (parser.listener != null) {
                parser.uiHandler.post(new DocxConvertNotifier(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            parser.previewPath = null; // a part-written preview is no result
            if (parser.listener != null) parser.uiHandler.post(new DocxConvertNotifier(this));
        }
    }
}
