/*
 * Sets up push delivery for the whole app from an Application. initPush configures the Umeng SDK,
 * registers the device and caches its token. It installs a message handler that builds its own
 * notification for builder id 1, and a click handler that sends every tap to MipushTestActivity
 * with the message's title, text and AndroidLink extra. It then registers the Xiaomi, Huawei,
 * Meizu, OPPO and Vivo channels. Taps are dropped while Constant.sCanOpenNotification is false.
 */
package com.zenreren.cpk12.umengpush.umeng;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.cpk12.umengpush.MipushTestActivity;
import com.zenreren.cpk12.umengpush.R;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class UMPushHelper {

    private static final String TAG = "UMPushHelper";

    /**
     * Set on every initPush call to the application passed in; nothing in this class reads it
     * afterwards.
     */
    public static Context sContext;

    public static void initPush(final Application context) {
        sContext = context;

        // Runs before PushAgent.getInstance and register, so the agent starts with the app key and
        // message secret.
        UMConfigure.init(context, PushConfig.UMENG_APP_KEY, "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE, PushConfig.UMENG_MESSAGE_SECRET);
        final PushAgent mPushAgent = PushAgent.getInstance(context);

        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                //注册成功会返回device token
                Log.i(TAG, "注册成功：deviceToken：-------->  " + s);
                //注册成功后将device token缓存
                SharedPreferences sp = context.getSharedPreferences(PushConfig.SP_UMENG_DEVICE_TOKEN, Context.MODE_PRIVATE);
                // commit writes synchronously, storing the token under KEY_UMENG_DEVICE_TOKEN in
                // the SP_UMENG_DEVICE_TOKEN file; each later success overwrites it.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(PushConfig.KEY_UMENG_DEVICE_TOKEN, s);
                editor.commit();
            }

            @Override
            public void onFailure(String s, String s1) {
                //注册失败会返回错误信息
                Log.e(TAG, "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });

        UmengMessageHandler mUmengMessageHandler = new UmengMessageHandler() {

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Only messages with builder_id 1 get this custom notification; all others use the
                // SDK default.
                if (msg.builder_id == 1) {
                    Notification.Builder builder = null;
                    // From API 26 a notification must belong to a channel, so the high-importance
                    // channel is created on each call. Creating an existing id again does not add
                    // a second channel.
                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        String channelId = "channel_id";
                        String channelName = "通知";
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        builder = new Notification.Builder(context, channelId);
                        builder.setSmallIcon(R.drawable.cpbase_ic_cloud)
                                .setWhen(System.currentTimeMillis())
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.cpbase_ic_cloud))
                                .setContentTitle(msg.title)
                                .setContentText(msg.text)
                                .setAutoCancel(true);
                    } else {
                        // Below API 26 the channel-less constructor is used, with the same icon,
                        // title, text and auto-cancel.
                        builder = new Notification.Builder(context);
                        builder.setSmallIcon(R.drawable.cpbase_ic_cloud)
                                .setWhen(System.currentTimeMillis())
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.cpbase_ic_cloud))
                                .setContentTitle(msg.title)
                                .setContentText(msg.text)
                                .setAutoCancel(true);
                    }
                    return builder.build();
                } else {

                    return super.getNotification(context, msg);
                }
            }
        };

        // All four click actions lead into handleNotification, so the action type chosen when
        // sending does not change what opens.
        UmengNotificationClickHandler mUmengNotificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void openUrl(Context context, UMessage uMessage) {
                handleNotification(context, uMessage);
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                handleNotification(context, uMessage);
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                handleNotification(context, uMessage);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                handleNotification(context, uMessage);
            }
        };

        // Both handlers are installed on the agent before the vendor channels are registered.
        mPushAgent.setNotificationClickHandler(mUmengNotificationClickHandler);
        mPushAgent.setMessageHandler(mUmengMessageHandler);
        MiPushRegistar.register(context, PushConfig.XIAOMI_ID, PushConfig.XIAOMI_KEY);
        HuaWeiRegister.register(context);
        MeizuRegister.register(context, PushConfig.MEIZU_ID, PushConfig.MEIZU_KEY);
        OppoRegister.register(context, PushConfig.oppo_key, PushConfig.oppo_secret);
        VivoRegister.register(context);
    }

    /**
     * Opens MipushTestActivity as an online message. IsOnline true makes judgeOnline show the
     * dialog, and a tap there then uses the AndroidLink directly instead of going through
     * MessageHelper.
     */
    private static void handleNotification(Context context, UMessage uMessage) {
        Map<String, String> extra = uMessage.extra;
        Log.i(TAG, "extra:" + extra);
        if (!Constant.sCanOpenNotification) {
            return;
        }
        String title = uMessage.title;
        String text = uMessage.text;
        // When the extra map has no AndroidLink the value is null, and a tap in the activity then
        // shows its empty-parameter toast.
        String androidLink = extra.get("AndroidLink");
        ComponentName componentName = new ComponentName(context.getPackageName(), MipushTestActivity.class.getName());
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // NEW_TASK lets the start succeed when context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IsOnline", true);
        intent.putExtra("Title", title);
        intent.putExtra("Text", text);
        intent.putExtra("AndroidLink", androidLink);
        context.startActivity(intent);
    }
}
