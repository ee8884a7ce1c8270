/*
 * Wraps one file path fixed at construction. readAuthenFile parses the whole UTF-8 content as one
 * JSON object, writeAuthenFile replaces the content and creates the directory first, and resetFile
 * empties the file so that later reads give an empty object. Failures are logged through LogUtil
 * and come back as null or false; they are not thrown.
 */
package com.zenreren.cpbase.authentication.utils;

import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes the login file that the platform's apps share on the external storage, under
 * Zenreren/Authentication. A missing or unreadable file reads as null, an empty one as an empty
 * object.
 */
public class FileUtil {

    private static final String DIR = "Zenreren/Authentication";

    private File mFile;

    public FileUtil(String fileName) {
        mFile = new File(new File(Environment.getExternalStorageDirectory(), DIR), fileName);
    }

    public JSONObject readAuthenFile() {
        // Also returns null when the path is a directory.
        if (!mFile.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(mFile);
            // The buffer is sized from the file length, and the loop reads until it is full or the
            // stream ends, because one read call may return fewer bytes.
            byte[] bytes = new byte[(int) mFile.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            // Only the bytes actually read are decoded, and trimming makes content that is only
            // whitespace count as empty.
            String text = new String(bytes, 0, read, "UTF-8").trim();
            if (text.isEmpty()) {
                return new JSONObject();
            }
            return new JSONObject(text);
        } catch (IOException | JSONException e) {
            LogUtil.e("读取登录文件失败：" + e);
            return null;
        } finally {
            close(in);
        }
    }

    public boolean writeAuthenFile(String content) {
        File dir = mFile.getParentFile();
        // A false result from mkdirs counts as failure only when the directory still doesn't
        // exist.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogUtil.e("无法创建目录：" + dir);
            return false;
        }
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates the file, so the new content fully replaces the old.
            out = new FileOutputStream(mFile);
            out.write(content.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e("写入登录文件失败：" + e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * 清空文件内容
     */
    public boolean resetFile() {
        return writeAuthenFile("");
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
