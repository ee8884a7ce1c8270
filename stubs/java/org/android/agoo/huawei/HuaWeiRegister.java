// Stand-in for the umeng Huawei channel's org.android.agoo.huawei.HuaWeiRegister (not served
// here): the vendor push service is not on this host, so registering only notes it.
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Application application) {
        Log.i("HuaWeiRegister", "Huawei channel not available, register skipped");
    }
}
