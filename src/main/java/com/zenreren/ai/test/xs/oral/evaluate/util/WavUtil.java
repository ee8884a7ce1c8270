/*
 * Appends the audio of one WAV file to another, skipping the source's header, and then rewrites
 * the destination's two size fields so its header covers the combined data. Both files are assumed
 * to use a plain 44-byte header, with the data size in its last four bytes. The append runs first
 * and the header patch second; the patch reads the file's final length.
 */
package com.zenreren.ai.test.xs.oral.evaluate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavUtil {
    /**
     * The header length assumed for both files. The data-chunk size field occupies its last four
     * bytes, at offset 40.
     */
    public static final int WAV_HEAD_TOTAL_LENGTH = 44;

    public static final int BUFFER_SIZE = 50 * 1024;

    /**
     * doc 文件追加内容 wav
     */
    public static boolean appendWav(File doc, File source) {
        // Both files must exist and be non-empty; otherwise false is returned and doc is not
        // touched.
        if (!doc.exists() || doc.length() <= 0) {
            return false;
        }
        if (!source.exists() || source.length() <= 0) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean shouldEncode = true;
        boolean failed = false;
        try {
            fis = new FileInputStream(source);
            // Opened in append mode, so doc keeps its own header and samples and new bytes go
            // after them.
            fos = new FileOutputStream(doc, true);
            byte[] buffer = new byte[BUFFER_SIZE];
            int i;
            while ((i = fis.read(buffer)) != -1) {
                // Only the first chunk read from source has its header skipped. For example, a
                // first read of 51200 bytes writes 51156 bytes of samples, and later chunks are
                // copied whole.
                if (shouldEncode) {
                    shouldEncode = false;
                    fos.write(buffer, WAV_HEAD_TOTAL_LENGTH, i - WAV_HEAD_TOTAL_LENGTH);
                } else {
                    fos.write(buffer, 0, i);
                }
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
            return false;
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 读写出错时不更新头部
            if (!failed) {
                updateWavHead(doc);
            }
        }
        // Reached after the header update, which reports its own I/O errors only by printing them,
        // so true does not prove the header was patched.
        return true;
    }


    /**
     * 更新 wav 文件的头部信息
     */
    private static void updateWavHead(File outFile) {
        RandomAccessFile
                rwFile = null;
        try {
            rwFile = new RandomAccessFile(outFile, "rw");

            // 更新 RIFF 区块总大小

            rwFile.seek(4);
            // The RIFF size counts everything after the "RIFF" tag and this field, hence length
            // minus 8; a 1044-byte file stores 1036. reverseBytes is needed because
            // RandomAccessFile writes big-endian and WAV fields are little-endian.
            rwFile.writeInt(Integer.reverseBytes((int) (outFile.length() - 8)));

            // 更新 data 子区块大小（也就是音频数据大小）

            rwFile.seek(WAV_HEAD_TOTAL_LENGTH - 4);
            // At offset 40, the data size is length minus 44; a 1044-byte file stores 1000.
            rwFile.writeInt(Integer.reverseBytes((int) (outFile.length() - WAV_HEAD_TOTAL_LENGTH)));


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rwFile != null) {
                try {
                    rwFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
