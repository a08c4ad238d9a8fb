/*
 * Acts as the SAX handler DocxParser uses for the document body. It writes HTML into
 * owner.bodyBuffer and, once, a grid CSS rule into owner.styleBuffer. Hyperlinks, images,
 * paragraph styles and list markers are looked up in the owner's relations, stylesMap and
 * listStyles, so those must be filled before parsing. Text nests through three buffers: characters
 * go into the open run, runs are flushed into the open paragraph, and paragraphs into the body,
 * while table tags go straight to the body. Table and cell start tags are written early and
 * patched in place once their properties are known.
 */
package info.bralenor.files.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads word/document.xml into HTML in bodyBuffer: paragraphs (class = paragraph style, headings
 * as h1-h6, list markers from ListNumbering), runs with their direct formatting, hyperlinks,
 * images (relative to word/, where the preview is written), tables and breaks.
 */
class DocumentXmlHandler extends DefaultHandler {

    final DocxParser owner;

    /**
     * paragraph and run are non-null only while a w:p or w:r is open, and out() writes to the
     * innermost of them.
     */
    private StringBuffer paragraph = null;
    private StringBuffer run = null;
    private HashMap paragraphStyle = new HashMap();
    private HashMap runStyle = new HashMap();
    private String paragraphClass = null;
    private String runClass = null;
    private String numId = null;
    private int listLevel = 0;
    private boolean inParagraphProps = false;
    private boolean inRunProps = false;
    private boolean inText = false;
    /**
     * Counts open text boxes so that nested boxes work; while it is positive, paragraph and run
     * tags are neither opened nor closed.
     */
    private int textBoxDepth = 0;
    /**
     * Buffer offsets of the last "<td>" and "<table>" written; -1 once they are patched or can no
     * longer be patched.
     */
    private int cellStart = -1;
    private int tableStart = -1;
    private HashMap cellStyle = new HashMap();
    private String cellSpan = null;
    private boolean inCellProps = false;
    private boolean inTableProps = false;
    /**
     * Limits the grid CSS rule to one copy per handler.
     */
    private boolean gridCssAdded = false;
    /**
     * Pixel width taken from the last extent, used by the next image and then cleared.
     */
    private long imageWidth = 0;

    DocumentXmlHandler(DocxParser owner) {
        super();
        this.owner = owner;
    }

