/*
 * Runs off the UI thread to open an EPUB through its EpubParser. getContainerPath yields the
 * container file, an EpubContentHandler parses it, and parseEpub follows when packagePath has been
 * set. Whatever happens, the listener is then told through an EpubLoadNotifier posted on the
 * parser's handler.
 */
package info.bralenor.files.utils;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Unpacks an EPUB, reads META-INF/container.xml for the package document and parses it (manifest,
 * spine, table of contents); then reports to the listener on the parser's handler. With strictMime
 * the book's "mimetype" entry must read application/epub+zip. On failure the manifest stays null.
 */
class EpubLoadTask implements Runnable {

    final EpubParser parser;
    final String epubPath;
    final boolean strictMime;

    EpubLoadTask(EpubParser parser, String epubPath, boolean strictMime) {
        this.parser = parser;
        this.epubPath = epubPath;
        this.strictMime = strictMime;
    }

    @Override
    public void run() {
        try {
            String containerPath = parser.getContainerPath(epubPath);
            // rootPath is read only after getContainerPath has run. Both it and the container file
            // must exist, or the task skips straight to notifying.
            if (parser.rootPath != null && new File(containerPath).exists()) {
                boolean mimeOk = true;
                if (strictMime) {
                    String mime = BitmapUtils.readTextFile(StringUtil.joinPath(parser.rootPath, "mimetype"));
                    mimeOk = mime != null && mime.trim().equals("application/epub+zip");
                }
                if (mimeOk) {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XMLReader reader = factory.newSAXParser().getXMLReader();
                    reader.setContentHandler(new EpubContentHandler(parser));
                    FileInputStream in = new FileInputStream(containerPath);
                    reader.parse(new InputSource(in));
                    in.close();
                    // A container parse that leaves packagePath null means parseEpub is not called
                    // and the load ends here.
                    if (parser.packagePath != null) {
                        parser.parseEpub(parser.packagePath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This step sits outside the try, so the notifier is posted after success, skipped steps
        // or an exception alike.
        if (parser.listener != null) {
            parser.handler.post(new EpubLoadNotifier(this));
        }
    }
}
