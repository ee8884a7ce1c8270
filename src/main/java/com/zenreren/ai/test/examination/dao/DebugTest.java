/*
 * Reads data.json from the external storage root, parses it into an OutSideTest held in
 * DataCache.sOutSideTest, then calls AnswerUtil.createStuAnsTimeInfo on its answer list.
 */
package com.zenreren.ai.test.examination.dao;

import android.os.Environment;

import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.examination.bean.exam.OutSideTest;
import com.zenreren.ai.test.examination.util.AnswerUtil;
import com.zenreren.ai.test.examination.util.DataCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class DebugTest {

    public static void test() {
        try {
            String content = getContent(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "data.json");
            // Any exception from parsing or building the time info is caught below: the trace is
            // printed and its stack elements are passed as text to Util.cache.
            DataCache.sOutSideTest = JsonUtil.parseJson(content, OutSideTest.class);
            AnswerUtil.createStuAnsTimeInfo(DataCache.sOutSideTest.getLAns());
        } catch (Exception e) {
            e.printStackTrace();
            Util.cache(Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Reads the file line by line and appends a newline after each, so lines a and b give
     * "a\nb\n". On IOException it returns what was read so far, which is empty if the file could
     * not be opened.
     */
    private static String getContent(String filePath) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            String content;
            while ((content = reader.readLine()) != null) {
                sb.append(content);      // 保存文件信息到StringBuilder中
                sb.append("\n");
            }
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
