/*
 * Process-wide static state shared by the exam code: connection settings, the current outside
 * test, and navigation and mode flags that are read and written directly, with no synchronization.
 */
package com.zenreren.ai.test.examination.util;

import com.zenreren.ai.test.examination.bean.exam.CConnectUser;
import com.zenreren.ai.test.examination.bean.exam.OutSideTest;

/**
 * 描述：数据缓存
 */

public class DataCache {

    public static String sZmqAddress;
    public static String sSecret;
    public static String sIP;
    public static String sDeviceId;
    public static String sDES_secret;
    public static CConnectUser sCConnectUser;
    public static OutSideTest sOutSideTest;
    public static String sFace;

    public static int sWholeIndex;
    public static int sSmallIndex;
    public static boolean sIsNewMark;
    public static int sCustomizeStep;
    public static float sLike;

    public static boolean sSupportObs;

    public static boolean sIsBackground;
    public static boolean sCanScrollOnCustomizeInRange; // 可在自定义小题范围内滑动
    public static boolean sIsTesting;

    /**
     * Nulls only the connected user and the current test; settings strings, indices and flags keep
     * their values until reassigned.
     */
    public static void recycle() {
        sCConnectUser = null;
        sOutSideTest = null;
    }
}
