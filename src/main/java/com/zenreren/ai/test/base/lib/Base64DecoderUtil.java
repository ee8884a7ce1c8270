/*
 * Converts between text and a compressed Base64 form. encode turns the string into bytes in the
 * given charset, deflates them with zlib and Base64-encodes the result. decode reverses those
 * steps: Base64-decode, inflate, then build a string in the given charset. Both print the stack
 * trace and return null on a caught charset, I/O or data-format error.
 */
package com.zenreren.ai.test.base.lib;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

public class Base64DecoderUtil {
    public static String decode(String data, String charset) {
        try {
            BASE64Decoder decoder = new BASE64Decoder();
            byte[] compressByte = decoder.decodeBuffer(data);
            Inflater decompresser = new Inflater();
            decompresser.setInput(compressByte);
            // 1024 is only the chunk size; the whole result accumulates in outputStream, so the
            // output length is not limited.
            byte[] result = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true) {
                int resultLength = decompresser.inflate(result);
                // Because the whole input was set at once, a zero return here, whether from
                // finished data or a need for more input, is taken as the end.
                if (resultLength == 0) {
                    break;
                }
                // Only the bytes actually produced in this pass are copied, since the buffer may
                // hold stale data past resultLength.
                outputStream.write(result, 0, resultLength);
            }
            decompresser.end();
            return outputStream.toString(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DataFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encode(String request, String charset) {
        ByteArrayInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new ByteArrayInputStream(
                    request.getBytes(charset));
            outputStream = new ByteArrayOutputStream();
            Deflater compresser = new Deflater();
            DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(outputStream, compresser);
            byte[] input = new byte[1024];
            int readCnt;
            // Copies the input into the deflater stream in chunks of at most 1024 bytes.
            while ((readCnt = inputStream.read(input, 0, 1024)) > 0) {
                deflaterOutputStream.write(input, 0, readCnt);
            }
            // close finishes the deflate stream and writes the final block; the byte array must be
            // taken after this or the compressed data would be incomplete.
            deflaterOutputStream.close();
            byte[] result = outputStream.toByteArray();
            BASE64Encoder encoder = new BASE64Encoder();
            return encoder.encode(result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
