/*
 * Reacts to screen-on and user-present broadcasts by asking StewardRemoteUrlUtil to open the
 * WebSocket service; any other action is only logged.
 */
package com.zenreren.cpk12.umengpush.ws;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 亮屏或解锁时重新开启WebSocket连接（锁屏时系统可能断开连接）
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("ScreenStatusReceiver", "action:" + action);
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            // The application context outlives this onReceive call.
            StewardRemoteUrlUtil.openWSService(context.getApplicationContext());
        }
    }
}
