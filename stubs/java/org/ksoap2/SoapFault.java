// Stand-in for ksoap2-android's org.ksoap2.SoapFault (not served here): a SOAP 1.1 <soap:Fault>
// read from a response; SoapSerializationEnvelope puts it in bodyIn.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapFault extends IOException {
    public String faultstring;

    /** Reads from the Fault start tag to its end tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Fault");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if ("faultstring".equals(parser.getName())) {
                faultstring = parser.nextText();
            } else {
                // faultcode、detail 等其余元素不使用
                SoapEnvelope.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, SoapEnvelope.ENV, "Fault");
    }
}
