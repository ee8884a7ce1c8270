/*
 * Looks up and launches other installed apps by package name: isAvilible turns a package into its
 * label, and openApp starts the package's launcher activity.
 */
package com.zenreren.cpk12.umengpush.umeng;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 打开平台的其他应用
 */
public class OpenAPPUtil {

    /**
     * @return 已安装时为应用名称，否则为""
     */
    public static String isAvilible(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            // A null label falls back to the package name, so an installed app never gives the
            // empty string.
            return label == null ? packageName : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 以启动Activity打开应用，data放在"Data"中
     */
    public static void openApp(Context context, String packageName, String data) throws PackageManager.NameNotFoundException {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // When there is no launch intent, whether the app is missing or has no launcher, it is
            // reported the same way as a missing package.
            throw new PackageManager.NameNotFoundException(packageName);
        }
        // NEW_TASK lets a context that isn't an Activity start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Data", data);
        context.startActivity(intent);
    }
}
