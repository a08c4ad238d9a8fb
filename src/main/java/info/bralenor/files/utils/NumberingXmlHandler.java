/*
 * Works on SAX events. Each abstractNum element starts a ListNumbering kept in abstractNums under
 * its id, and its lvl, start and numFmt children set per-level values. Each num's abstractNumId
 * child then registers that numbering under the num's numId. current, level and numId are state
 * carried between events.
 */
package info.bralenor.files.utils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads word/numbering.xml: each w:num gets its own ListNumbering (a copy of its abstract
 * numbering), stored in listStyles under the numId.
 */
class NumberingXmlHandler extends DefaultHandler {

    final DocxParser owner;

    private HashMap abstractNums = new HashMap();
    private ListNumbering current = null;
    private String numId = null;
    private int level = 0;

    NumberingXmlHandler(DocxParser owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = DocxParser.localName(qName);
        String val = attributes.getValue("w:val");

        if (name.equals("abstractNum")) {
            String id = attributes.getValue("w:abstractNumId");
            current = new ListNumbering(owner, id != null ? id : "");
            abstractNums.put(id, current);
        } else if (name.equals("lvl") && current != null) {
            try {
                // A missing or non-numeric w:ilvl makes parseInt throw, so the level falls back to
                // 0. Later start and numFmt elements use the last level seen.
                level = Integer.parseInt(attributes.getValue("w:ilvl"));
            } catch (NumberFormatException e) {
                level = 0;
            }
        } else if (name.equals("start") && current != null && val != null) {
            try {
                current.setCounter(level, Integer.parseInt(val));
            } catch (NumberFormatException e) {
            }
        } else if (name.equals("numFmt") && current != null && val != null) {
            if (val.equals("bullet")) {
                // Bullets get format code 2; every other w:val, such as "decimal", is passed on as
                // text.
                current.setFormatCode(level, 2);
            } else {
                current.setFormat(level, val);
            }
        } else if (name.equals("num")) {
            numId = attributes.getValue("w:numId");
        } else if (name.equals("abstractNumId") && numId != null) {
            // The lookup happens at this element, so only abstractNum elements already read can
            // match. An unknown id leaves the numId unregistered.
            ListNumbering numbering = (ListNumbering) abstractNums.get(val);
            if (numbering != null) {
                owner.listStyles.put(numId, numbering.copy());
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = DocxParser.localName(qName);
        if (name.equals("abstractNum")) {
            current = null;
        } else if (name.equals("num")) {
            numId = null;
        }
    }
}
