// Stand-in for the umeng Xiaomi channel's org.android.agoo.xiaomi.MiPushRegistar (not served here): the vendor
// push service is not on this host, so registering only notes it.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "Xiaomi channel not available, register skipped");
    }
}
