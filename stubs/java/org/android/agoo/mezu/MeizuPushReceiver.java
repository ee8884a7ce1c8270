// Stand-in for the umeng Meizu channel's org.android.agoo.mezu.MeizuPushReceiver (not served
// here): the receiver the Meizu push service broadcasts to. That service is not on this host, so
// nothing is sent to it; a broadcast that reaches it is only noted.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MeizuPushReceiver", "received " + intent.getAction());
    }
}
