// Stand-in for the Decoder.BASE64Encoder library class (a copy of sun.misc.BASE64Encoder, not
// served here), on java.util.Base64: MIME style, a "\n" after every 76 characters of a full line.
package Decoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {
    // 57 字节编码成一行 76 个字符
    private static final int BYTES_PER_LINE = 57;

    public String encode(byte[] data) {
        String text = Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(data);
        // 与原实现一样, 最后一行满行时也以换行结尾
        if (data.length > 0 && data.length % BYTES_PER_LINE == 0) {
            text += "\n";
        }
        return text;
    }
}
