/*
 * Tracks BaseActivity instances in creation order and counts started activities to detect when the
 * app enters or leaves the foreground. When that count rises from zero, it opens the WS service,
 * checks or renews the login token on a background task, and schedules the eye-protection overlay
 * after one second. When the count falls back to zero, it closes the WS service, cancels any
 * pending overlay, closes eye protection and marks DataCache as background. Static helpers read
 * the tracked list to tell whether the main screen is on top and to finish every tracked activity.
 */
package com.zenreren.ai.test.room;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.CrashHandler;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.ProtectEye;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.room.widget.ProtectEyeMode;
import com.zenreren.cpbase.authentication.base.AddressOperater;
import com.zenreren.cpbase.authentication.base.CurrentUser;
import com.zenreren.cpbase.authentication.base.LoginOperate;
import com.zenreren.cpk12.umengpush.umeng.UMPushHelper;
import com.zenreren.cpk12.umengpush.ws.StewardRemoteUrlUtil;
import com.smart.show.core.SmartShow;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedList;

public class AiApp extends Application {

    /**
     * Ordered oldest to newest; entries are added on create and removed on destroy, and only
     * BaseActivity subclasses are kept.
     */
    public static LinkedList<Activity> sActivityLinkedList = new LinkedList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here so classes in secondary dex files can load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof BaseActivity) {
                    sActivityLinkedList.add(activity);
                }
            }

            @Override
            public void onActivityStarted(final Activity activity) {
                // count is the number of started activities not yet stopped, so zero means the app
                // is just coming to the foreground.
                if (count == 0) {
                    // 开启WS服务连接
                    StewardRemoteUrlUtil.openWSService(getApplicationContext());
                    // 应用进入前台时检测Token
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        // Any failure while reading the address is swallowed so the activity start
                        // goes on.
                        try {
                            final String baseAddress = new AddressOperater(getApplicationContext()).getBaseAddress();
                            if (!TextUtils.isEmpty(baseAddress)) {
                                Global.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginOperate opt = new LoginOperate(getApplicationContext());
                                        if (!TextUtils.isEmpty(CurrentUser.Token)) {
                                            // Runs on Global's background task. A check result
                                            // other than 1, or an empty token, leads to
                                            // reLoginReWrite.
                                            if (opt.tokenCheck(baseAddress) != 1) {
                                                opt.reLoginReWrite();
                                            }
                                        } else {
                                            opt.reLoginReWrite();
                                        }
                                    }
                                });
                            }
                        } catch (Throwable e) {
                        }
                    }
                }

                try {
                    if (count == 0
                            && ProtectEyeMode.sCanOpen
                            && ProtectEyeMode.isOpen(getApplicationContext())) {
                        // The delayed task re-reads this flag, so the overlay stays closed if the
                        // app goes to the background within 1000 ms, since stop clears it.
                        isGoodState = true;
                        Global.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (isGoodState) {
                                    try {
                                        ProtectEye.open(activity);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 1000);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Incremented after both checks, so only the first start of a foreground session
                // sees zero.
                count++;
            }

            // Shared by the start and stop callbacks of this one listener instance; they start at
            // 0 and false.
            int count;
            boolean isGoodState;

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decremented first, so zero here means the last started activity has just
                // stopped.
                --count;
                if (count == 0) {
                    try {
                        StewardRemoteUrlUtil.closeWSService(getApplicationContext());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                if (count == 0) {
                    if (isGoodState) {
                        // Clearing the flag cancels an overlay that is still waiting on its delay.
                        isGoodState = false;
                    }
                    try {
                        if (ProtectEyeMode.isOpen(getApplicationContext())) {
                            ProtectEye.close(getApplicationContext());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                if (count == 0) {
                    // Only set to true here; nothing in this class resets it.
                    DataCache.sIsBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof BaseActivity) {
                    sActivityLinkedList.remove(activity);
                }
            }
        });
        new CrashHandler(getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG);
        SmartShow.init(this);
        UMPushHelper.initPush(this);
    }

    /**
     * Returns true when MainActivity is on top, or sits just below a RemindHandlerActivity.
     * Example: [Main, RemindHandler] checks index 1, drops size to 1 and finds Main at index 0, so
     * true; [Main, Other] and an empty list give false.
     */
    public static boolean isMainTop() {
        int size = sActivityLinkedList.size();
        if (size > 0) {
            Activity activity = sActivityLinkedList.get(size - 1);
            if (activity instanceof MainActivity) {
                return true;
            } else if (activity instanceof RemindHandlerActivity) {
                if (--size > 0) {
                    if (sActivityLinkedList.get(size - 1) instanceof MainActivity) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clears EventBus, then finishes each tracked activity; entries leave the list later, in
     * onActivityDestroyed.
     */
    public static void exitApp() {
        EventBus.clear();
        for (Activity obj : sActivityLinkedList) {
            obj.finish();
        }
    }
}
