/*
 * A single static helper that reverses URL encoding with UTF-8.
 */
package com.zenreren.cpbase.authentication.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The platform's user service URL-encodes its text values (names, paths); decode undoes that.
 */
public class StringUtil {

    /**
     * UTF-8 URL decoding; null stays null and text that is not valid encoding is returned as is.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Example: "a%20b+c" decodes to "a b c", since '+' also becomes a space.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
