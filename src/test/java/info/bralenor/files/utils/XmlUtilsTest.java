/*
 * Checks how XmlUtils turns XML into JSON: attributes become keys beside a #text key, comments are
 * dropped, and an element with no content gives null text.
 */
package info.bralenor.files.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilsTest {
    @Test
    public void textWithAttributesCommentsAndEmptyElements() throws Exception {
        assertEquals("{\"r\":{\"a\":{\"#text\":\"hi\",\"x\":\"1\"}}}",
                XmlUtils.xmlToJson("<r><a x=\"1\">hi</a></r>").toString());
        // With no attributes, the element's text becomes its plain value.
        assertEquals("{\"r\":{\"a\":\"hi\"}}", XmlUtils.xmlToJson("<r><!-- note --><a>hi</a></r>").toString());
        assertNull(XmlUtils.getElementText(XmlUtils.parseXmlStream(new ByteArrayInputStream("<r/>".getBytes()))));
    }
}
