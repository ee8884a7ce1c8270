/*
 * Keeps one WebSocket connection to a push server alive from a JobIntentService, with the client,
 * handler and flags held in static fields shared by all service instances. The first work item
 * reads the socket URL from shared preferences, creates the client, connects it on a background
 * thread and starts a 30-second heartbeat on the main looper. The heartbeat reconnects a closed
 * socket or sends a registration with message type 2. Incoming JSON is sorted by its code: 1001
 * triggers a registration with type 1, 1004 is rebroadcast inside the app package, and the rest
 * are logged. closeConnect stops the heartbeat and drops the client, so the next work item starts
 * over.
 */
package com.zenreren.cpk12.umengpush.ws;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.zenreren.cpbase.authentication.base.CurrentUser;
import com.zenreren.cpbase.authentication.base.FileManager;
import com.zenreren.cpbase.authentication.base.LoginOperate;
import com.zenreren.cpk12.umengpush.umeng.UMPushHelper;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;

/**
 * JobIntentService 定时连接服务
 */
public class MyJobIntentService extends JobIntentService {
    private static final String TAG = "MyJobIntentService";

    /**
     * Shared by the socket callbacks, the heartbeat, sendMsg and closeConnect; null means not
     * created yet or discarded by closeConnect.
     */
    private static JWebSocketClient client;
    private static final long HEART_BEAT_RATE = 30 * 1000;
    /**
     * Keeps later work items from starting a second heartbeat; it is cleared when no user ID is
     * available and in closeConnect.
     */
    private static boolean isStartPoll = false;
    private static Handler mHandler;
    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 10111;

    /**
     * 向JobIntentService发送指令的方法
     *
     * @param context
     * @param work
     */
    public static void enqueueWork(Context context, Intent work) {
        // Every request uses the same JOB_ID, so all work is queued to this one service.
        enqueueWork(context, MyJobIntentService.class, JOB_ID, work);
    }

    /*下面这些都是子线程*/
    @Override
    protected void onHandleWork(Intent intent) {
        //在这里写自己的业务逻辑
        Log.i(TAG, "startPoll:" + isStartPoll);
        // onHandleWork runs on a worker thread; only a call made while isStartPoll is false starts
        // the connection and heartbeat.
        if (!isStartPoll) {
            //初始化长连接
            initSocketClient();
            //开启心跳检测
            if (mHandler != null) mHandler.removeCallbacks(heartBeatRunnable);
            mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
            isStartPoll = true;
        }
        // Called for every work item, but the lock is taken only once per service instance.
        acquireWakeLock();

    }

    /**
     * 与系统的唤醒锁有关
     */
    PowerManager.WakeLock wakeLock;

    private void acquireWakeLock() {
        // The lock is taken once per service instance and is released in onDestroy.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            //第一个参数：电源锁级别，第二个参数：日志tag
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isHeld check matters because releasing a lock that is not held throws a
        // RuntimeException.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 初始化websoskcetClient
     */
    private static void initSocketClient() {
        // A missing or empty URL stops here, leaving no client to connect.
        String string = UMPushHelper.sContext.getSharedPreferences(StewardConstants.LG_STEWARD_SP, MODE_PRIVATE).getString(StewardConstants.KEY_WS_URL, "");
        if (TextUtils.isEmpty(string)) {
            isStartPoll = false;
            return;
        }
        // URI.create throws IllegalArgumentException for a malformed URL string.
        URI uri = URI.create(string);
        // An existing client is reused, and connect() runs either way.
        if (client == null) {
            client = new JWebSocketClient(uri) {
                @Override
                public void onMessage(String message) {
                    Log.i(TAG, "onMessage: " + message);
                    // A code absent from the JSON stays 0 and matches no case below.
                    ResultWsBean resultWsBean = new Gson().fromJson(message, ResultWsBean.class);
                    int code = resultWsBean.getCode();
                    switch (code) {
                        case 1001:
                            Log.i(TAG, "onMessage: 连接成功");
                            // 1001 answers with a registration of message type 1, the "connected"
                            // type in RequestWSBean's notes.
                            conectServer(1);
                            break;
                        case 1002:
                            Log.i(TAG, "onMessage: 服务器连接成功");
                            break;
                        case 1003:
                            Log.i(TAG, "onMessage: 心跳检测成功");

                            break;
                        case 1004:
                            Log.i(TAG, "onMessage: 已收到推送");
                            //发送消息
                            Intent intent = new Intent();
                            // The raw JSON travels as the "message" extra, and setPackage limits
                            // delivery to this app's own receivers.
                            intent.setAction("com.xch.servicecallback.content");
                            intent.setPackage(UMPushHelper.sContext.getPackageName());
                            intent.putExtra("message", message);
                            /*适配8.0广播*/
                            if (Build.VERSION.SDK_INT > 25) {
                                intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
                            }
                            UMPushHelper.sContext.sendBroadcast(intent);
                            break;
                        case 4001:
                            Log.i(TAG, "onMessage: 参数格式错误");
                            break;
                        case 4002:
                            Log.i(TAG, "onMessage: 参数错误");
                            break;
                        case 4003:
                            Log.i(TAG, "onMessage: 服务器连接失败");
                            // isConnect is static and never reset, so this retry happens at most
                            // once per process.
                            if (!isConnect) {
                                conectServer(1);
                                isConnect = true;
                            }
                            break;
                    }
                }

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    super.onOpen(handshakedata);
                }
            };
        }
        connect();
    }

