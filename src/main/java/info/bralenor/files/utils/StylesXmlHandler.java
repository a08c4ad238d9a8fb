/*
 * Collects properties into the reused styleMap between the start and end of docDefaults or of each
 * style. At the end it writes a CSS rule to owner.styleBuffer and, for styles, a copy of the map
 * into owner.stylesMap. Elements outside both are ignored, and a basedOn parent is found only if
 * its style was read earlier.
 */
package info.bralenor.files.utils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads word/styles.xml into CSS: the document defaults become the body rule, each w:style a
 * class named by its styleId (inheriting w:basedOn). The property maps are kept in stylesMap,
 * with the numbering ("w:numId", "w:ilvl") and heading level ("w:outline") of paragraph styles.
 */
class StylesXmlHandler extends DefaultHandler {

    final DocxParser owner;

    private HashMap styleMap = new HashMap();
    private String styleId = null;
    private String styleType = null;
    private boolean inDefaults = false;
    private boolean tableBorders = false;

    StylesXmlHandler(DocxParser owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = DocxParser.localName(qName);
        String val = attributes.getValue("w:val");

        if (name.equals("docDefaults")) {
            inDefaults = true;
            styleMap.clear();
        } else if (name.equals("style")) {
            styleId = attributes.getValue("w:styleId");
            styleType = attributes.getValue("w:type");
            tableBorders = false;
            styleMap.clear();
        } else if (styleId == null && !inDefaults) {
            return;
        } else if (name.equals("basedOn") && val != null) {
            HashMap parent = (HashMap) owner.stylesMap.get(val);
            if (parent != null) {
                // Properties read before basedOn win over the parent's: parent {a:1, b:2} with own
                // {a:3} gives {a:3, b:2}. Properties read after basedOn simply overwrite.
                HashMap own = new HashMap(styleMap);
                styleMap.clear();
                styleMap.putAll(parent);
                styleMap.putAll(own);
            }
        } else if (name.equals("name") && val != null && val.toLowerCase().startsWith("heading ")) {
            // Both "Heading 2" and "heading 2" give outline "2", and outlineLvl is zero-based, so
            // "0" becomes "1". A non-heading name falls through to copyStyleAttributes.
            styleMap.put("w:outline", val.substring(8).trim());
        } else if (name.equals("outlineLvl") && val != null) {
            try {
                styleMap.put("w:outline", String.valueOf(Integer.parseInt(val) + 1));
            } catch (NumberFormatException e) {
            }
        } else if (name.equals("numId") && val != null) {
            styleMap.put("w:numId", val);
        } else if (name.equals("ilvl") && val != null) {
            styleMap.put("w:ilvl", val);
        } else if (name.equals("tblBorders")) {
            tableBorders = true;
        } else {
            owner.copyStyleAttributes(name, attributes, styleMap);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = DocxParser.localName(qName);

        if (name.equals("docDefaults")) {
            owner.styleBuffer.append("body {").append(DocxParser.toCss(styleMap)).append("}\n");
            inDefaults = false;
            styleMap.clear();
        } else if (name.equals("style") && styleId != null) {
            // A copy is stored because styleMap is cleared and reused for the next style.
            owner.stylesMap.put(styleId, new HashMap(styleMap));
            // Table styles get no class rule of their own, only a border rule for their cells when
            // tblBorders was seen.
            if ("table".equals(styleType)) {
                if (tableBorders) {
                    owner.styleBuffer.append(String.format(".%s td {border:1px solid #000;}\n", styleId));
                }
            } else {
                owner.styleBuffer.append(String.format(".%s {%s}\n", styleId, DocxParser.toCss(styleMap)));
            }
            styleId = null;
            styleMap.clear();
        }
    }
}
