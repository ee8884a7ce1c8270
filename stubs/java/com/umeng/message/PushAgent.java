// Stand-in for the umeng push SDK's com.umeng.message.PushAgent (not served here). There is no
// umeng server: register() hands out a device token at once (setting umeng.device.token, or one
// made from the package name), and a test or the start command plays the server and the user:
// deliver(msg) shows the message as the SDK would (through the message handler), click(msg) taps
// its notification (through the click handler).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent sInstance;

    private final Context mContext;
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != (context.getApplicationContext() != null ? context.getApplicationContext() : context)) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        String deviceToken = System.getProperty("umeng.device.token", "stand-in-" + mContext.getPackageName());
        if (callback != null) {
            callback.onSuccess(deviceToken);
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    /** A message arrives from the push server: the SDK shows it through the message handler. */
    public void deliver(UMessage msg) {
        if (mMessageHandler != null) {
            mMessageHandler.dealWithNotificationMessage(mContext, msg);
        }
    }

    /** The user taps the message's notification: the SDK calls the click handler. */
    public void click(UMessage msg) {
        if (mClickHandler != null) {
            mClickHandler.handleMessage(mContext, msg);
        }
    }
}
