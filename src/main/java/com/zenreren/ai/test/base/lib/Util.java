/*
 * Static helpers with no shared state. They append text to a file on external storage, round
 * numbers to one or two decimals without trailing zeros, parse and format dates, and check for the
 * main thread. They also encode URIs, detect a file's charset through CharsetRecognition, copy
 * files and detect large screens.
 */
package com.zenreren.ai.test.base.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    /**
     * write caches
     */
    public static void cache(String str) {
        // Each call appends to result.txt at the root of external storage, preceded by three CRLF
        // breaks as a separator. IOExceptions are printed and swallowed.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "result.txt";
        File file = new File(path);
        try {

            FileWriter fileWritter = new FileWriter(file, true);
            fileWritter.write("\r\n\r\n\r\n");
            fileWritter.write(str);
            fileWritter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * 保留一位小数
     */
    public static String format1point(double value) {
        // String.format rounds half up using the default locale, and trimming only runs when the
        // result contains a '.' after its first character. 3.04 formats as "3.0", loses the zero
        // to give "3.", then the dot to give "3". 10.0 ends as "10" because the dot stops the zero
        // match from reaching the integer part.
        String t = String.format("%.1f", value);
        if (t.indexOf(".") > 0) {
            t = t.replaceAll("0+?$", "");// 去掉后面无用的零
            t = t.replaceAll("[.]$", "");// 如小数点后面全是零则去掉小数点
        }
        return t;
    }

    /***
     * 保留两位小数
     */
    public static String format2point(double value) {
        // This uses the same trimming at two decimals: 2.50 gives "2.5", 2.00 gives "2" and 1.234
        // gives "1.23".
        String t = String.format("%.2f", value);
        if (t.indexOf(".") > 0) {
            t = t.replaceAll("0+?$", "");// 去掉后面无用的零
            t = t.replaceAll("[.]$", "");// 如小数点后面全是零则去掉小数点
        }
        return t;
    }

    public static Date parseDate(String dateStr, String pattern) {

        // A new formatter is built per call using the default locale. Unparseable text yields
        // null, and parse reads from the start of the string without requiring it to be consumed
        // in full.
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        try {
            Date formatDate = dateFormat.parse(dateStr);
            return formatDate;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(date);
    }

    /**
     * 判断是否是主线程
     */
    public static boolean isMainThread() {
        // A thread without a Looper gets null, which compares false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String encodeUri(String url) {
        // Besides Uri.encode's own unreserved characters, the listed ones stay literal, so a whole
        // URL keeps its scheme, path and query separators and any existing %-escapes. A space
        // still becomes %20.
        return Uri.encode(url, ":/-![].,%?&=");
    }

    public static String  getFileCode(File file){
        return CharsetRecognition.codeString(file);
    }

    public static String getFileCode(String filePath){
        return CharsetRecognition.codeString(filePath);
    }

    public static boolean copyFile(File origin, File dest) {

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(origin).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            // FileOutputStream empties dest before inChannel.size() bytes are copied from position
            // 0. Any IOException, including a missing origin, yields false.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing a channel also closes its stream; the null checks cover channels that were
            // never opened.
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPad(Context context) {
        // Large and xlarge screen size classes both count as a pad.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
