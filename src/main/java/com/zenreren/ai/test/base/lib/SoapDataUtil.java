package com.zenreren.ai.test.base.lib;

import org.ksoap2.serialization.SoapObject;

/**
 * WebService返回数据的读取工具
 */
public class SoapDataUtil {
    // .NET服务中空节点的文本形式
    private static final String EMPTY = "anyType{}";

    /**
     * A reply counts as right when it exists and has at least one property.
     */
    public static boolean isRight(SoapObject soapObject) {
        return soapObject != null && soapObject.getPropertyCount() > 0;
    }

    /**
     * Text of the property at index; null when the index is out of range, "" for an empty node.
     */
    public static String getProperty(SoapObject soapObject, int index) {
        if (soapObject == null || index < 0 || index >= soapObject.getPropertyCount()) {
            return null;
        }
        return toText(soapObject.getProperty(index));
    }

    /**
     * Text of the named property; null when there is no such property, "" for an empty node.
     */
    public static String getProperty(SoapObject soapObject, String name) {
        if (soapObject == null || !soapObject.hasProperty(name)) {
            return null;
        }
        return toText(soapObject.getProperty(name));
    }

    private static String toText(Object property) {
        if (property == null) {
            return null;
        }
        String text = property.toString();
        return EMPTY.equals(text) ? "" : text;
    }
}
