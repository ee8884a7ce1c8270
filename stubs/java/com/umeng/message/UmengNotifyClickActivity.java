// Stand-in for the umeng push SDK's com.umeng.message.UmengNotifyClickActivity (not served here):
// the activity a vendor channel (Xiaomi, Huawei, ...) opens for an offline message. As in the
// SDK, the message body (JSON) comes in the intent's "body" extra and is handed to onMessage on
// a worker thread; start the subclass with that extra to deliver one.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent == null || intent.getStringExtra("body") == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessage(intent);
            }
        }, "UmengNotifyClick").start();
    }

    public void onMessage(Intent intent) {
    }
}
