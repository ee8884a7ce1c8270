/*
 * Appends the audio of one WAV file to the end of another, then rewrites the target's size fields
 * so the header matches the longer file. Both files are taken to start with the plain 44-byte
 * header: the source's first 44 bytes are skipped, and the sizes are written at the fixed offsets
 * 4 and 40.
 */
package com.zenreren.ai.oral.evaluate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * @des Wav 工具类
 */

public class WavUtil {

    // WAV 声音数据文件头的字节长度
    public static final int WAV_HEAD_TOTAL_LENGTH = 44;

    // 声音文件缓冲处理时，分次读取文件；此处设定每次读取的字节数量
    public static final int BUFFER_SIZE = 50 * 1024;

    /**
     * 对 Wav 文件进行追加处理
     *
     * @param target 目标 Wav （文件存在）
     * @param source 音源 Wav
     * @return status
     */
    public static boolean appendWav(File target, File source) {
        // A missing or empty file on either side returns false before anything is opened.
        if (!target.exists() || target.length() <= 0 || !source.exists() || source.length() <= 0) {
            return false;
        }

        InputStream in = null;
        OutputStream out = null;
        // 读写出错时不更新 Wav 头
        boolean updateHead = true;
        try {
            in = new FileInputStream(source);
            // Append mode puts the source samples after the target's existing data.
            out = new FileOutputStream(target, true);

            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            boolean isFirstBuf = true;
            while ((len = in.read(buf)) != -1) {
                // The header is stripped from the first read only, which takes that read to have
                // returned at least 44 bytes.
                if (isFirstBuf) {
                    // 第一块数据跳过 Wav 头
                    out.write(buf, WAV_HEAD_TOTAL_LENGTH, len - WAV_HEAD_TOTAL_LENGTH);
                    isFirstBuf = false;
                } else {
                    out.write(buf, 0, len);
                }
            }
            out.flush();

            // The finally block still runs after this return, so the header is rewritten on
            // success as well.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            updateHead = false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 编辑完成后，必须更新 Wav 头
            if (updateHead) {
                updateWavHead(target);
            }
        }

        return false;
    }

    /**
     * WAV stores sizes as little-endian 32-bit values, so each size is byte-reversed before Java's
     * big-endian writeInt. Offset 4 gets the file length minus 8 and offset 40 the length minus
     * 44: a 1,000,044-byte file stores 1,000,036 and 1,000,000. Errors here are only logged.
     */
    private static void updateWavHead(File wav) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(wav, "rw");
            // 整个文件 - 8字节
            raf.seek(4);
            raf.writeInt(Integer.reverseBytes((int) (wav.length() - 8)));
            // 文件中实际数据的字节数
            raf.seek(40);
            raf.writeInt(Integer.reverseBytes((int) (wav.length() - WAV_HEAD_TOTAL_LENGTH)));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
