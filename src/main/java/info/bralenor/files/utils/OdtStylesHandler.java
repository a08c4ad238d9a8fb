/*
 * Turns the styles document of an ODF package into CSS text appended to the owner's styleCss.
 * Named styles become class rules whose properties are collected through copyStyleAttributes,
 * starting from a copy of their parent style's properties if that parent was read earlier. Default
 * styles become rules for the table, tr, td, p and img elements; list styles become one class per
 * level with a list-style-type; the page layout becomes a body rule holding the page width. Each
 * rule's header is written when its element starts, and its properties and closing brace when it
 * ends.
 */
package info.bralenor.files.utils;

import java.util.HashMap;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class OdtStylesHandler extends DefaultHandler {

    final OdtConverter owner;

    /**
     * Marks an open rule; copyStyleAttributes ignores properties while it is false.
     */
    private boolean inStyleBlock = false;
    /**
     * True inside a text:list-style, so the collected per-level rules are written when it ends.
     */
    private boolean inListStyle = false;
    /**
     * Underscored name of the style or list level currently being read; it is the key under which
     * a finished style is stored in docStyleMap.
     */
    private String currentStyleName = null;
    /**
     * Underscored name of the enclosing list style, used as the prefix of each level class such as
     * "L1_level_1".
     */
    private String listName = null;
    /**
     * CSS properties collected for the rule currently open.
     */
    private HashMap styleMap = new HashMap();
    /**
     * List level class name to its list-style-type declaration for the current list style.
     */
    private HashMap listStyleMap = new HashMap();
    /**
     * Style name to a copy of its finished properties, so later styles that name it as parent can
     * start from them.
     */
    private HashMap docStyleMap = new HashMap();

    OdtStylesHandler(OdtConverter owner) {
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
        if (qName.equals("style:style")) {
            currentStyleName = attributes.getValue("style:name");
            currentStyleName = currentStyleName.replace(".", "_");
            owner.styleCss.append(String.format(".%s {\n", currentStyleName));
            String parentStyleName = attributes.getValue("style:parent-style-name");
            if (null != parentStyleName) {
                parentStyleName = parentStyleName.replace(".", "_");
                // A parent is only found if it ended earlier in the document and had at least one
                // property; its properties go into styleMap before the child's own property
                // elements are read, so the child overrides them. For example, a parent with
                // font-size 12pt and a color, and a child setting 14pt, give a child rule with
                // 14pt and the parent's color.
                if (docStyleMap.containsKey(parentStyleName)) {
                    HashMap styleParentAttrs = (HashMap) docStyleMap.get(parentStyleName);
                    Set<String> keys = styleParentAttrs.keySet();
                    for (String key : keys) {
                        styleMap.put(key, styleParentAttrs.get(key));
                    }
                }
            }
            this.inStyleBlock = true;

        } else if (qName.equals("style:default-style")) {
            // The style family picks an element selector, with "text" and "paragraph" both
            // targeting p; for a family with no selector inStyleBlock stays false, so no
            // properties are collected and no closing brace is written.
            String styleName = attributes.getValue("style:family");
            if (styleName != null) {
                this.inStyleBlock = true;
                if (styleName.equals("table")) {
                    owner.styleCss.append("table {\n");
                } else if (styleName.equals("table-cell")) {
                    owner.styleCss.append("td {\n");
                } else if (styleName.equals("table-row")) {
                    owner.styleCss.append("tr {\n");
                } else if (styleName.equals("paragraph")) {
                    owner.styleCss.append("p {\n");
                } else if (styleName.equals("text")) {
                    owner.styleCss.append("p {\n");
                }else if (styleName.equals("graphic")) {
                        owner.styleCss.append("img {\n");
                }else{
                    this.inStyleBlock = false;
                }

            }
        } else if (qName.equals("text:list-style")) {
            currentStyleName = attributes.getValue("style:name");
            currentStyleName = currentStyleName.replace(".", "_");
            listName = currentStyleName;
            inListStyle = true;
        } else if (qName.equals("text:list-level-style-bullet")) {
            String level = attributes.getValue("text:level");
            // Level 2 of list style "L1" gives "L1_level_2", the class OdtContentHandler assigns
            // to lists at that nesting depth; every bullet level is shown as a disc.
            currentStyleName = String.format("%s_level_%s", listName, level);
            listStyleMap.put(currentStyleName, "list-style-type: disc");
        } else if (qName.equals("text:list-level-style-number")) {
            String numFormat = attributes.getValue("style:num-format");
            String level = attributes.getValue("text:level");
            String style = null;
            // num-format "1", "I", "i", "A" and "a" map to decimal, upper and lower roman, and
            // upper and lower alpha; a missing format means decimal.
            if (numFormat != null) {
                if (numFormat.equals("1"))
                    style = "list-style-type: decimal";
                else if (numFormat.equals("I"))
                    style = "list-style-type: upper-roman";
                else if (numFormat.equals("i"))
                    style = "list-style-type: lower-roman";
                else if (numFormat.equals("A"))
                    style = "list-style-type: upper-alpha";
                else if (numFormat.equals("a"))
                    style = "list-style-type: lower-alpha";
            } else {
                style = "list-style-type: decimal";
            }
            currentStyleName = String.format("%s_level_%s", listName, level);
            listStyleMap.put(currentStyleName, style);
        } else if (qName.equals("style:paragraph-properties")) {
            owner.copyStyleAttributes(inStyleBlock, styleMap, attributes);
        } else if (qName.equals("style:text-properties")) {
            owner.copyStyleAttributes(inStyleBlock, styleMap, attributes);
        } else if (qName.endsWith("style:table-properties")) {
            owner.copyStyleAttributes(inStyleBlock, styleMap, attributes);
        } else if (qName.equals("style:page-layout-properties")) {
            String width = attributes.getValue("fo:page-width");
            String top = attributes.getValue("fo:margin-top");
            String left = attributes.getValue("fo:margin-left");
            // Pending properties are cleared first so only the page width ends up in the body
            // rule, which is written in full here rather than at the end tag.
            styleMap.clear();
            owner.styleCss.append("body {\n");

            if (width != null)
                styleMap.put("width", width);

            if (styleMap.size() > 0) {
                Set<String> keys = styleMap.keySet();
                for (String key : keys) {
                    owner.styleCss.append(String.format("%s : %s;\n", key, styleMap.get(key)));
                }
                styleMap.clear();

            }
            owner.styleCss.append("}\n");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
    }

    @Override
    public void endElement(java.lang.String uri,
                           java.lang.String localName,
                           java.lang.String qName) {
        if (qName.equals("style:style")) {
            if (styleMap.size() > 0) {
                Set<String> keys = styleMap.keySet();
                // The finished properties are written into the rule and also copied, because
                // styleMap is cleared and reused for the next style.
                HashMap mapCopy = new HashMap();
                for (String key : keys) {
                    owner.styleCss.append(String.format("%s : %s;\n", key, styleMap.get(key)));
                    mapCopy.put(key, styleMap.get(key));
                }
                styleMap.clear();
                // Stored under the underscored name, the same form in which child styles look up
                // their parent.
                docStyleMap.put(currentStyleName, mapCopy);
            }
            owner.styleCss.append("}\n");
            this.inStyleBlock = false;
        } else if (qName.equals("style:default-style")) {
            if (styleMap.size() > 0) {
                Set<String> keys = styleMap.keySet();
                for (String key : keys) {
                    owner.styleCss.append(String.format("%s : %s;\n", key, styleMap.get(key)));
                }
                styleMap.clear();

            }
            // a family without a rule (missing or not handled) opened no block to close
            if (this.inStyleBlock)
                owner.styleCss.append("}\n");
            this.inStyleBlock = false;
        } else if (qName.equals("text:list-style")) {
            // Each level becomes a one-line rule such as ".L1_level_1 { list-style-type: decimal
            // }", and the map is emptied for the next list style.
            if (inListStyle) {
                if (listStyleMap.size() > 0) {
                    Set<String> keys = listStyleMap.keySet();
                    for (String key : keys) {
                        owner.styleCss.append(String.format(".%s { %s }\n", key, listStyleMap.get(key)));
                    }
                    listStyleMap.clear();
                }
            }
            inListStyle = false;
        }
    }

}
