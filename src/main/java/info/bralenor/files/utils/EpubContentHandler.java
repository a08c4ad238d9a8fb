/*
 * SAX handler that fills an EpubParser's fields from the container file, the OPF package, and
 * either an NCX or an EPUB 3 nav document. One set of branches keyed on element local names serves
 * all of them; parseState only matters for titles and in endDocument. The rootfile gives
 * packagePath. The manifest builds idToHref and navId, and the spine gives ncxId and the ordered
 * spineItems, all stored on a FileNode created at package. NCX navPoints and nav-document links
 * become leveled ePubTOCSection entries in navPoints, which endDocument hands to that FileNode.
 * Text collects in textBuffer, which is cleared at element ends.
 */
package info.bralenor.files.utils;

import info.bralenor.files.models.FileNode;
import info.bralenor.files.models.ePubTOCSection;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EpubContentHandler extends DefaultHandler {
    final EpubParser document;

    /**
     * Collects text across characters calls, since SAX may deliver one text node in several
     * pieces. It stays null until the first call.
     */
    private StringBuffer textBuffer = null;

    private boolean inManifest = false;
    private boolean inDocTitle = false;
    private boolean inDocAuthor = false;
    private boolean inNavPoint = false;
    private boolean inTocNav = false;
    private boolean inTocLink = false;
    /**
     * Counts nested ol elements inside the TOC nav, or nested navPoint elements in an NCX; the
     * value becomes each section's level.
     */
    private int depth = 0;

    public EpubContentHandler(EpubParser document) {
        super();
        this.document = document;
    }

    @Override
    public void endDocument() {
        // Both states do the same thing: hand the collected TOC sections to the manifest node, if
        // one was created. navPoints stays null when no entries were found. Other states change
        // nothing.
        if (this.document.parseState == EpubParser.STATE_NCX) {
            if (this.document.opfManifest != null) {
                this.document.opfManifest.setFiles(this.document.navPoints);
            }
        } else if (this.document.parseState == EpubParser.STATE_TOC) {
            if (this.document.opfManifest != null) {
                this.document.opfManifest.setFiles(this.document.navPoints);
            }
        }
    }

    /**
     * The branches compare localName, so the reader must be namespace-aware for these names to be
     * filled in.
     */
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) {
        if (localName.equals("rootfile")) {
            String value = atts.getValue("full-path");
            if (value != null) {
                // full-path is relative, so it is joined onto rootPath before being stored as the
                // package path.
                this.document.packagePath = StringUtil.joinPath(this.document.rootPath, value);
            }
        } else if (localName.equals("package")) {
            // The manifest node is created here and dereferenced at manifest, spine and title
            // ends, so a package element must precede those.
            this.document.opfManifest = new FileNode();
        } else if (localName.equals("manifest")) {
            this.inManifest = true;
            this.document.idToHref = new HashMap<>();
        } else if (localName.equals("item")) {
            String value = atts.getValue("properties");
            // Matches only a properties value of exactly "nav". The matching id names the EPUB 3
            // navigation document.
            if (value != null && value.equals("nav")) {
                this.document.navId = atts.getValue("id");
            }

            // Every manifest item is recorded id to href; a repeated id keeps the last href.
            this.document.idToHref.put(atts.getValue("id"),
                    atts.getValue("href"));
        } else if (localName.equals("spine")) {
            // The spine's toc attribute holds the manifest id of the NCX file.
            this.document.ncxId = atts.getValue("toc");
            this.document.spineItems = new ArrayList<>();
        } else if (localName.equals("itemref")) {
            this.document.spineItems.add(atts.getValue("idref"));
        } else if (localName.equals("docTitle")) {
            this.inDocTitle = true;
        } else if (localName.equals("docAuthor")) {
            this.inDocAuthor = true;
        } else if (localName.equals("nav")) {
            // Only a nav with epub:type "toc" feeds the TOC; other nav elements are ignored.
            if ("toc".equals(atts.getValue("epub:type"))) {
                this.inTocNav = true;
            }

        } else if (localName.equals("ol")) {
            if (this.inTocNav) {
                // Depth rises only for lists inside the TOC nav, so links in the first list get
                // level 1 and links in a list nested once get level 2.
                this.depth++;
            }
        } else if (localName.equals("a")) {
            if (this.inTocNav) {
                this.inTocLink = true;
                this.document.tocSection = new ePubTOCSection();
                // The href stands in as title and anchor; the link's text becomes the section's
                // source when the a element ends.
                this.document.tocSection
                        .setTitle(atts.getValue("href"));
                this.document.tocSection.setAnchor(atts.getValue("href"));
            }
        } else if (localName.equals("navPoint")) {
            this.inNavPoint = true;
            this.depth++;
            // In an NCX, the title holds the navPoint id and the anchor comes from the nested
            // content element's src.
            this.document.tocSection = new ePubTOCSection();
            this.document.tocSection.setTitle(atts.getValue("id"));
            this.document.tocSection.setPlayOrderFromString(atts
                    .getValue("playOrder"));
        } else if (localName.equals("content")) {
            if (this.inNavPoint) {
                this.document.tocSection.setAnchor(atts
                        .getValue("src"));
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (this.textBuffer == null) {
            this.textBuffer = new StringBuffer("");
            this.textBuffer.append(ch, start, length);
        } else {
            this.textBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (localName.equals("manifest")) {
            // The whole idToHref map is stored on the manifest node once the manifest closes.
            this.document.opfManifest
                    .setAttributes(this.document.idToHref);
            this.inManifest = false;
        }

        if (localName.equals("spine")) {
            this.document.opfManifest.setChildren(this.document.spineItems);
        } else if (localName.equals("docTitle")) {
            this.inDocTitle = false;
        } else if (localName.equals("docAuthor")) {
            this.inDocAuthor = false;
        } else if (localName.equals("nav")) {
            this.inTocNav = false;
        } else if (localName.equals("ol")) {
            if (this.inTocNav) {
                this.depth--;
            }
        } else if (localName.equals("a")) {
            if (this.inTocNav) {
                this.inTocLink = false;
                if (this.document.navPoints == null) {
                    this.document.navPoints = new ArrayList<ePubTOCSection>();
                }
                if (this.document.tocSection != null) {
                    // Uses the text gathered since the link opened, including text of nested
                    // elements, because the buffer is not cleared while inTocLink is set.
                    String text = StringUtil.stripLineBreaks(this.textBuffer.toString());
                    this.document.tocSection.setSource(text);
                    this.document.tocSection.setLevel(this.depth);
                    this.document.navPoints.add(this.document.tocSection);
                }
                this.document.tocSection = null;
            }
        } else if (localName.equals("navPoint")) {
            // Depth drops before the level is recorded, so a top-level navPoint gets level 0 and
            // one nested in it gets level 1. inNavPoint clears only when the outermost navPoint
            // closes.
            this.depth--;

            if (this.depth == 0) {
                this.inNavPoint = false;
            }

            if (this.document.navPoints == null) {
                this.document.navPoints = new ArrayList<>();
            }
            // A section already added at navLabel or content end was nulled there, so it is not
            // added a second time here.
            if (this.document.tocSection != null) {
                this.document.tocSection.setLevel(this.depth);
                this.document.navPoints.add(this.document.tocSection);
            }
            this.document.tocSection = null;
        } else if (localName.equals("navLabel") || localName.equals("content")) {
            // Adds the section as soon as it reports valid, before any nested navPoint starts and
            // replaces tocSection, so a parent is listed ahead of its children.
            if ((this.document.tocSection != null)
                    && (this.document.tocSection.isValid())) {
                if (this.document.navPoints == null) {
                    this.document.navPoints = new ArrayList<>();
                }
                if (this.document.tocSection != null) {
                    this.document.tocSection.setLevel(this.depth);
                    this.document.navPoints.add(this.document.tocSection);
                }
                this.document.tocSection = null;
            }
        } else if (localName.equals("title")) {
            // Only in the OPF state does title name the manifest node.
            if (this.document.parseState == EpubParser.STATE_OPF) {
                // get the title of the document
                String text = StringUtil.stripLineBreaks(this.textBuffer.toString());
                this.document.opfManifest.setName(text);
            }
        } else if (localName.equals("title")) {
            if (this.document.parseState == EpubParser.STATE_TOC) {
                String text = StringUtil.stripLineBreaks(this.textBuffer.toString());
                this.document.opfManifest.setName(text);
            }
        } else if (localName.equals("text")) {
            // NCX text goes by context: under docTitle it becomes the manifest name, under
            // docAuthor the manifest path, and inside a navPoint the section's source.
            String text = StringUtil.stripLineBreaks(this.textBuffer.toString());
            if (this.inDocTitle) {
                this.document.opfManifest.setName(text);
            } else if (this.inDocAuthor) {
                this.document.opfManifest.setPath(text);
            } else if (this.inNavPoint) {
                this.document.tocSection.setSource(text);
            }
        }
        // While inside a TOC link the buffer is kept, so the text of elements nested in the link
        // accumulates until the link closes.
        if (!this.inTocLink) {
            if (this.textBuffer == null) {
                this.textBuffer = new StringBuffer("");
            }
            this.textBuffer.setLength(0);
        }
    }
}
