/*
 * Downloads a URL into a local file over HttpURLConnection, blocking the calling thread, and
 * reports progress through an optional listener whose methods run on that same thread. A file that
 * already holds bytes is resumed by reading the full response, discarding its first file-length
 * bytes and appending the rest; no Range header is sent. Set the timeout and listener before
 * calling download, since both are read during it. A null file, a non-200 status and an
 * IOException each end in onFail, and the connection and streams are released in the finally
 * block.
 */
package com.zenreren.ai.test.base.net.http;

import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownload {
    /**
     * Applied only as the connect timeout, in milliseconds; 10 seconds unless changed.
     */
    private int mTimeoutMillis = 10000;
    private OnDownloadListener mListener;

    public void setTimeoutMillis(int timeoutMillis) {
        this.mTimeoutMillis = timeoutMillis;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.mListener = listener;
    }

    public void download(final String url, final File file) {
        // Checked before any connection is opened, so a null file costs no request.
        if (file == null) {
            if (this.mListener != null) {
                this.mListener.onFail("You local file object is null, please check it.");
            }

            return;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection conn = null;
        try {
            final URL urlPath = new URL(url);
            conn = (HttpURLConnection) urlPath.openConnection();
            conn.setConnectTimeout(mTimeoutMillis);
            // getResponseCode performs the request; any status other than 200, including 206, is
            // reported as a failure.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                long totalLength;
                // getContentLengthLong exists only from API 24; the int form gives -1 above
                // Integer.MAX_VALUE, and both give -1 when the server sends no length.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    totalLength = conn.getContentLengthLong();
                } else {
                    totalLength = conn.getContentLength();
                }

                // A missing file has length 0, so it is treated as a fresh download.
                final long localLength = file.length();
                // When the length is unknown (-1), the whole file is downloaded again.
                // A file already as long as the remote one counts as complete.
                if (totalLength >= 0 && localLength >= totalLength) {
                    if (this.mListener != null) {
                        this.mListener.onCompleted(localLength, totalLength);
                    }
                    return;
                }
                // Counts bytes accounted for so far, skipped ones included, so progress continues
                // from the local size. E.g. local 300 of 1000: skip 300, onStart(300, 1000),
                // append 700, onCompleted(1000, 1000).
                long totalSize = 0;
                // 本地已有部分数据时跳过，追加写入文件
                if (localLength > 0 && localLength < totalLength) {
                    // skip may stop short, so it loops until exactly localLength bytes are passed.
                    while (totalSize < localLength) {
                        long skipped = inputStream.skip(localLength - totalSize);
                        // A zero skip can mean either no data yet or end of stream; reading one
                        // byte tells them apart and counts that byte toward the total.
                        if (skipped <= 0) {
                            if (inputStream.read() == -1) {
                                throw new IOException("Unexpected end of stream while resuming");
                            }
                            skipped = 1;
                        }
                        totalSize += skipped;
                    }
                }
                // Sent after skipping, so currentSize is the resume point, or 0 for a fresh or
                // unknown-length download.
                if (this.mListener != null) {
                    this.mListener.onStart(totalSize, totalLength);
                }
                // Append mode keeps the local prefix; the skip above covers exactly that prefix.
                // With an unknown length the file is rewritten from the start.
                outputStream = new FileOutputStream(file, totalLength >= 0);
                // Each read reports the running total, so onDownloading fires once per chunk of up
                // to 8192 bytes.
                byte[] buff = new byte[8192];
                int rc;
                while ((rc = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, rc);
                    totalSize += rc;
                    if (this.mListener != null) {
                        this.mListener.onDownloading(totalSize, totalLength);
                    }
                }
                outputStream.flush();
                if (this.mListener != null) {
                    this.mListener.onCompleted(totalSize, totalLength);
                }
            } else {
                if (this.mListener != null) {
                    this.mListener.onFail("error http code: " + responseCode);
                }
             }
        } catch (IOException e) {
            // Covers bad URLs, connection failures and the resume end-of-stream case; the
            // exception message, which may be null, goes to onFail.
            e.printStackTrace();
            if (this.mListener != null) {
                this.mListener.onFail(e.getMessage());
            }
        } finally {
            // Disconnected before the streams are closed; a close failure is only printed and
            // never reaches the listener.
            if (conn != null) {
                conn.disconnect();
            }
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
    }

    /**
     * Sizes are in bytes; totalSize is -1 when the server gives no length.
     */
    public interface OnDownloadListener {
        public void onStart(long currentSize, long totalSize);

        public void onDownloading(long currentSize, long totalSize);

        /**
         * Also fires with the local length when the file is already complete, with no onStart
         * before it.
         */
        public void onCompleted(long currentSize, long totalSize);

        public void onFail(String errInfo);
    }
}
