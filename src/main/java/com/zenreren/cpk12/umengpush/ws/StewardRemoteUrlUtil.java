/*
 * Resolves the steward service address through WServiceUtils and stores it, with the notification
 * and WebSocket addresses, in the "lg_steward_sp" preferences. It then registers the device token
 * and starts the WebSocket job service. getRemoteStewardUrl is the entry point. On success it
 * stores the steward URL and starts three follow-up requests, and the WebSocket request enqueues
 * MyJobIntentService once it succeeds. deleteDeviceToken reads that stored URL back, and so
 * reaches the server only after a successful lookup since the singleton was created. The static
 * helpers clear notifications when the logged-in user changes, open or close the socket service,
 * and register a screen-state receiver.
 */
package com.zenreren.cpk12.umengpush.ws;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zenreren.cpbase.authentication.base.CurrentUser;
import com.zenreren.cpk12.umengpush.ws.wsservice.AddressCallback;
import com.zenreren.cpk12.umengpush.ws.wsservice.WServiceUtils;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

public class StewardRemoteUrlUtil {
    private static final String TAG = "StewardRemoteUrlUtil";
    /**
     * Lazily created singleton that keeps the application context. Because the instance is shared,
     * the stewardSP field is shared too, and the callbacks below reassign it.
     */
    private static StewardRemoteUrlUtil mInstance;
    private Context context;
    private SharedPreferences stewardSP;

    /**
     * Static reference shared by registerScreensReceiver and unRegisterScreensReceiver. Only the
     * most recently registered receiver is kept here.
     */
    private static ScreenStatusReceiver bootCompletedReceiver = null;

    private StewardRemoteUrlUtil(Context context) {
        this.context = context;
        // Every entry in "lg_steward_sp" is wiped when the singleton is first created, so
        // addresses from an earlier process are gone. Until getRemoteStewardUrl succeeds again,
        // deleteDeviceToken finds no URL and reports false.
        stewardSP = context.getSharedPreferences("lg_steward_sp", Context.MODE_PRIVATE);//lg_steward_sp
        stewardSP.edit().clear().commit();
    }

