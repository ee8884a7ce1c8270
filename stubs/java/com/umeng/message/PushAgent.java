// Stand-in for the umeng push SDK's com.umeng.message.PushAgent (not served here). There is no
// umeng server: register() hands out a device token made from the package name at once, and a
// test or the start command plays the user: click(msg) taps a message's notification (through
// the click handler). No message arrives from a server, so the message handler is never called.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent sInstance;

    private final Context mContext;
    private UmengNotificationClickHandler mClickHandler;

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
        if (callback != null) {
            callback.onSuccess("stand-in-" + mContext.getPackageName());
        }
    }

    /** Messages only come from the umeng server, which is not here. */
    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    /** The user taps the message's notification: the SDK calls the click handler. */
    public void click(UMessage msg) {
        if (mClickHandler != null) {
            mClickHandler.handleMessage(mContext, msg);
        }
    }
}
