// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not served
// here): writes bodyOut (a SoapObject) as the request body, its properties in order, and reads
// the response body into a SoapObject tree (or a SoapFault) in bodyIn.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * .NET style: the body element carries its namespace as the default xmlns and the parameter
     * elements are written without a prefix.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut == null) {
            return;
        }
        SoapObject body = (SoapObject) bodyOut;
        String namespace = dotNet ? "" : body.getNamespace();
        writer.startTag(namespace, body.getName());
        if (dotNet) {
            writer.attribute(null, "xmlns", body.getNamespace());
        }
        writer.attribute(null, "id", "o0");
        writer.attribute(ENC, "root", "1");
        for (int i = 0; i < body.getPropertyCount(); i++) {
            writeProperty(writer, body.getPropertyName(i), body.getProperty(i));
        }
        writer.endTag(namespace, body.getName());
    }

    private void writeProperty(XmlSerializer writer, String name, Object value) throws IOException {
        writer.startTag("", name);
        if (value == null) {
            writer.attribute(XSI, "null", "true");
        } else {
            String type = null;
            if (value instanceof String) {
                type = "string";
            } else if (value instanceof Integer) {
                type = "int";
            } else if (value instanceof Long) {
                type = "long";
            } else if (value instanceof Boolean) {
                type = "boolean";
            }
            if (type != null) {
                writer.attribute(XSI, "type", "d:" + type);
            }
            writer.text(value.toString());
        }
        writer.endTag("", name);
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
                && "Fault".equals(parser.getName())) {
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
            parser.nextTag();
            return;
        }
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            String root = parser.getAttributeValue(ENC, "root");
            // 顶层元素以元素名命名, 如 XxxResponse
            Object o = read(parser, parser.getNamespace(), parser.getName());
            if ("1".equals(root) || bodyIn == null) {
                bodyIn = o;
            }
            parser.nextTag();
        }
    }

    /**
     * Reads the element at the parser's start tag, leaving the parser on its end tag: an element
     * with child elements gives a SoapObject, a leaf a SoapPrimitive of its text, an empty element
     * an empty SoapObject, xsi:nil / xsi:null "true" gives null. Nested ones are named "anyType",
     * as ksoap2 names elements without type information.
     */
    private Object read(XmlPullParser parser, String typeNamespace, String typeName)
            throws IOException, XmlPullParserException {
        String nil = parser.getAttributeValue(XSI, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(XSI, "null");
        }
        if ("true".equals(nil) || "1".equals(nil)) {
            skipElement(parser);
            return null;
        }
        Object result = null;
        parser.next();
        if (parser.getEventType() == XmlPullParser.TEXT) {
            result = new SoapPrimitive(parser.getText());
            parser.next();
        } else if (parser.getEventType() == XmlPullParser.END_TAG) {
            result = new SoapObject(typeNamespace, typeName);
        }
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            SoapObject so = new SoapObject(typeNamespace, typeName);
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                String name = parser.getName();
                so.addProperty(name, read(parser, XSD, "anyType"));
                parser.nextTag();
            }
            result = so;
        }
        parser.require(XmlPullParser.END_TAG, null, null);
        return result;
    }
}
