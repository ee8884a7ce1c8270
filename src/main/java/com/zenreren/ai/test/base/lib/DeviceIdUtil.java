/*
 * Returns a per-device identifier string, preferring the system's own ID and falling back to a
 * hash that depends only on the device's build.
 */
package com.zenreren.ai.test.base.lib;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备唯一标识
 */
public class DeviceIdUtil {

    /**
     * ANDROID_ID; when the system gives none, the MD5 of the build fields stands in for it.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isEmpty covers both null and an empty string from the system.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String buildInfo = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        // The fallback is always 32 hex characters, produced by MD5.string2Md5.
        return MD5.string2Md5(buildInfo);
    }
}