    private static boolean isConnect;

    /**
     * Sends a registration only when the socket is open; a closed client is reconnected instead.
     * When CurrentUser.UserID is null, it constructs LoginOperate with the app context and
     * registers only if FileManager.getInstence().read() returns 1, otherwise it clears
     * isStartPoll.
     */
    private static void conectServer(int messageType) {
        if (client != null) {
            if (client.isOpen()) {
                if (CurrentUser.UserID == null) {
                    new LoginOperate(UMPushHelper.sContext);
                    if (FileManager.getInstence().read() == 1) {
                        connectWs(messageType);
                    } else {
                        isStartPoll = false;
                    }
                } else {
                    connectWs(messageType);
                }
            } else {
                connect();
            }
        }
    }

    /**
     * Per RequestWSBean's notes: client type 2 is a phone, push type 5 is Push, and receive type 0
     * addresses one person, here the current user.
     */
    private static void connectWs(int messageType) {
        RequestWSBean requestWSBean = new RequestWSBean();
        requestWSBean.setClientType(2);
        requestWSBean.setClientUserID(CurrentUser.UserID);
        requestWSBean.setMessageType(messageType);
        requestWSBean.setPushType(5);
        requestWSBean.setReceiveIDType(0);
        requestWSBean.setReceiveID(CurrentUser.UserID);
        /*json化请求连接socket参数*/
        sendMsg(new Gson().toJson(requestWSBean));
    }

    /**
     * 开启重连
     */
    private static void reconnectWs() {
        // reconnectBlocking waits for the connection, so it runs on its own thread to keep the
        // main looper, where the heartbeat runs, free.
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.e("JWebSocketClientService", "开启重连");
                    client.reconnectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static void connect() {
        if (client == null) return;
        // connectBlocking also blocks; the client is checked again inside the thread because
        // closeConnect may null it in between.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (client != null) client.connectBlocking();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs on the main looper. A closed client is reconnected, an open one re-registers with type
     * 2, and one in neither state is left alone. A null client is rebuilt from the stored URL.
     */
    private static Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (client != null) {
                if (client.isClosed()) {
                    reconnectWs();
                } else {
                    if (client.isOpen()) {
                        conectServer(2);
                    }
                }
            } else {
                client = null;
                initSocketClient();
            }
            // The runnable reposts itself on every run, so the loop continues until closeConnect
            // removes the callback.
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    private static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;


    /**
     * Messages are dropped without notice when there is no client or it is closed.
     */
    public static void sendMsg(String msg) {
        if (null != client && !client.isClosed()) {
            client.send(msg);
        }
    }

    /**
     * The finally block nulls the client even if close() throws; with isStartPoll cleared, the
     * next work item builds a new client and heartbeat.
     */
    public static void closeConnect() {
        try {
            if (null != client) client.close();
            isStartPoll = false;
            if (mHandler != null)
                mHandler.removeCallbacks(heartBeatRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }
}
