/*
 * Converts between objects and XML text with Simple XML, and reads one attribute of a document's
 * root element with Android's pull parser, without any mapped class.
 */
package esign.xml;

import android.util.Xml;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.io.StringWriter;

/** XML of the eSign exchange: Simple-XML objects to and from text, and attributes of a request's root element. */
public final class EsignXmlMapper {

    public static String toXml(Object object) throws Exception {
        StringWriter writer = new StringWriter();
        // Indent 0 writes the XML on one line with no indentation, and the given prolog comes
        // before the root element.
        new Persister(new Format(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>")).write(object, writer);
        return writer.toString();
    }

    public static Object fromXml(Class clazz, String xml) throws Exception {
        // The false argument reads non-strictly, so elements and attributes without a mapped field
        // are ignored. Failures propagate as exceptions.
        return new Persister().read(clazz, xml, false);
    }

    /** The value of the root element's attribute, or null when it or the XML is missing. */
    public static String getValue(String xml, String attributeName) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Skips the prolog, comments and whitespace up to the first start tag, which is the
            // root. The attribute is then looked up with no namespace.
            int event = parser.next();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            return event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, attributeName) : null;
        } catch (Exception e) {
            // A null or malformed xml string ends up here, so callers get null instead of an
            // exception.
            return null;
        }
    }
}
