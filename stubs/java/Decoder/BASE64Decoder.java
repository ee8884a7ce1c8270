// Stand-in for the Decoder.BASE64Decoder library class (a copy of sun.misc.BASE64Decoder, not
// served here), on java.util.Base64; line breaks and other characters outside the Base64
// alphabet are skipped.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
