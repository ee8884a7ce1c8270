/*
 * Provides a pair of inverse text transforms: DecryptCode recovers the text only with the same
 * key, because both sides derive the key and IV through the same createCipher. Every failure is
 * caught and turned into null, so callers test the result for null instead of catching exceptions.
 */
package com.zenreren.ai.test.base.lib;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding over UTF-8 text. The key string is turned into 16 bytes by MD5: the first
 * 8 are the DES key and the last 8 the IV, so any key string, the blank one included, works.
 * Cipher text is Base64 without line breaks.
 */
public class EncryptUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 加密，失败时返回null
     */
    public static String EncryptCode(String key, String text) {
        if (text == null) {
            return null;
        }
        // A null key throws inside createCipher and is caught like any other failure.
        try {
            // PKCS5 padding rounds up to whole 8-byte blocks: a 3-byte text gives 8 cipher bytes,
            // which Base64 turns into 12 characters.
            byte[] bytes = createCipher(key, Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密，数据为null或无法解密时返回null
     */
    public static String DecryptCode(String key, String text) {
        if (text == null) {
            return null;
        }
        try {
            // DEFAULT decoding also accepts input with line breaks. A wrong key usually fails the
            // padding check here and yields null.
            byte[] bytes = createCipher(key, Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(bytes, UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher createCipher(String key, int mode) throws Exception {
        // MD5 always produces 16 bytes, so both copies below stay in range.
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8));
        byte[] keyBytes = new byte[8];
        byte[] ivBytes = new byte[8];
        System.arraycopy(digest, 0, keyBytes, 0, 8);
        System.arraycopy(digest, 8, ivBytes, 0, 8);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, new IvParameterSpec(ivBytes));
        return cipher;
    }
}
