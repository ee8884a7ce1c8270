/*
 * Guesses the character encoding of a file or an HTTP resource with the Mozilla chardet
 * nsDetector. Both public entry points open a stream and pass it to the private codeString. They
 * fall back to "GBK" when opening, connecting or reading fails, or, for a URL, when the response
 * code is not 200. The private method feeds the bytes through the detector and picks the answer
 * from the ASCII check, the observer, or the detector's probable list.
 */
package com.zenreren.ai.test.base.lib;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class CharsetRecognition {
    public static String codeString(File file) {
        FileInputStream inputStream = null;
        String code = "GBK";
        try {
            inputStream = new FileInputStream(file);
            code = codeString(inputStream, "GBK");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return code;
    }

    public static String codeString(String urlStr) {
        String code = "GBK";
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; reading uses the connection's default timeout.
            urlConnection.setConnectTimeout(10000);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                code = codeString(inputStream, "GBK");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return code;
    }

    /**
     * Result order: input that is all ASCII yields "ASCII"; otherwise a charset reported to the
     * observer wins; otherwise the first probable charset; otherwise defaultCode. For example,
     * plain English text stays ASCII in every chunk and returns "ASCII".
     */
    private static String codeString(InputStream input, String defaultCode) throws IOException {
        CharsetObserver observer = new CharsetObserver();
        // 2: 中文语言提示
        nsDetector det = new nsDetector(2);
        det.Init(observer);
        BufferedInputStream imp = new BufferedInputStream(input);
        byte[] buf = new byte[1024];
        int len;
        boolean done = false;
        boolean isAscii = true;
        while ((len = imp.read(buf, 0, buf.length)) != -1) {
            // Once a chunk holds a non-ASCII byte, isAscii stays false and later chunks skip this
            // test.
            if (isAscii) {
                isAscii = det.isAscii(buf, len);
            }
            if (!isAscii && !done) {
                // DoIt returns true once the detector is sure; after that, feeding stops, but the
                // stream is still read to its end.
                done = det.DoIt(buf, len, false);
            }
        }
        imp.close();
        // DataEnd flushes the detector, which may call Notify on the observer, so the observer
        // fields are read only after it.
        det.DataEnd();
        String cs = observer.encoding;
        boolean iff = observer.found;
        if (isAscii) {
            cs = "ASCII";
            defaultCode = cs;
        } else if (!iff) {
            // When the observer was never notified, the probable candidates are used; an empty
            // array keeps the caller's default.
            String[] prob = det.getProbableCharsets();
            if (prob.length > 0) {
                defaultCode = prob[0];
            }
        } else {
            defaultCode = cs;
        }
        return defaultCode;
    }

    /**
     * Records the detector's notification; found separates "no answer yet" from a charset that was
     * actually reported.
     */
    private static class CharsetObserver implements nsICharsetDetectionObserver {
        private boolean found = false;
        private String encoding;

        @Override
        public void Notify(String charset) {
            encoding = charset;
            found = true;
        }
    }
}
