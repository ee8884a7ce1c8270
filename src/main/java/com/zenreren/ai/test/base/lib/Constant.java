/*
 * Holds app-wide state as public static fields that any class reads and writes directly, with no
 * accessors or locking. DP and SP are read once, when the class is first loaded, from the system
 * display metrics. For example, at a density of 3, 16 * DP is 48 pixels.
 */
package com.zenreren.ai.test.base.lib;

import android.content.res.Resources;

/**
 * Process-wide values: screen density factors, the login user copied from CurrentUser by
 * MainActivity, and the server addresses found at start-up. Addresses stay null until they are
 * loaded, and callers test for null to know whether a step still has to run.
 */
public class Constant {
    // 1dp、1sp对应的像素值
    public static final float DP = Resources.getSystem().getDisplayMetrics().density;
    /**
     * scaledDensity also includes the user's font size setting, so it can differ from DP and is
     * the one to use for text sizes.
     */
    public static final float SP = Resources.getSystem().getDisplayMetrics().scaledDensity;

    // 登录用户信息
    public static String sToken;
    /**
     * 1 teacher, 2 student; 0 until MainActivity copies it from CurrentUser.
     */
    public static int sUserType;
    public static String sUserID;
    public static String sUserName;
    public static String sPhotoPath;
    public static String sClassId;
    public static String sClassName;
    public static String sSex;
    public static String sSchoolId;

    // 服务地址
    public static String sBaseSystemAddress;//基础平台地址
    public static String sSystemAddress;//本系统地址
    public static String sMarkSystemAddress;//阅卷系统地址
    public static String sStewardRemoteUrl;//消息管家地址

    /**
     * Cleared while an exam is being answered so push messages do not pop up notifications.
     */
    public static boolean sCanOpenNotification = true;
}
