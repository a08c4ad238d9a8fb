/*
 * Unpacks an EPUB into the app cache and reads its package document, then its navigation document,
 * with SAX, storing the results in package-private fields that EpubContentHandler fills through
 * the parser reference it is given. loadEpubAsync empties the cache folder and starts an
 * EpubLoadTask on a new thread. getContainerPath unpacks the archive and returns the container.xml
 * path, and parseEpub reads the package file and then the nav or NCX document it names. Every
 * parse sets parseState before it creates its handler, so the shared handler knows which kind of
 * document is streaming through it. The lookup helpers depend on extractDir and opfManifest, which
 * are only set once parseEpub has run.
 */
package info.bralenor.files.utils;

import android.content.Context;
import android.os.Handler;

import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.FileNode;
import info.bralenor.files.models.ePubTOCSection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class EpubParser {
    private static final String TAG = "ePubParser";

    private static final int STATE_NONE = 0;
    static final int STATE_OPF = 1;
    static final int STATE_NCX = 2;
    static final int STATE_TOC = 3;
    /**
     * As getSpineIndex reads it, the attributes map manifest ids to hrefs relative to extractDir,
     * and the children hold spine ids in reading order.
     */
    FileNode opfManifest;
    ArrayList spineItems;
    HashMap idToHref;
    String ncxId;
    String navId;
    ArrayList navPoints;
    ePubTOCSection tocSection;
    private String extractDir;
    private String opfPath;
    EpubLoadListener listener;
    String rootPath;

    String packagePath = null;

    /**
     * Holds STATE_OPF, STATE_NCX or STATE_TOC during a parse and is never reset afterwards.
     */
    int parseState = STATE_NONE;
    /**
     * Handler() binds to the Looper of the thread that constructs the parser, so anything posted
     * to it runs on that thread and not on the loader thread.
     */
    Handler handler = new Handler();

    /**
     * extractDir is null until parseEpub has run.
     */
    public String resolveEpubPath(String epubPath) {
        return StringUtil.joinPath(extractDir, epubPath);
    }

    /**
     * Removes every occurrence of extractDir plus a slash, so "/c/epub/b/OEBPS/" turns
     * "/c/epub/b/OEBPS/ch1.html" into "ch1.html".
     */
    public String stripExtractDir(String path) {
        return path.replace(StringUtil.ensureTrailingSlash(extractDir), "");
    }

    /**
     * Finds the manifest id whose href equals the path relative to extractDir, then returns that
     * id's position in the spine. With spine [a, b, c] and the path of b's href, it returns 1. A
     * path that is not in the manifest gives 0, the first spine item.
     */
    public int getSpineIndex(String path) {
        String relPath = path.replace(StringUtil.ensureTrailingSlash(extractDir), "");
        String id = null;
        Iterator it = opfManifest.getAttributes().keySet().iterator();
        while (it.hasNext()) {
            String candid = (String) it.next();
            String href = (String) opfManifest.getAttributes().get(candid);
            if (href.equals(relPath)) {
                id = candid;
                break;
            }
        }
        Boolean found = false;
        int spineIndex = 0;
        if (id != null) {
            for (String spineId : (ArrayList<String>) opfManifest.getChildren()) {
                if (spineId.equals(id)) {
                    found = true;
                    break;
                }
                spineIndex++;
            }
        }
        // When the id is missing from the spine, the loop leaves spineIndex equal to the spine
        // size, so it is reset to 0 here.
        if (!found) {
            spineIndex = 0;
        }
        return spineIndex;
    }

    public FileNode getManifest() {
        return opfManifest;
    }

    public String getExtractDir() {
        return extractDir;
    }

    public String getOpfPath() {
        return opfPath;
    }

    public void setListener(EpubLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Parse errors are only printed, so the TOC keeps whatever the handler had collected before
     * the failure.
     */
    private void parseNavDocument(String navPath) {
        parseState = STATE_TOC;
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true); // EpubContentHandler matches local names
        try {
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(new EpubContentHandler(this));
            xmlReader.parse(new InputSource(new FileInputStream(navPath)));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseNcxDocument(String ncxPath) {
        parseState = STATE_NCX;
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true); // EpubContentHandler matches local names
        try {
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(new EpubContentHandler(this));
            xmlReader.parse(new InputSource(new FileInputStream(ncxPath)));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * extractDir becomes the package file's folder because manifest hrefs are relative to it. The
     * nav document is preferred over the NCX. opfPath is set to the folder of whichever of the two
     * is parsed, and stays null when neither is declared.
     */
    final void parseEpub(String packagePath) {
        parseState = STATE_OPF;
        extractDir = StringUtil.getParentPath(packagePath);
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true); // EpubContentHandler matches local names
        try {
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(new EpubContentHandler(this));
            xmlReader.parse(new InputSource(new FileInputStream(packagePath)));
            if (navId != null) {
                // idToHref must contain navId for the joined path to point at a file.
                String filePath = StringUtil.joinPath(extractDir, (String) idToHref.get(navId));
                opfPath = StringUtil.getParentPath(filePath);
                parseNavDocument(filePath);
            } else if (ncxId != null) {
                String filePath = StringUtil.joinPath(extractDir, (String) idToHref.get(ncxId));
                opfPath = StringUtil.getParentPath(filePath);
                parseNcxDocument(filePath);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * extract returns the folder it unpacked into, or null if it failed, and that value replaces
     * rootPath before container.xml is appended.
     */
    final String getContainerPath(String epubPath) {
        ZipArchiver z = new ZipArchiver();
        this.rootPath = z.extract(epubPath, this.rootPath);
        return StringUtil.joinPath(rootPath, "/META-INF/container.xml");
    }

    /**
     * Deletes children depth-first because File.delete fails on a non-empty folder. Only the
     * result of deleting dir itself is returned.
     */
    private static boolean deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children)
                deleteRecursive(child);
        }
        return dir.delete();
    }

    public static void clearExtractedEpubs() {
        String path = StringUtil.joinPath(AppModel.getInstance().getCacheDir(), "epub");
        deleteRecursive(new File(path));
    }


    /**
     * The cached epub folder is emptied before the load thread starts, so only the book being
     * loaded stays extracted.
     */
    public void loadEpubAsync(Context context, String epubPath, boolean strictMime) {
        this.rootPath = StringUtil.joinPath(AppModel.getInstance().getCacheDir(), "epub");
        this.rootPath = StringUtil.ensureTrailingSlash(this.rootPath);
        deleteRecursive(new File(this.rootPath));
        new Thread(new EpubLoadTask(this, epubPath, strictMime)).start();
    }


}
