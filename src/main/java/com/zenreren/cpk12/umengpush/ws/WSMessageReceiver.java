/*
 * Turns the JSON text in the "message" extra into a system notification. Gson parses it into
 * ResultWsBean, and pushtype is mapped to a title. The title, content and link are packed into a
 * PendingIntent, which points at MipushTestActivity only when Constant.sCanOpenNotification is
 * set. From Android 8.0 the notification is posted on a high-importance channel, and each one is
 * keyed by its infoID tag and a rising counter.
 */
package com.zenreren.cpk12.umengpush.ws;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.cpk12.umengpush.MipushTestActivity;
import com.zenreren.cpk12.umengpush.R;

public class WSMessageReceiver extends BroadcastReceiver {
    // 用于显示通知的ID
    private static int NOTIFY_ID = 19;

    @Override
    public void onReceive(Context context, Intent intent) {
        String ws = intent.getStringExtra("message");
        Log.i("TAG", "message:" + ws);
        Gson gson = new Gson();
        // A malformed payload makes this method throw before any notification is shown; a null
        // payload, a missing msgdata or a missing pushtype shows no notification.
        ResultWsBean resultWsBean = gson.fromJson(ws, ResultWsBean.class);
        if (resultWsBean == null || resultWsBean.getMsgdata() == null || resultWsBean.getPushtype() == null) {
            return;
        }
        ResultWsBean.MsgdataBean data = resultWsBean.getMsgdata();
        String infoID = data.getInfoID();
        String pushtype = resultWsBean.getPushtype();
        String title = "";
        // Only "1" to "5" get a title. Any other value, such as "7", still shows a notification,
        // with an empty title.
        switch (pushtype) {
            case "1":
                title = "通知公告";
                break;
            case "2":
                title = "在线交流";
                break;
            case "3":
                title = "系统消息";
                break;
            case "4":
                title = "待办事项";
                break;
            case "5":
                title = "日程提醒";
                break;
        }

        Intent notifyIntent = new Intent();
        String messageContent = data.getMessageContent();
        String androidLink = data.getAndroidLink();
        // These extras are what the opened screen receives; IsOnline is always true for this path.
        notifyIntent.putExtra("IsOnline", true);
        notifyIntent.putExtra("Title", title);
        notifyIntent.putExtra("Text", messageContent);
        notifyIntent.putExtra("AndroidLink", androidLink);
        ComponentName cn = new ComponentName(context.getPackageName(), MipushTestActivity.class.getName());
        // When the flag is off, the intent has neither a component nor an action.
        if (Constant.sCanOpenNotification) {
            notifyIntent.setComponent(cn);
        }
        // 弹出通知
        int Code = 42585;
        // All notifications share one request code, so they resolve to the same PendingIntent.
        // FLAG_UPDATE_CURRENT then overwrites its extras with the latest message's, even for older
        // notifications. FLAG_IMMUTABLE is added from API 23.
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent mActivity = PendingIntent.getActivity(context.getApplicationContext(),
                Code, notifyIntent, pendingFlags);

        NotificationManager notifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;

        // 适配安卓8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通道id，通道名字，重要等级
            NotificationChannel channel = new NotificationChannel("channel_id", "通知", NotificationManager.IMPORTANCE_HIGH);
            if (notifyManager != null) {
                // 创建通道
                notifyManager.createNotificationChannel(channel);
            }
            // This channel id must match the one created just above, or the notification has no
            // valid channel on 8.0 and later.
            builder = new Notification.Builder(context, "channel_id");

            builder.setSmallIcon(R.drawable.cpbase_ic_cloud).setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.cpbase_ic_cloud))
                    .setContentTitle(title).setContentText(data.getMessageContent())
                    .setAutoCancel(true);
        } else {
            //创建Notification.Builder对象
            builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.cpbase_ic_cloud).setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.cpbase_ic_cloud))
                    .setContentTitle(title).setContentText(data.getMessageContent())
                    .setAutoCancel(true);
        }
        // The tap action is attached here, the same for both SDK branches.
        builder.setContentIntent(mActivity)
                .setContentTitle(title)
                .setContentText(data.getMessageContent());
        //获取Notification
        Notification notification = builder.build();

        // The counter starts at 19 and rises once per message within the process, so each message
        // gets its own notification even when infoID repeats. It resets when the process restarts.
        notifyManager.notify(infoID, NOTIFY_ID++, notification);   // 通知一下才会生效哦
    }
}
