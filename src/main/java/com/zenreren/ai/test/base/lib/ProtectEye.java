/*
 * Keeps one process-wide overlay in static state: sFilterView is non-null exactly while the filter
 * window is attached. Repeated show calls therefore add nothing, and repeated close calls do
 * nothing. Opening may need a round trip through the system settings screen. The host activity
 * must forward its onActivityResult here for the filter to appear and the callback to fire. The
 * view is added with the application context, so it stays after the opening activity is gone until
 * close is called.
 */
package com.zenreren.ai.test.base.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

/**
 * 护眼模式：在所有界面之上铺一层半透明的暖色滤镜。需要悬浮窗权限，没有权限时跳转到系统设置申请，
 * 申请结果由 onActivityResult 转发回来。
 */
public class ProtectEye {
    /**
     * Shares the host activity's request-code space, so the activity must not use this code for
     * anything else.
     */
    private static final int REQUEST_CODE = 20000;
    // 暖黄色滤镜
    private static final int FILTER_COLOR = Color.argb(0x30, 0xFF, 0xA5, 0x00);

    private static View sFilterView;
    /**
     * Only one request can be pending: a second open before the result arrives replaces the first
     * callback, which is then never called.
     */
    private static OnCanDrawOverlaysCallback sCallback;

    public interface OnCanDrawOverlaysCallback {
        void canDrawOverlays(boolean canDraw);
    }

    public static boolean open(Activity activity) {
        // Without a callback, the outcome is still applied in onActivityResult; it is just not
        // reported.
        return open(activity, null);
    }

    /**
     * Shows the filter and returns true when overlays may be drawn. Otherwise it opens the
     * overlay permission screen, returns false, and reports the outcome to the callback once
     * onActivityResult is forwarded.
     */
    public static boolean open(Activity activity, OnCanDrawOverlaysCallback callback) {
        if (canDrawOverlays(activity)) {
            show(activity.getApplicationContext());
            return true;
        }
        // Stored before leaving for the settings screen, because the answer arrives later through
        // onActivityResult.
        sCallback = callback;
        // Only reached on Android 6.0 and later, where this settings action exists, because
        // canDrawOverlays is always true below that.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_CODE);
        return false;
    }

    /**
     * To be called from the activity's onActivityResult; other request codes are ignored.
     */
    public static void onActivityResult(Activity activity, int requestCode) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The permission is checked again instead of relying on a result code, which this method
        // does not receive.
        boolean canDraw = canDrawOverlays(activity);
        if (canDraw) {
            show(activity.getApplicationContext());
        }
        // Cleared before the call, so a callback that calls open again can register a new
        // callback.
        OnCanDrawOverlaysCallback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.canDrawOverlays(canDraw);
        }
    }

    public static void close(Context context) {
        if (sFilterView == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            // removeView throws IllegalArgumentException when the view is no longer attached; the
            // field is cleared either way.
            wm.removeView(sFilterView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        sFilterView = null;
    }

    private static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    private static void show(Context context) {
        if (sFilterView != null) {
            return;
        }
        // Callers pass the application context, so the window is not tied to any activity.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0, the application overlay type is the one allowed for apps; older
            // systems use the system alert type.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        // 不拦截触摸和按键，滤镜覆盖状态栏和导航栏
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        View view = new View(context);
        // The colour's alpha of 0x30 is 48 out of 255, about 19% opacity over whatever lies
        // beneath.
        view.setBackgroundColor(FILTER_COLOR);
        wm.addView(view, params);
        // Set only after addView succeeds, so a failed add leaves the filter marked as closed.
        sFilterView = view;
    }
}
