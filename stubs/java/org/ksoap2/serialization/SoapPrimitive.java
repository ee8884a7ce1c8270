// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive (not served here): a leaf
// element of a SOAP response; toString gives its text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String mText;

    SoapPrimitive(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return mText;
    }
}
