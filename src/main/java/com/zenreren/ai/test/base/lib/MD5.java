/*
 * Hex-encodes an MD5 digest so that it can be stored or compared as a string.
 */
package com.zenreren.ai.test.base.lib;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex characters.
     */
    public static String string2Md5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking turns a negative byte into 0..255: -1 becomes 255 and prints as ff, not
                // as the sign-extended ffffffff.
                int value = b & 0xFF;
                // toHexString gives a single character below 16, so 10 becomes 0a and every byte
                // takes exactly two characters.
                if (value < 16) {
                    builder.append('0');
                }
                builder.append(Integer.toHexString(value));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this empty result is not expected in
            // practice.
            e.printStackTrace();
            return "";
        }
    }
}
