/*
 * Turns a push link of the form package%@%class%@%data into an activity launch, and queues
 * background work. handleMessage starts the named class with the data when the package is this
 * app, and opens another installed app through OpenAPPUtil otherwise. In other cases it falls back
 * to the screen named by the loginSucess manifest meta-data. For links naming another app, that
 * fallback is taken only for offline messages.
 */
package com.zenreren.cpk12.umengpush.umeng;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenreren.cpk12.umengpush.ws.MyJobIntentService;

public class MessageHelper {

    public static void handleMessage(Context context, boolean isOffline, String androidLink) {
        Log.i("TAG", "是否是离线消息：" + isOffline);
        if (!TextUtils.isEmpty(androidLink)) {
            // For example, a.b%@%a.b.C%@%x gives pkg a.b, cls a.b.C and data x. Any other part
            // count goes straight to the fallback screen.
            String[] split = androidLink.split("%@%");
            if (split.length != 3) {
                jumpMainClass(context);
                return;
            }
            String pkg = split[0];
            String cls = split[1];
            String data = split[2];
            if (pkg.equalsIgnoreCase(context.getPackageName())) {
                ComponentName componentName = new ComponentName(pkg, cls);
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // NEW_TASK is required because context may be an application context rather than
                // an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Data", data);
                context.startActivity(intent);
            } else {
                // A non-empty result is taken to mean the package is installed.
                String s = OpenAPPUtil.isAvilible(context, pkg);
                if (!TextUtils.isEmpty(s)) {
                    try {
                        OpenAPPUtil.openApp(context, pkg, data);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        if (isOffline) {
                            jumpMainClass(context);
                        }
                    }
                } else {
                    if (isOffline) {
                        jumpMainClass(context);
                    }
                }
            }
        } else {
            jumpMainClass(context);
        }
    }

    /**
     * Reads a class name from the application meta-data entry loginSucess and starts that class
     * inside this package.
     */
    private static void jumpMainClass(Context context) {
        // 启动meta-data中loginSucess指定的Activity
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String loginSucess = applicationInfo.metaData.getString("loginSucess");
        ComponentName componentName = new ComponentName(context.getPackageName(), loginSucess);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Enqueues an empty intent, so MyJobIntentService receives no parameters from this call.
     */
    public static void handleWs(Context context) {
        MyJobIntentService.enqueueWork(context, new Intent());
    }
}
