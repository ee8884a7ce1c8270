// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive (not served here): a leaf
// element of a SOAP response; toString gives its text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String mNamespace;
    private final String mName;
    private final Object mValue;

    public SoapPrimitive(String namespace, String name, Object value) {
        mNamespace = namespace;
        mName = name;
        mValue = value;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    public Object getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue == null ? null : mValue.toString();
    }
}