    public static StewardRemoteUrlUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (StewardRemoteUrlUtil.class) {
                if (mInstance == null) {
                    // The application context is stored so the singleton does not hold an
                    // Activity. Only the first caller's context is ever used.
                    mInstance = new StewardRemoteUrlUtil(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }


    /**
     * Looks up the steward address with the code "200", where getRemoteNotificationUrl passes
     * "400". The callback's context parameter, not the stored field, is used for every follow-up
     * step.
     */
    public void getRemoteStewardUrl(Context context, String remoteUrl, AddressCallback callback) {
        WServiceUtils.getInstance(context).getAppInnerWebSerAddress(remoteUrl, "200", "", new AddressCallback() {
            @Override
            public void onSuccess(String stewardUrl) {
                stewardSP = context.getSharedPreferences("lg_steward_sp", Context.MODE_PRIVATE);//lg_steward_sp
                stewardSP.edit().putString("key_steward_url", stewardUrl).commit();
                //成功后获取对应的推送
                getRemoteNotificationUrl(context, remoteUrl);
            /*******************添加设备******************/
                postAddDeviceToken(context, stewardUrl);
                //获取webSocket服务器地址
                getWSRemoteUrl(stewardUrl);
                // The caller is told of success right after the follow-up requests are started.
                // Their results are not awaited, so the notification and WebSocket URLs may not be
                // stored yet.
                if (callback != null) {
                    callback.onSuccess(stewardUrl);
                }
            }

            @Override
            public void onError(Exception error) {
                // On failure nothing is stored and none of the follow-up requests run.
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    //调用接口添加设备token
    private void postAddDeviceToken(Context context, String stewardUrl) {
        // The push device token comes from "sp_umeng_device_token". An empty or absent token skips
        // the registration entirely.
        SharedPreferences sp = context.getSharedPreferences("sp_umeng_device_token", Context.MODE_PRIVATE);
        String deviceToken = sp.getString("key_umeng_device_token", "");
        if (!TextUtils.isEmpty(deviceToken)) {
            RequestDeviceToekn tokenBean = new RequestDeviceToekn();
            tokenBean.setSessionID(deviceToken);
            tokenBean.setUserID(CurrentUser.UserID);
            // Client type 2 matches the "2" that deleteDeviceToken sends, so the same record is
            // later removed.
            tokenBean.setClientType(2);
            // Registration uses the token-carrying Retrofit built on the steward URL that was just
            // resolved.
            Retrofit retrofit = RetrofitServiceManager.getGsonTokenRetrofit(stewardUrl, CurrentUser.Token);
            new StewardLoader(retrofit).addMobileAccessRecord(tokenBean)
                    .subscribe(new Consumer<BaseResult<Integer>>() {
                        @Override
                        public void accept(BaseResult<Integer> result) throws Exception {
                            // Only status 200 is logged. Other codes and request errors are
                            // ignored, and nothing is retried.
                            if (result.getStatusCode() == 200) {
                                Log.i(TAG, "accept: 添加设备成功！");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });
        }
    }


    private void getRemoteNotificationUrl(Context context, String remoteParamUrl) {
        // A failed lookup is only printed, so KEY_NOTIFICATION_URL keeps whatever value it had.
        WServiceUtils.getInstance(context).getAppInnerWebSerAddress(remoteParamUrl, "400", "", new AddressCallback() {
            @Override
            public void onSuccess(String notificationUrl) {
                stewardSP = context.getSharedPreferences("lg_steward_sp", Context.MODE_PRIVATE);//lg_steward_sp
                // This key uses a different spelling style from the other keys here, so readers
                // must use exactly "KEY_NOTIFICATION_URL".
                stewardSP.edit().putString("KEY_NOTIFICATION_URL", notificationUrl).commit();
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
            }
        });
    }

    //启动开启socket连接
    private void doWSSocketThing() {
        // An empty intent is enqueued using the stored application context.
        Intent intent = new Intent();
        MyJobIntentService.enqueueWork(context, intent);
    }

    //获取WS地址
    private void getWSRemoteUrl(String stewardUrl) {
        Retrofit retrofit1 = RetrofitServiceManager.getGsonTokenRetrofit(stewardUrl, CurrentUser.Token);
        final Consumer<BaseResult<String>> subscriber = new Consumer<BaseResult<String>>() {
            @Override
            public void accept(BaseResult<String> result) throws Exception {
                // The WebSocket address is stored under key_ws_url before the service is enqueued.
                // Non-200 results neither store it nor start the service.
                if (result.getStatusCode() == 200) {//判断得到的服务
                    String wsData = result.getData();
                    stewardSP = context.getSharedPreferences("lg_steward_sp", Context.MODE_PRIVATE);//lg_steward_sp
                    stewardSP.edit().putString("key_ws_url", wsData).commit();
                    //启动服务
                    doWSSocketThing();
                }
            }
        };

        // A failed request is swallowed, and the socket service is not started.
        Consumer<Throwable> throwable = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        };

        new StewardLoader(retrofit1)
                .getWebSocketInfo()
                .subscribe(subscriber, throwable);
    }

    /**
     * 删除DeviceToken
     */
    public void deleteDeviceToken(final OnSuccessAndFailListener listener) {
        SharedPreferences sp = context.getSharedPreferences("lg_steward_sp", context.MODE_PRIVATE);//lg_steward_sp
        // Reads the steward URL stored by getRemoteStewardUrl. An empty result means no lookup has
        // succeeded since the preferences were cleared, and false is reported at once.
        String url = sp.getString("key_steward_url", "");
        if (TextUtils.isEmpty(url)) {
            listener.status(false);
            return;
        }
        // Unlike registration, the delete request uses the Retrofit without the user token.
        Retrofit retrofit = RetrofitServiceManager.getGsonRetrofit(url);
        StewardLoader loader = new StewardLoader(retrofit);
        // The body becomes JSON such as {"UserID":"…","ClientType":"2"}. ClientType is a string
        // here but an int in the add request.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserID", CurrentUser.UserID);
        hashMap.put("ClientType", "2");
        Gson gson = new Gson();
        String json = gson.toJson(hashMap);
        loader.deleteMobileAccessRecord(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json))
                .subscribe(new Consumer<BaseResult<Integer>>() {
                    @Override
                    public void accept(BaseResult<Integer> integerBaseResult) throws Exception {
                        // Only on status 200 are the socket closed, the service stopped and every
                        // notification cleared before true is reported. Any other code or error
                        // reports false and leaves the connection running.
                        if (integerBaseResult.getStatusCode() == 200) {
                            Log.i(TAG, "accept: 删除设备成功！");
                            MyJobIntentService.closeConnect();
                            Intent intent = new Intent(context, MyJobIntentService.class);
                            context.stopService(intent);
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancelAll();//消除所有的图标
                            if (listener != null) {
                                listener.status(true);
                            }
                        } else {
                            if (listener != null) {
                                listener.status(false);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener != null) {
                            listener.status(false);
                        }
                    }
                });
    }

    /**
     * Receives true only when the server confirmed the device record was deleted.
     */
    public interface OnSuccessAndFailListener {
        void status(boolean isSuccess);
    }

    /**
     * Compares the previous user ID with CurrentUser.UserID, ignoring case, and always records the
     * current ID. All notifications are cleared only when the user changed. For example, stored
     * "A1" with current "a1" keeps them, while current "B2" clears them. On the first run the ID
     * is just recorded.
     */
    public static void handleNotification(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_old_user_id", Context.MODE_PRIVATE);
        String oldUserID = sharedPreferences.getString("key_old_user_id", "");
        if (TextUtils.isEmpty(oldUserID)) {
            sharedPreferences.edit().putString("key_old_user_id", CurrentUser.UserID).commit();
        } else {
            if (oldUserID.equalsIgnoreCase(CurrentUser.UserID)) {
                sharedPreferences.edit().putString("key_old_user_id", CurrentUser.UserID).commit();
            } else {//如果不一致
                sharedPreferences.edit().putString("key_old_user_id", CurrentUser.UserID).commit();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();//消除所有的图标
            }
        }

    }


    /**
     * Does the same local shutdown as a successful deleteDeviceToken, but without any server call
     * and without clearing notifications.
     */
    public static void closeWSService(Context context) {
        MyJobIntentService.closeConnect();
        Intent intent = new Intent(context, MyJobIntentService.class);
        context.stopService(intent);
    }

    /**
     * Static counterpart of doWSSocketThing that uses the caller's context instead of the
     * singleton's.
     */
    public static void openWSService(Context context) {
        MyJobIntentService.enqueueWork(context, new Intent());
    }


    /**
     * Screen on, screen off and unlock broadcasts are tied to the given Activity. Screen on and
     * off can only be received by a receiver registered at runtime.
     */
    public static void registerScreensReceiver(Activity activity) {
        bootCompletedReceiver = new ScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");//开屏
        filter.addAction("android.intent.action.SCREEN_OFF");//锁屏
        filter.addAction("android.intent.action.USER_PRESENT");//解锁
        activity.registerReceiver(bootCompletedReceiver, filter);
    }

    /**
     * Must be called with the same Activity that registered the receiver. The static reference is
     * not cleared afterwards.
     */
    public static void unRegisterScreensReceiver(Activity activity) {
        if (bootCompletedReceiver != null) {
            activity.unregisterReceiver(bootCompletedReceiver);
        }
    }
}
