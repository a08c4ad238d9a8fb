/*
 * Handles SAX start events only. Each element whose local name is Relationship puts its Id and
 * Target into owner.relations, and one lacking either attribute is skipped. Text and end events
 * are ignored.
 */
package info.bralenor.files.utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads word/_rels/document.xml.rels: relationship id to target (images under media/, hyperlink URLs).
 */
class RelationsXmlHandler extends DefaultHandler {

    final DocxParser owner;

    RelationsXmlHandler(DocxParser owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (DocxParser.localName(qName).equals("Relationship")) {
            String id = attributes.getValue("Id");
            String target = attributes.getValue("Target");
            if (id != null && target != null) {
                owner.relations.put(id, target);
            }
        }
    }
}