    private StringBuffer out() {
        if (run != null) return run;
        if (paragraph != null) return paragraph;
        return owner.bodyBuffer;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = DocxParser.localName(qName);
        String val = attributes.getValue("w:val");

        if (name.equals("txbxContent")) {
            textBoxDepth++;
        } else if (textBoxDepth > 0 && (name.equals("p") || name.equals("r") || name.equals("pPr") || name.equals("rPr"))) {
            // text boxes: their text joins the surrounding run
        } else if (name.equals("p")) {
            // Per-paragraph state is reset here, because pStyle, numId and ilvl fill it only when
            // they are present.
            paragraph = new StringBuffer();
            paragraphStyle.clear();
            paragraphClass = null;
            numId = null;
            listLevel = 0;
        } else if (name.equals("pPr")) {
            inParagraphProps = true;
        } else if (name.equals("rPr")) {
            inRunProps = true;
        } else if (name.equals("pStyle") && inParagraphProps) {
            paragraphClass = val;
        } else if (name.equals("numId") && inParagraphProps) {
            numId = val;
        } else if (name.equals("ilvl") && inParagraphProps) {
            try {
                listLevel = Integer.parseInt(val);
            } catch (NumberFormatException e) {
                listLevel = 0;
            }
        } else if (name.equals("r")) {
            run = new StringBuffer();
            runStyle.clear();
            runClass = null;
        } else if (name.equals("rStyle") && inRunProps) {
            runClass = val;
        } else if (name.equals("t")) {
            inText = true;
        } else if (name.equals("tab") && !inParagraphProps) {
            // A tab outside the paragraph properties, where tab stops are defined, becomes eight
            // non-breaking spaces.
            out().append("&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;");
        } else if (name.equals("br") || name.equals("cr")) {
            out().append("<br />");
        } else if (name.equals("noBreakHyphen")) {
            out().append("-");
        } else if (name.equals("hyperlink")) {
            String href = null;
            String id = attributes.getValue("r:id");
            if (id != null) href = (String) owner.relations.get(id);
            String anchor = attributes.getValue("w:anchor");
            // An internal link without a relationship points at its bookmark. For example,
            // w:anchor="intro" gives href "#intro", which matches the id written for bookmarkStart
            // below.
            if (href == null && anchor != null) href = "#" + anchor;
            out().append(href != null ? String.format("<a href=\"%s\">", TextUtils.htmlEncode(href)) : "<a>");
        } else if (name.equals("bookmarkStart")) {
            String bookmark = attributes.getValue("w:name");
            if (bookmark != null) out().append(String.format("<a id=\"%s\"></a>", TextUtils.htmlEncode(bookmark)));
        } else if (name.equals("extent")) {
            // A missing or non-numeric cx leaves the width at 0, so the image gets only max-width.
            try {
                imageWidth = Long.parseLong(attributes.getValue("cx")) / 9525; // EMU to px
            } catch (Exception e) {
                imageWidth = 0;
            }
        } else if (name.equals("blip") || name.equals("imagedata")) {
            String id = attributes.getValue("r:embed");
            if (id == null) id = attributes.getValue("r:id");
            String src = id != null ? (String) owner.relations.get(id) : null;
            if (src != null) {
                // The doubled %% in the format string yields a literal %, so both variants produce
                // max-width:100%.
                String width = imageWidth > 0 ? String.format(Locale.US, " style=\"max-width:100%%;width:%dpx\"", imageWidth) : " style=\"max-width:100%\"";
                out().append(String.format("<img src=\"%s\"%s/>", TextUtils.htmlEncode(src), width));
            }
            // Reset even when no image was written, so a width never carries over to a later
            // picture.
            imageWidth = 0;
        } else if (name.equals("tbl")) {
            // The offset lets tblStyle or tblBorders later replace the 7 characters of "<table>".
            // Only the first of them takes effect, because each sets tableStart to -1.
            tableStart = owner.bodyBuffer.length();
            owner.bodyBuffer.append("<table>");
        } else if (name.equals("tblPr")) {
            inTableProps = true;
        } else if (name.equals("tblStyle") && inTableProps && val != null && tableStart >= 0) {
            owner.bodyBuffer.replace(tableStart, tableStart + 7, String.format("<table class=\"%s\">", val));
            tableStart = -1;
        } else if (name.equals("tblBorders") && inTableProps && tableStart >= 0) {
            owner.bodyBuffer.replace(tableStart, tableStart + 7, "<table class=\"grid\">");
            tableStart = -1;
            if (!gridCssAdded) {
                owner.styleBuffer.append(".grid td {border:1px solid #000;}\n");
                gridCssAdded = true;
            }
        } else if (name.equals("tr")) {
            owner.bodyBuffer.append("<tr>");
        } else if (name.equals("tc")) {
            cellStart = owner.bodyBuffer.length();
            cellStyle.clear();
            cellSpan = null;
            owner.bodyBuffer.append("<td>");
        } else if (name.equals("tcPr")) {
            inCellProps = true;
        } else if (inCellProps) {
            if (name.equals("gridSpan")) cellSpan = val;
            else owner.copyStyleAttributes(name, attributes, cellStyle);
        } else if (inRunProps) {
            owner.copyStyleAttributes(name, attributes, runStyle);
        } else if (inParagraphProps) {
            owner.copyStyleAttributes(name, attributes, paragraphStyle);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (inText) {
            // Only text inside w:t counts; it is HTML-escaped, and text split over several
            // callbacks is simply appended.
            out().append(TextUtils.htmlEncode(new String(ch, start, length)));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = DocxParser.localName(qName);

        if (name.equals("txbxContent")) {
            textBoxDepth--;
        } else if (textBoxDepth > 0 && (name.equals("p") || name.equals("r") || name.equals("pPr") || name.equals("rPr"))) {
            // The end of a paragraph inside a text box becomes a line break in the surrounding
            // run.
            if (name.equals("p")) out().append("<br />");
        } else if (name.equals("t")) {
            inText = false;
        } else if (name.equals("pPr")) {
            inParagraphProps = false;
        } else if (name.equals("rPr")) {
            inRunProps = false;
        } else if (name.equals("r") && run != null) {
            // run is cleared before writing, so out() now returns the paragraph or body instead of
            // the run itself.
            StringBuffer text = run;
            run = null;
            String css = DocxParser.toCss(runStyle);
            // An unstyled run is written bare; otherwise a span carries the run style as its class
            // and the direct formatting as inline CSS.
            if (runClass == null && css.length() == 0) {
                out().append(text);
            } else {
                out().append("<span");
                if (runClass != null) out().append(String.format(" class=\"%s\"", runClass));
                if (css.length() > 0) out().append(String.format(" style=\"%s\"", TextUtils.htmlEncode(css)));
                out().append(">").append(text).append("</span>");
            }
        } else if (name.equals("hyperlink")) {
            out().append("</a>");
        } else if (name.equals("p") && paragraph != null) {
            endParagraph();
        } else if (name.equals("tbl")) {
            owner.bodyBuffer.append("</table>");
            tableStart = -1;
        } else if (name.equals("tblPr")) {
            inTableProps = false;
            // Closing tblPr ends patching, so a table without a style or borders keeps a plain
            // "<table>".
            tableStart = -1;
        } else if (name.equals("tr")) {
            owner.bodyBuffer.append("</tr>");
        } else if (name.equals("tcPr")) {
            inCellProps = false;
            String css = DocxParser.toCss(cellStyle);
            // The "<td>" written at the start of tc is swapped only when needed, e.g. gridSpan 2
            // gives <td colspan="2">; cellStart + 4 covers exactly "<td>".
            if (cellStart >= 0 && (cellSpan != null || css.length() > 0)) {
                String td = "<td"
                        + (cellSpan != null ? String.format(" colspan=\"%s\"", TextUtils.htmlEncode(cellSpan)) : "")
                        + (css.length() > 0 ? String.format(" style=\"%s\"", TextUtils.htmlEncode(css)) : "") + ">";
                owner.bodyBuffer.replace(cellStart, cellStart + 4, td);
            }
            cellStart = -1;
        } else if (name.equals("tc")) {
            owner.bodyBuffer.append("</td>");
        }
    }

    private void endParagraph() {
        StringBuffer content = paragraph;
        // paragraph is cleared first, and the finished result is written straight to the body.
        paragraph = null;

        HashMap style = paragraphClass != null ? (HashMap) owner.stylesMap.get(paragraphClass) : null;
        // A paragraph without its own numbering inherits numId and ilvl from its style, using
        // level 0 when ilvl is missing or not a number.
        if (numId == null && style != null && style.get("w:numId") != null) {
            numId = (String) style.get("w:numId");
            try {
                listLevel = Integer.parseInt((String) style.get("w:ilvl"));
            } catch (Exception e) {
                listLevel = 0;
            }
        }

        String tag = "p";
        // An outline value from 1 to 6 turns the paragraph into a heading, e.g. "2" gives h2; any
        // other value keeps p.
        if (style != null && style.get("w:outline") != null) {
            try {
                int level = Integer.parseInt((String) style.get("w:outline"));
                if (level >= 1 && level <= 6) tag = "h" + level;
            } catch (NumberFormatException e) {
            }
        }

        StringBuffer html = owner.bodyBuffer;
        html.append("<").append(tag);
        if (paragraphClass != null) html.append(String.format(" class=\"%s\"", paragraphClass));
        String css = DocxParser.toCss(paragraphStyle);
        if (css.length() > 0) html.append(String.format(" style=\"%s\"", TextUtils.htmlEncode(css)));
        html.append(">");

        // The numbering is looked up by numId in owner.listStyles and asked for the marker at
        // listLevel; a null marker adds nothing.
        ListNumbering numbering = numId != null ? (ListNumbering) owner.listStyles.get(numId) : null;
        if (numbering != null) {
            String marker = numbering.nextMarker(listLevel);
            if (marker != null) html.append(marker);
        }

        if (content.length() == 0) {
            // An empty paragraph gets a break, so it still shows as a blank line instead of
            // collapsing.
            html.append("<br />");
        } else {
            html.append(content);
        }
        html.append("</").append(tag).append(">\n");
    }
}
