// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (not served here): a SOAP
// element with ordered named properties (request parameters, or the child elements of a
// response element: SoapObject for elements with children, SoapPrimitive for leaves).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String mNamespace;
    private final String mName;
    private final List<String> mPropertyNames = new ArrayList<>();
    private final List<Object> mPropertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        mNamespace = namespace;
        mName = name;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    /** Properties keep the order they are added in; names may repeat. */
    public SoapObject addProperty(String name, Object value) {
        mPropertyNames.add(name);
        mPropertyValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return mPropertyValues.size();
    }

    /** Used by SoapSerializationEnvelope to write the parameters. */
    String getPropertyName(int index) {
        return mPropertyNames.get(index);
    }

    public Object getProperty(int index) {
        return mPropertyValues.get(index);
    }

    /** The first property of that name; throws RuntimeException when there is none. */
    public Object getProperty(String name) {
        int index = mPropertyNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return mPropertyValues.get(index);
    }

    public boolean hasProperty(String name) {
        return mPropertyNames.contains(name);
    }

    /** ksoap2's form, e.g. "anyType{SysID=751; WsSvrAddr=http://host/; }". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(mName)).append('{');
        for (int i = 0; i < mPropertyValues.size(); i++) {
            sb.append(mPropertyNames.get(i)).append('=').append(mPropertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
