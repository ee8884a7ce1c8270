// Stand-in for the umeng OPPO channel's org.android.agoo.oppo.OppoRegister (not served here): the vendor
// push service is not on this host, so registering only notes it.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("OppoRegister", "OPPO channel not available, register skipped");
    }
}
