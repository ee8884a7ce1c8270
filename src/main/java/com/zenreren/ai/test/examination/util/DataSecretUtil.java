/*
 * Encrypts strings with RSA from a Base64 modulus and exponent, and encrypts or decrypts with
 * DES-CBC, where one 16-character secret is split into an 8-character key and an 8-character IV.
 * generateDesSecret makes such a secret, and formatDesSecret serialises its two halves as JSON
 * through DesSecret. Every cipher method catches its exceptions, prints the stack trace and
 * returns null, so callers must null-check. The DES methods throw IllegalArgumentException before
 * that catch when the secret is not 16 characters long.
 */
package com.zenreren.ai.test.examination.util;

import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.MD5;
import com.zenreren.ai.test.examination.util.codec.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DataSecretUtil {

    /**
     * RSA公钥加密
     */
    public static String rsaPublicEncrypt(String mod, String exp, String oriData) {
        try {
            byte[] modBytes = Base64.decodeBase64(mod);
            byte[] expBytes = Base64.decodeBase64(exp);
            // Signum 1 reads the bytes as an unsigned magnitude, so a leading byte of 0x80 or more
            // cannot make the modulus or exponent negative.
            BigInteger modulus = new BigInteger(1, modBytes);
            BigInteger publicExponent = new BigInteger(1, expBytes);
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, publicExponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(spec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 padding limits the input to the modulus length minus 11 bytes, for example
            // 117 bytes with a 1024-bit modulus; longer data makes doFinal throw, and the method
            // then returns null.
            byte[] enBytes = cipher.doFinal(oriData.getBytes());
            return Base64.encodeBase64String(enBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DES加密
     *
     * @param content 待加密的文本
     * @param key     密钥文本
     */
    public static String desEncrypt(String content, String key) {
        // The length counts characters, for example "ABCDEFGH12345678" becomes key "ABCDEFGH" and
        // IV "12345678".
        if (key == null || key.length() != 16) {
            throw new IllegalArgumentException("KEY必须为16字节字符串");
        }
        try {
            byte[] keyByte = key.substring(0, 8).getBytes();
            byte[] ivByte = key.substring(8).getBytes();

            // DESKeySpec takes the first 8 key bytes, and CBC needs an IV of exactly one 8-byte
            // DES block, otherwise init throws and the method returns null.
            DESKeySpec desKey = new DESKeySpec(keyByte);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKey);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivByte);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] secretByte = cipher.doFinal(content.getBytes());
            return new String(Base64.encodeBase64(secretByte));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DES解密
     *
     * @param content Base64编码字符串
     * @param key     密钥文本
     */
    public static String desDecrypt(String content, String key) {
        // Must get the same 16-character secret as desEncrypt, since both the key and the IV come
        // from it.
        if (key == null || key.length() != 16) {
            throw new IllegalArgumentException("KEY必须为16字节字符串");
        }
        try {
            byte[] keyByte = key.substring(0, 8).getBytes();
            byte[] ivByte = key.substring(8).getBytes();

            DESKeySpec desKey = new DESKeySpec(keyByte);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKey);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivByte);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Input is the Base64 text from desEncrypt; a wrong key or altered data normally fails
            // the padding check, and the method returns null.
            byte[] secretByte = cipher.doFinal(Base64.decodeBase64(content.getBytes()));
            return new String(secretByte);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String generateDesSecret() {
        String result = null;
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // 20 random bytes give 40 hex characters, more than the 16 that are kept.
            byte[] secretBytes = new byte[20];
            random.nextBytes(secretBytes);
            StringBuffer strbuf = new StringBuffer(40);
            for (int i = 0; i < secretBytes.length; ++i) {
                // The high nibble comes first; the & 0xF masks the sign extension of a negative
                // byte, so 0xA7 (-89) gives -6 >> masked to 10, which is 'A', then 7, which is
                // '7'.
                strbuf.append("0123456789ABCDEF".charAt(secretBytes[i] >> 4 & 0xF))
                        .append("0123456789ABCDEF".charAt(secretBytes[i] & 0xF));
            }
            result = strbuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The random path keeps the first 16 hex characters; if SecureRandom failed, the fallback
        // uses the first 16 characters of the MD5 string of the current time in milliseconds.
        return (result == null || result.length() < 16)
                ? MD5.string2Md5(String.valueOf(System.currentTimeMillis())).substring(0, 16)
                : result.substring(0, 16);
    }

    public static String formatDesSecret(String secret) {
        if (secret == null || secret.length() != 16) {
            throw new IllegalArgumentException("KEY必须为16字节字符串");
        }
        // Checks the same 16-character rule as the DES methods, so the JSON halves match the key
        // and IV that those methods derive.
        return JsonUtil.toJson(new DesSecret(secret.substring(0, 8), secret.substring(8)));
    }

    /**
     * Holder for the two halves of a DES secret; it exists only to be turned into JSON by
     * formatDesSecret.
     */
    private static class DesSecret {
        private String key;
        private String IV;

        public DesSecret(String key, String IV) {
            this.key = key;
            this.IV = IV;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getIV() {
            return IV;
        }

        public void setIV(String IV) {
            this.IV = IV;
        }

        @Override
        public String toString() {
            return "DesSecret{" +
                    "key='" + key + '\'' +
                    ", IV='" + IV + '\'' +
                    '}';
        }
    }

}
