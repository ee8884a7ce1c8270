/*
 * Shows a push message in a dialog and sends the user's tap on it to a target screen. Messages
 * arrive two ways. One is a vendor-channel delivery through onMessage, which parses a JSON body
 * and is treated as offline. The other is an intent started by UMPushHelper.handleNotification
 * carrying IsOnline, Title, Text and AndroidLink, which judgeOnline reads in onCreate. Both paths
 * clean the text with handlerText and end in handlerMsg, which keeps the latest link and mode in
 * fields that one reused dialog listener reads. Offline taps go through MessageHelper, while
 * online taps launch a component of this app directly.
 */
package com.zenreren.cpk12.umengpush;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.cpk12.umengpush.umeng.MIMussageBean;
import com.zenreren.cpk12.umengpush.umeng.MessageHelper;
import com.zenreren.cpk12.umengpush.widget.ShowDialog;
import com.umeng.message.UmengNotifyClickActivity;

public class MipushTestActivity extends UmengNotifyClickActivity {

    private static String TAG = MipushTestActivity.class.getName();

    /**
     * Created on the first message and then reused, so later messages only replace its title and
     * text.
     */
    private ShowDialog mShowDialog;

    /**
     * Link of the message last passed to handlerMsg, in the form package%@%class%@%data; the
     * dialog listener reads it at tap time, so it always matches the most recent message.
     */
    private String mAndroidLink;

    /**
     * True when the shown message came through onMessage and false when it came from the IsOnline
     * intent; it picks the branch taken in onMsgClick.
     */
    private boolean mIsOffline;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipush);
        judgeOnline();
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        // When notifications may not be opened, the activity closes itself without reading the
        // intent.
        if (!Constant.sCanOpenNotification) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MipushTestActivity.this.finish();
                }
            });
            return;
        }
        if (intent == null) {
            return;
        }

        String body = intent.getStringExtra("body");
        Log.i(TAG, "body:" + body);
        // The body extra is JSON whose body object supplies title and text and whose extra object
        // supplies the link.
        MIMussageBean mMussageBean = new Gson().fromJson(body, MIMussageBean.class);
        MIMussageBean.BodyBean bodyBean = mMussageBean.getBody();
        MIMussageBean.ExtraBean extraBean = mMussageBean.getExtra();
        final String title = bodyBean.getTitle();
        final String text = handlerText(bodyBean.getText());
        final String androidLink = extraBean.getAndroidLink();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passing true marks the message as offline, so a tap later goes through
                // MessageHelper.handleMessage.
                handlerMsg(title, text, androidLink, true);
            }
        });

    }

    /**
     * Replaces a trailing settings prompt with a different instruction, so "Hi点击进入设置>>" becomes
     * "Hi请登录PC端设置。". Null text, or text without that ending, is returned unchanged. Because
     * endsWith already held, lastIndexOf lands on the suffix start and the index check always
     * passes.
     */
    private String handlerText(String originText) {
        String handledText = originText;
        if (originText != null && originText.endsWith("点击进入设置>>")) {
            int i;
            if ((i = originText.lastIndexOf("点击进入设置>>")) >= 0) {
                handledText = originText.substring(0, i ) + "请登录PC端设置。";
            }
        }
        return handledText;
    }

    private void judgeOnline() {

        Intent intent = getIntent();
        // Only intents built in UMPushHelper.handleNotification set this flag; a launch without it
        // shows nothing here and waits for onMessage.
        boolean isOnline = intent.getBooleanExtra("IsOnline", false);
        if (!isOnline) {
            return;
        }

        final String title = intent.getStringExtra("Title");
        final String text = handlerText(intent.getStringExtra("Text"));
        final String androidLink  = intent.getStringExtra("AndroidLink");

        // Deferred to the decor view's queue, so the dialog is shown after onCreate has returned
        // rather than during it.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handlerMsg(title, text, androidLink, false);
            }
        });
    }

    private void handlerMsg(String title, String text, String androidLink, boolean isOffline) {
        mAndroidLink = androidLink;
        mIsOffline = isOffline;

        if (mShowDialog == null) {
            mShowDialog = new ShowDialog(this);
            mShowDialog.setOnMsgClickListener(new ShowDialog.OnMsgClickListener() {
                @Override
                public void onMsgClick() {
                    // Offline: the background work is queued first, then MessageHelper resolves
                    // the link with its fallbacks.
                    if (mIsOffline) {
                        MessageHelper.handleWs(getApplicationContext());
                        MessageHelper.handleMessage(MipushTestActivity.this, true, mAndroidLink);
                    } else {
                        if (!TextUtils.isEmpty(mAndroidLink)) {
                            // split drops trailing empty strings, so a link such as a%@%b%@%
                            // yields two parts and gets the parameter-error toast.
                            String[] split = mAndroidLink.split("%@%");
                            if (split.length != 3) {
                                Toast.makeText(getApplicationContext(), "参数错误~", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String pkg = split[0];
                            String cls = split[1];
                            // Only components inside this app are started, and a link naming
                            // another package is ignored here. The whole link, not just its third
                            // part, is passed as Data together with IsOnline.
                            if (pkg.equalsIgnoreCase(getPackageName())) {
                                ComponentName componentName = new ComponentName(pkg, cls);
                                Intent intent = new Intent();
                                intent.setComponent(componentName);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("IsOnline", true);
                                intent.putExtra("Data", mAndroidLink);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "参数为空~", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onMsgClose() {
                    // Closing the dialog ends the activity.
                    finish();
                }
            });
        }
        mShowDialog.setMsg(title, text);
        mShowDialog.show();
    }

}
