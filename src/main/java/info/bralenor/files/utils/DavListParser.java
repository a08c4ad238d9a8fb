/*
 * Parses a WebDAV listing in two passes. A SAX handler first gathers one five-slot string array
 * per response element; then each array is resolved against the request URL and turned into an
 * FSItem. The three setters filter and order the result and must be called before parse. Any
 * exception, from the XML, the URL or the conversion, is logged and yields null instead of a list,
 * so callers must tell null apart from an empty listing.
 */
package info.bralenor.files.utils;

import info.bralenor.files.models.FSItem;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

/**
 * Turns a PROPFIND multistatus answer into FSItems (decoded absolute davUri, collections ending
 * with "/"), without the entry of the requested collection itself, folders first, each group
 * sorted by the sort order (0 name, 1 size, 2 date).
 */
public class DavListParser {

    private static final String TAG = "DavListParser";

    /**
     * Setting both filters drops every entry.
     */
    private boolean directoriesOnly = false;
    private boolean filesOnly = false;
    private int sortOrder = 0;

    public void setDirectoriesOnly(boolean directoriesOnly) {
        this.directoriesOnly = directoriesOnly;
    }

    public void setFilesOnly(boolean filesOnly) {
        this.filesOnly = filesOnly;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ArrayList parse(String multistatusXml, String requestUrl) {
        try {
            final ArrayList<String[]> responses = new ArrayList<String[]>();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new StringReader(multistatusXml)), new DefaultHandler() {
                // href, status, lastmodified, contentlength, collection
                String[] current = null;
                String propStatus = null;
                String[] props = null;
                StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String local, String qName, Attributes atts) {
                    // Text is reset at every start and end tag, so each leaf element sees only its
                    // own text.
                    text.setLength(0);
                    // Each propstat opens a fresh property array, so one propstat's values cannot
                    // leak into another's.
                    if ("response".equals(local)) current = new String[5];
                    else if ("propstat".equals(local)) { props = new String[5]; propStatus = null; }
                    else if ("collection".equals(local) && props != null) props[4] = "1";
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String local, String qName) {
                    String value = text.toString().trim();
                    // Elements outside a response, such as the enclosing multistatus, are ignored.
                    if (current == null) return;
                    if ("href".equals(local)) current[0] = value;
                    else if ("status".equals(local)) {
                        // A status inside a propstat belongs to that propstat; a status directly
                        // under the response is the entry's own status.
                        if (props != null) propStatus = value; else current[1] = value;
                    } else if ("getlastmodified".equals(local) && props != null) props[2] = value;
                    else if ("getcontentlength".equals(local) && props != null) props[3] = value;
                    else if ("propstat".equals(local) && props != null) {
                        // properties of a non-2xx propstat (e.g. 404 not found) are not values
                        if (propStatus == null || propStatus.contains(" 2")) {
                            for (int i = 2; i < 5; i++) if (props[i] != null) current[i] = props[i];
                            // When the response has no status of its own, the first accepted
                            // propstat status becomes the entry's status.
                            if (current[1] == null) current[1] = propStatus;
                        } else if (current[1] == null && !propStatus.contains(" 404")) {
                            current[1] = propStatus;
                        }
                        props = null;
                    } else if ("response".equals(local)) {
                        // Responses without an href are dropped.
                        if (current[0] != null) responses.add(current);
                        current = null;
                    }
                    text.setLength(0);
                }
            });

            // Decoding and then re-encoding the request URL with EncodingUtils gives a string that
            // java.net.URI accepts, whether or not the caller passed it already encoded.
            URI base = new URI(EncodingUtils.encodeUrl(StringUtil.urlDecode(requestUrl), "utf-8", EncodingUtils.SAFE_URI_CHARS, false));
            // The trailing slash lets the collection's own entry match below, whether or not its
            // href ends in a slash.
            String requestPath = StringUtil.ensureTrailingSlash(StringUtil.urlDecode(base.getRawPath()));
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

            ArrayList<FSItem> dirs = new ArrayList<FSItem>();
            ArrayList<FSItem> files = new ArrayList<FSItem>();
            for (String[] r : responses) {
                boolean isDir = r[4] != null;
                URI resolved = base.resolve(r[0]);
                String url = StringUtil.urlDecode(resolved.toString());
                String path = StringUtil.urlDecode(resolved.getRawPath());
                // Collections always end with "/", in both davUri and path.
                if (isDir && !url.endsWith("/")) url = url + "/";
                if (isDir && !path.endsWith("/")) path = path + "/";
                if (path.equals(requestPath)) continue;
                if ((directoriesOnly && !isDir) || (filesOnly && isDir)) continue;

                FSItem item = new FSItem();
                item.setFileName(StringUtil.getFileNameFromPath(path));
                item.setDavUri(url);
                item.setFileType(isDir ? "NSFileTypeDirectory" : "NSFileTypeRegular");
                double size = 0;
                try {
                    // A content length that is missing or not a number becomes 0.
                    if (r[3] != null) size = Double.parseDouble(r[3]);
                } catch (NumberFormatException e) {
                    size = 0;
                }
                item.setFileSize(Double.valueOf(size));
                // Dates follow the RFC 1123 pattern parsed in the US locale; a missing or
                // unparsable date leaves the epoch.
                Date modified = new Date(0);
                try {
                    if (r[2] != null) modified = dateFormat.parse(r[2]);
                } catch (java.text.ParseException e) {
                    Logger.debug(TAG, "Unparsed date " + r[2]);
                }
                item.setLastModified(modified);
                if (r[1] != null) item.setHttpStatus(r[1]);
                // The sort mode is set on every item before sorting, since Collections.sort uses
                // FSItem's own comparison.
                item.setSortMode(sortOrder);
                (isDir ? dirs : files).add(item);
            }
            Collections.sort(dirs);
            Collections.sort(files);
            ArrayList<FSItem> result = new ArrayList<FSItem>(dirs);
            result.addAll(files);
            return result;
        } catch (Exception e) {
            Logger.error(TAG, "Cannot parse the listing: " + e);
            return null;
        }
    }
}
