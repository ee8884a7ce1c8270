/*
 * Keeps one local JSON copy of exam process data per paper, user and attempt, in a save directory.
 * The file name is the MD5 of those three values joined by dashes, so the same attempt always maps
 * to the same file. All methods are synchronized on the instance, so reads, writes and deletes
 * never overlap.
 */
package com.zenreren.ai.test.examination.dao;

import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 考试过程数据的本地副本：每个试卷、考生、考试次数一个文件，恢复考试时与服务器的副本比较已用时间
 */
public class LocalSave {

    private File mFile;

    public LocalSave(String paperId, String userId, String testTimes) {
        File dir = FileManager.getDir(FileManager.getRootDir(), "save");
        mFile = FileManager.getFile(dir, MD5.string2Md5(paperId + "-" + userId + "-" + testTimes) + ".json");
    }

    /**
     * 读取本地副本，没有时返回空字符串
     */
    public synchronized String read() {
        if (mFile == null || !mFile.exists()) {
            return "";
        }
        // Buffer is sized from the file length; the loop keeps reading because one read may return
        // fewer bytes, and it stops early if the stream ends.
        byte[] data = new byte[(int) mFile.length()];
        InputStream is = null;
        try {
            is = new FileInputStream(mFile);
            int offset = 0;
            int read;
            while (offset < data.length && (read = is.read(data, offset, data.length - offset)) > 0) {
                offset += read;
            }
            // Decodes only the bytes actually read.
            return new String(data, 0, offset, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // A read error also yields an empty string, the same as a missing file.
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 覆盖保存本地副本
     */
    public synchronized void save(String json) {
        // Null json is ignored, which leaves the previous copy in place.
        if (mFile == null || json == null) {
            return;
        }
        OutputStream os = null;
        try {
            // Opening the stream truncates the file, so each save replaces the whole previous
            // copy.
            os = new FileOutputStream(mFile);
            os.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void delete() {
        if (mFile != null) {
            FileManager.deleteFile(mFile);
        }
    }
}
