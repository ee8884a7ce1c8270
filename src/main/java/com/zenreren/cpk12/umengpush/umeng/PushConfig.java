/*
 * Holds the credentials passed to UMConfigure and to the Xiaomi, Meizu and OPPO registrars in
 * UMPushHelper. It also holds the preferences file name and key under which the device token is
 * cached.
 */
package com.zenreren.cpk12.umengpush.umeng;

public class PushConfig {

    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    public static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    public static final String SP_UMENG_DEVICE_TOKEN = "sp_umeng_device_token";

    public static final String KEY_UMENG_DEVICE_TOKEN = "key_umeng_device_token";

    public static final String XIAOMI_ID = "YOUR_XIAOMI_ID";

    public static final String XIAOMI_KEY = "YOUR_XIAOMI_KEY";

    public static final String MEIZU_ID = "YOUR_MEIZU_ID";

    public static final String MEIZU_KEY = "YOUR_MEIZU_KEY";

    public static final String oppo_key = "YOUR_OPPO_KEY";

    public static final String oppo_secret = "YOUR_OPPO_SECRET";
}
