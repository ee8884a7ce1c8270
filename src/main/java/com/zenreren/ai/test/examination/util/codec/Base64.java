/*
 * Converts bytes to standard Base64 text and back. Encoding turns each 3-byte group into 4
 * characters with '=' padding. Decoding streams characters through a bit accumulator, using
 * DECODE_TABLE, which the static block builds once from ENCODE_TABLE plus the URL-safe extras.
 */
package com.zenreren.ai.test.examination.util.codec;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编解码（RFC 2045 字母表，编码不分行）。
 * 解码时跳过字母表以外的字符（如换行、空格），也接受 URL 安全字母表的 '-' 和 '_'，遇到 '=' 结束。
 */
public class Base64 {

    private static final char[] ENCODE_TABLE = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
    };

    private static final byte PAD = '=';

    /**
     * Indexed by ASCII code; -1 marks characters that decoding skips.
     */
    private static final int[] DECODE_TABLE = new int[128];

    static {
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = i;
        }
        DECODE_TABLE['-'] = 62;
        DECODE_TABLE['_'] = 63;
    }

    public static byte[] encodeBase64(byte[] binaryData) {
        // Null or empty input is returned as the same reference.
        if (binaryData == null || binaryData.length == 0) {
            return binaryData;
        }
        int length = binaryData.length;
        // Every started 3-byte group yields 4 characters, e.g. 5 bytes give (5+2)/3*4 = 8.
        byte[] out = new byte[(length + 2) / 3 * 4];
        int o = 0;
        for (int i = 0; i < length; i += 3) {
            int b0 = binaryData[i] & 0xff;
            int b1 = i + 1 < length ? binaryData[i + 1] & 0xff : 0;
            int b2 = i + 2 < length ? binaryData[i + 2] & 0xff : 0;
            out[o++] = (byte) ENCODE_TABLE[b0 >> 2];
            out[o++] = (byte) ENCODE_TABLE[((b0 & 0x03) << 4) | (b1 >> 4)];
            // Missing input bytes become '=' instead of table characters, e.g. the 2 bytes of "Ma"
            // encode as TWE=.
            out[o++] = i + 1 < length ? (byte) ENCODE_TABLE[((b1 & 0x0f) << 2) | (b2 >> 6)] : PAD;
            out[o++] = i + 2 < length ? (byte) ENCODE_TABLE[b2 & 0x3f] : PAD;
        }
        return out;
    }

    public static String encodeBase64String(byte[] binaryData) {
        byte[] encoded = encodeBase64(binaryData);
        return encoded == null ? null : new String(encoded, StandardCharsets.UTF_8);
    }

    public static byte[] decodeBase64(String base64String) {
        return decodeBase64(base64String == null ? null : base64String.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decodeBase64(byte[] base64Data) {
        if (base64Data == null || base64Data.length == 0) {
            return base64Data;
        }
        // Upper bound: every 4 characters yield at most 3 bytes, plus slack; the exact count is
        // trimmed at the end.
        byte[] buffer = new byte[base64Data.length * 3 / 4 + 3];
        int count = 0;
        int bits = 0;
        int accumulated = 0;
        for (byte b : base64Data) {
            if (b == PAD) {
                break;
            }
            // Negative (non-ASCII) bytes and characters outside the table are skipped.
            int value = b >= 0 && b < DECODE_TABLE.length ? DECODE_TABLE[b] : -1;
            if (value < 0) {
                continue;
            }
            // Only the lowest bits+8 bits are ever read, so old bits shifted past the int's width
            // do no harm. Tracing TWE=: T gives 6 bits, W makes 12 and emits a byte leaving 4, E
            // makes 10 and emits a second leaving 2, and '=' stops with those 2 bits dropped.
            accumulated = (accumulated << 6) | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                buffer[count++] = (byte) ((accumulated >> bits) & 0xff);
            }
        }
        byte[] result = new byte[count];
        System.arraycopy(buffer, 0, result, 0, count);
        return result;
    }
}
