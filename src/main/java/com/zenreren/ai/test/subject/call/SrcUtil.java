/*
 * Cuts a URL back to its prefix through the last slash.
 */
package com.zenreren.ai.test.subject.call;

public class SrcUtil {

    public static String getSrcUrl(String url) {
        int index = url.lastIndexOf("/");
        return url.substring(0, index + 1);
    }
}
