/*
 * Checks whether the app may post notifications and opens the system screen where the user can
 * change that.
 */
package com.zenreren.ai.test.remind.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限：是否允许通知，以及打开本应用的通知设置
 */
public class OpenNotification {

    public static boolean areNotificationsEnabled(Context context) {
        // Reflects the app-wide switch read through NotificationManagerCompat, not the state of
        // single channels.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings (Android 8 and later), or its details page before
     * that.
     */
    public static void startNotificationSetting(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Older versions have no notification page, so the app details screen is addressed by
            // a package URI built from the package name.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
