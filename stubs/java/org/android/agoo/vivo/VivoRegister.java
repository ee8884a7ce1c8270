// Stand-in for the umeng vivo channel's org.android.agoo.vivo.VivoRegister (not served here): the
// vendor push service is not on this host, so registering only notes it.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    public static void register(Context context) {
        Log.i("VivoRegister", "vivo channel not available, register skipped");
    }
}
