// Stand-in for the umeng Meizu channel's org.android.agoo.mezu.MeizuRegister (not served here): the vendor
// push service is not on this host, so registering only notes it.
package org.android.agoo.mezu;

import android.content.Context;
import android.util.Log;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MeizuRegister", "Meizu channel not available, register skipped");
    }
}
