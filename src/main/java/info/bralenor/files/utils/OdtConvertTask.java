/*
 * Runs the ODT conversion in the background. convertFile gives the content path, then the styles
 * file and the content file are parsed by SAX handlers into styleCss and bodyHtml. The page is
 * written to previewPath as header CSS, content CSS, an optional search script, then the body.
 * Every branch, success or failure, posts an OdtConvertNotifier when a listener is set.
 */
package info.bralenor.files.utils;

import info.bralenor.files.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class OdtConvertTask implements Runnable {

    final OdtConverter owner;
    final String path;
    final boolean deleteSource;

    OdtConvertTask(OdtConverter owner, String path, boolean deleteSource) {
        this.owner = owner;
        this.path = path;
        this.deleteSource = deleteSource;
    }

    @Override
    public void run() {
        String contentPath = owner.convertFile(this.path);
        // A null content path means the conversion itself failed, so the source is kept and only
        // the listener is told.
        if(contentPath == null){
            if (owner.listener != null){
                owner.mainHandler.post(new OdtConvertNotifier(this));
            }
        }else{
            // The source is deleted only after convertFile has produced a content path.
            if (deleteSource){
                File f = new File(this.path);
                if (f.exists())
                    f.delete();
            }

            File odtContentFile = new File(contentPath);
            if (odtContentFile.exists()) {

                SAXParserFactory factory = SAXParserFactory.newInstance();
                try {
                    SAXParser saxParser = factory.newSAXParser();
                    owner.styleCss.append("html, body, p { width: 100%;}p {margin: 0px; padding: 0px;}table { border-collapse:collapse;border-spacing:0;empty-cells:show;width:100%;}td {border:1px solid #eee;}h1, h2, h3, h4, h5, h6 { clear:both }\n");

                    XMLReader xmlReader = saxParser.getXMLReader();
                    xmlReader.setContentHandler(new OdtStylesHandler(owner));
                    xmlReader.parse(new InputSource(new FileInputStream(owner.stylesPath)));


                    FileOutputStream out = new FileOutputStream(owner.previewPath);
                    // The head is written before the content parse because styleCss is then
                    // replaced by an empty buffer. Styles gathered while parsing content land in
                    // the new buffer and are written afterwards, still inside the style element.
                    out.write("<!DOCTYPE html>\n<html><head><style type=\"text/css\">".getBytes());
                    out.write(owner.styleCss.toString().getBytes());
                    owner.styleCss = new StringBuffer();

                    SAXParser contentParser = factory.newSAXParser();
                    xmlReader = contentParser.getXMLReader();
                    xmlReader.setContentHandler(new OdtContentHandler(owner));
                    xmlReader.parse(new InputSource(new FileInputStream(odtContentFile)));

                    if (owner.styleCss.length()>0)
                        out.write(owner.styleCss.toString().getBytes());

                    out.write("</style>".getBytes());
                    // Without a context the raw search script cannot be read, so the page is
                    // written without it.
                    if (owner.context != null) {
                        out.write(String.format("<script>%s</script>", BitmapUtils.readRawResource(owner.context, R.raw.search)).getBytes());
                    }
                    out.write("</head><body>".getBytes());
                    out.write(owner.bodyHtml.toString().getBytes());
                    out.write("</body></html>".getBytes());

                    out.flush();
                    out.close();

                    if (owner.listener != null){
                        owner.mainHandler.post(new OdtConvertNotifier(this));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    owner.previewPath = null; // a part-written preview is no result
                    if (owner.listener != null) owner.mainHandler.post(new OdtConvertNotifier(this));
                }
            } else if (owner.listener != null) {
                owner.mainHandler.post(new OdtConvertNotifier(this));
            }
        }
    }
}
