/*
 * Converts the SAX events of an ODF content document into HTML and CSS text, appended to the
 * owning converter's bodyHtml and styleCss buffers. Each start tag of interest opens a matching
 * HTML element and its end tag closes it, so the output nests the same way as the XML. Character
 * data is HTML-escaped and copied only while inside a paragraph, span or heading and outside a
 * note. Automatic style elements become CSS class rules: properties are gathered in styleMap
 * through the owner's copyStyleAttributes and written out when the style element ends.
 */
package info.bralenor.files.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class OdtContentHandler extends DefaultHandler {

    /**
     * Converter whose bodyHtml and styleCss buffers receive all output and whose
     * copyStyleAttributes maps style properties.
     */
    final OdtConverter owner;

    /**
     * Number of currently open text:p, text:span and text:h elements; characters only emits text
     * while this is above zero, so character data directly inside tables, lists or frames is
     * dropped.
     */
    private int textDepth = 0;
    /**
     * Outline level of the most recent heading, reused by endElement so the closing tag has the
     * same number.
     */
    private String lastHeadingLevel = null;
    /**
     * Depth of nested text:list elements; combined with listName it forms the class name whose
     * rule OdtStylesHandler writes for that list level.
     */
    private int listLevel = 0;
    /**
     * Style name of the most recent text:list that declared one; nested lists without their own
     * style name keep using it.
     */
    private String listName
            = null;

    /**
     * Set when a style:style element starts; copyStyleAttributes ignores properties while it is
     * false.
     */
    private boolean inStyleBlock = false;
    /**
     * True between the start and end of a text:note, which keeps the note's text out of the body.
     */
    private boolean inNote = false;
    /**
     * Reset at every element start and cleared by any character data, so at the end of a paragraph
     * it tells whether text arrived after the most recent start tag.
     */
    private boolean emptyParagraph = true ;

    /**
     * CSS property name to value for the style block being read; filled by copyStyleAttributes,
     * then written and emptied when the style:style element ends.
     */
    private HashMap styleMap = new HashMap();

    OdtContentHandler(OdtConverter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startElement(java.lang.String uri,
                             java.lang.String localName,
                             java.lang.String qName,
                             Attributes attributes) {
        emptyParagraph = true;
        try {
            // In every branch, dots in ODF style names become underscores, because a dot in a
            // class selector would start a second class; OdtStylesHandler applies the same
            // replacement so the names match, e.g. "Table1.A1" becomes class "Table1_A1".
            if (qName.equals("text:p")) {
                textDepth++;
                String styleName = attributes.getValue("text:style-name");
                if (styleName != null) {
                    styleName = styleName.replace(".", "_");
                    owner.bodyHtml.append(String.format("<p class=\"%s\">", styleName));
                }else{
                    owner.bodyHtml.append("<p>");
                }
            } else if (qName.equals("text:span")) {
                textDepth++;
                String styleName = attributes.getValue("text:style-name");
                styleName = styleName.replace(".", "_");
                owner.bodyHtml.append(String.format("<span class=\"%s\">", styleName));
            } else if (qName.equals("text:note")) {
                inNote = true;
            } else if (qName.equals("text:h")) {
                textDepth++;
                String styleName = attributes.getValue("text:style-name");
                styleName = styleName.replace(".", "_");
                // The outline level is inserted as the heading number, so level 2 yields an h2
                // tag; it is kept for the matching end tag.
                lastHeadingLevel = attributes.getValue("text:outline-level");
                owner.bodyHtml.append(String.format("<h%s class=\"%s\">", lastHeadingLevel, styleName));
            } else if (qName.equals("text:tab")) {
                // A tab is rendered as eight non-breaking spaces because HTML collapses ordinary
                // whitespace.
                owner.bodyHtml.append("&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;");
            } else if (qName.equals("text:a")) {
                String linkHref = attributes.getValue("xlink:href");
                // The link target is HTML-escaped so quotes or ampersands in it cannot end the
                // href attribute early.
                owner.bodyHtml.append(String.format("<a href=\"%s\">", TextUtils.htmlEncode(linkHref)));
            } else if (qName.equals("text:bookmark-start") || qName.equals("text:bookmark")) {
                String name = attributes.getValue("text:name");
                // Bookmarks become empty anchors whose id is the escaped bookmark name, giving
                // link targets within the page.
                owner.bodyHtml.append(String.format("<a id=\"%s\" />", TextUtils.htmlEncode(name)));
            } else if (qName.equals("text:line-break")) {
                owner.bodyHtml.append("<br />");
            } else if (qName.equals("table:table")) {
                // Tables, rows and cells take their class from text:style-name if present,
                // otherwise from table:style-name, and get a plain tag when neither exists.
                String styleName = attributes.getValue("text:style-name");
                if (null==styleName){
                    styleName = attributes.getValue("table:style-name");
                }
                if (styleName != null) {
                    styleName = styleName.replace(".", "_");
                    owner.bodyHtml.append(String.format("<table class=\"%s\">", styleName));
                } else
                    owner.bodyHtml.append("<table>");
            } else if (qName.equals("table:table-row")) {
                String styleName = attributes.getValue("text:style-name");
                if (null==styleName){
                    styleName = attributes.getValue("table:style-name");
                }
                if (styleName != null) {
                    styleName = styleName.replace(".", "_");
                    owner.bodyHtml.append(String.format("<tr class=\"%s\">", styleName));
                } else
                    owner.bodyHtml.append("<tr>");
            } else if (qName.equals("table:table-cell")) {
                String styleName = attributes.getValue("text:style-name");
                if (null==styleName){
                    styleName = attributes.getValue("table:style-name");
                }
                if (styleName != null) {
                    styleName = styleName.replace(".", "_");
                    owner.bodyHtml.append(String.format("<td class=\"%s\">", styleName));
                } else
                    owner.bodyHtml.append("<td>");
            } else if (qName.equals("draw:frame")) {
                String styleName = attributes.getValue("draw:style-name");
                String srcWidth = attributes.getValue("svg:width");
                String srcHeight = attributes.getValue("svg:height");
                StringBuffer str = new StringBuffer();
                // The frame always gets a light border; svg:width and svg:height are copied
                // unchanged, so svg:width="5cm" adds "width:5cm;".
                str.append("border: 1px solid #eee;");

                if (srcWidth != null) {
                    str.append(String.format("width:%s;", srcWidth));
                }

                if (srcHeight != null) {
                    str.append(String.format("height:%s;", srcHeight));
                }

                // The leading and trailing spaces keep the class attribute apart from the style
                // attribute and the closing slash.
                String frameStyleName = styleName!=null?String.format(" class=\"%s\" ", styleName):"";
                owner.bodyHtml.append(String.format("<div style=\"%s\"%s/>", str.toString(), frameStyleName));
            } else if (qName.equals("draw:image")) {
                String src = attributes.getValue("xlink:href");
                // "%%" is the format escape for a literal percent sign, so the image is scaled to
                // the full width of its container.
                owner.bodyHtml.append(String.format("<img src=\"%s\" width=\"100%%\"/>", TextUtils.htmlEncode(src)));
            } else if (qName.equals("text:list")) {
                // The level is raised before the class name is built, so the outermost list is
                // level 1.
                listLevel++;

                String listStyleName = attributes.getValue("text:style-name");
                String continueNumber = attributes.getValue("text:continue-numbering");

                if (listStyleName != null)
                    this.listName = listStyleName;

                // Locale.US keeps the level in ASCII digits; with list style "L1" and a nested
                // list that has no style name of its own, the class is "L1_level_2".
                String styleName = String.format(Locale.US, "%s_level_%d", this.listName, listLevel);
                // When numbering continues from an earlier list, the markers of this list are
                // hidden with list-style:none.
                if (continueNumber != null && continueNumber.compareTo("true") == 0)
                    owner.bodyHtml.append(String.format("<ul class=\"%s\" style=\"list-style:none\">", styleName));
                else
                    owner.bodyHtml.append(String.format("<ul class=\"%s\">", styleName));

            } else if (qName.equals("text:list-item")) {
                owner.bodyHtml.append("<li>");
            } else if (qName.equals("text:s")) {
                // text:c gives the number of spaces and defaults to one; "3" yields three
                // non-breaking spaces.
                String spaceCount = attributes.getValue("text:c");
                if (spaceCount == null) {
                    spaceCount = "1";
                }
                int count = Integer.valueOf(spaceCount);
                for (int i = 0; i < count; i++) {
                    owner.bodyHtml.append("&nbsp;");
                }
            } else if (qName.equals("style:style")) {
                String styleName = attributes.getValue("style:name");
                styleName = styleName.replace(".", "_");
                owner.styleCss.append(String.format(".%s {\n", styleName));
                // Opens the property block; copyStyleAttributes only records properties once this
                // flag is set.
                this.inStyleBlock = true;
            } else if (qName.equals("style:paragraph-properties")) {
                // Paragraph, text and table property elements all feed the same styleMap, so one
                // CSS rule collects every property of the enclosing style.
                owner.copyStyleAttributes(inStyleBlock, styleMap, attributes);
            } else if (qName.equals("style:text-properties")) {
                owner.copyStyleAttributes(inStyleBlock, styleMap, attributes);
            } else if (qName.endsWith("style:table-properties")) {
                owner.copyStyleAttributes(inStyleBlock, styleMap, attributes);
            } else if (qName.endsWith("style:table-column-properties")) {
                owner.copyStyleAttributes(inStyleBlock, styleMap, attributes);
            } else if (qName.endsWith("style:table-cell-properties")) {
                owner.copyStyleAttributes(inStyleBlock, styleMap, attributes);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Any character data marks the current element as non-empty, even text that is not
        // emitted.
        emptyParagraph = false;
        if (textDepth > 0 && !inNote) {
            // Only the given slice of the array belongs to this event; a SAX parser may deliver
            // one text run across several calls.
            StringBuffer str = new StringBuffer().append(ch, start, length);
            // Escaping turns characters such as < and & into entities, so document text cannot
            // create markup.
            owner.bodyHtml.append(TextUtils.htmlEncode(str.toString()));
        }
    }

    @Override
    public void endElement(java.lang.String uri,
                           java.lang.String localName,
                           java.lang.String qName) {
        try {
            if (qName.equals("text:p")) {
                textDepth--;
                // An empty paragraph gets a line break so it still takes up a line, as a blank
                // paragraph does in the document.
                if (emptyParagraph)
                    owner.bodyHtml.append("<br /></p>\n");
                else
                    owner.bodyHtml.append("</p>\n");
            } else if (qName.equals("text:span")) {
                textDepth--;
                owner.bodyHtml.append("</span>\n");
            } else if (qName.equals("text:a")) {
                owner.bodyHtml.append("</a>\n");
            } else if (qName.equals("text:h")) {
                // Uses the level saved at the start tag, so "</h2>" closes "<h2".
                owner.bodyHtml.append(String.format("</h%s>", lastHeadingLevel));
                textDepth--;
            } else if (qName.equals("draw:frame")) {
                owner.bodyHtml.append("</div>");
            } else if (qName.equals("text:list")) {
                listLevel--;
                owner.bodyHtml.append("</ul>");
            } else if (qName.equals("text:list-item")) {
                owner.bodyHtml.append("</li>");
            } else if (qName.equals("style:style")) {
                // Writes each collected property as "name : value;" inside the block opened at the
                // start tag, then empties the map so the next style starts fresh; the closing
                // brace is written even when no properties were found.
                if (styleMap.size() > 0) {
                    Set<String> keys = styleMap.keySet();
                    for (String key : keys) {
                        owner.styleCss.append(String.format("%s : %s;\n", key, styleMap.get(key)));
                    }
                    styleMap.clear();

                }
                owner.styleCss.append("}\n");
            } else if (qName.equals("text:note")) {
                inNote = false;
            }else if (qName.equals("table:table")) {
                owner.bodyHtml.append("</table>");
            } else if (qName.equals("table:table-row")) {
                owner.bodyHtml.append("</tr>");
            }else if (qName.equals("table:table-cell")) {
                owner.bodyHtml.append("</td>");
            }
        } catch (Exception e) {

        }
    }
}
