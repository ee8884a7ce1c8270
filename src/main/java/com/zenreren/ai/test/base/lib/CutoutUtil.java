/*
 * Answers one yes/no question about the screen and never throws when a vendor API is missing:
 * every reflective probe turns any failure into false. On Android 10 and later only the platform's
 * own answer is used. Below that, the probes run in order and the first true wins.
 */
package com.zenreren.ai.test.base.lib;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 刘海屏（挖孔屏）判断
 */
public class CutoutUtil {

    /**
     * From Android 10 the display reports its cutout; older systems are asked through the
     * Huawei, Xiaomi, OPPO and vivo interfaces.
     */
    public static boolean hasCutout(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return false;
            }
            Display display = wm.getDefaultDisplay();
            // getCutout returns null when the display has no cutout; a missing window service or
            // display also counts as none.
            return display != null && display.getCutout() != null;
        }
        return hasCutoutHuawei(context) || hasCutoutXiaomi() || hasCutoutOppo(context) || hasCutoutVivo(context);
    }

    private static boolean hasCutoutHuawei(Context context) {
        try {
            Class<?> clazz = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = clazz.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored; a missing class
            // or method lands in the catch and gives false.
            return (boolean) method.invoke(clazz);
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean hasCutoutXiaomi() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getInt", String.class, int.class);
            // Reads a system property through the hidden SystemProperties class with 0 as the
            // default, so an unset property means no cutout.
            return (int) method.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean hasCutoutOppo(Context context) {
        // This is a declared system feature, so no reflection or catch is needed.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasCutoutVivo(Context context) {
        try {
            Class<?> clazz = context.getClassLoader().loadClass("android.util.FtFeature");
            Method method = clazz.getMethod("isFeatureSupport", int.class);
            // The argument is passed through as given; any failure, or a false answer, means no
            // cutout.
            return (boolean) method.invoke(clazz, 0x00000020);
        } catch (Throwable e) {
            return false;
        }
    }
}
