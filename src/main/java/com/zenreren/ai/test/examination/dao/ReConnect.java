/*
 * Re-opens the exam server session for DataCache.sCConnectUser in two steps. First a disconnect
 * request carries the user JSON encrypted with DataSecretUtil.desEncrypt, then a connect request
 * sends the plain JSON. The connect step runs whether the disconnect succeeded or failed, and only
 * its outcome reaches OnReConnectCallback.
 */
package com.zenreren.ai.test.examination.dao;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.examination.call.CreateConnect;
import com.zenreren.ai.test.examination.call.Disconnect;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;

public class ReConnect {
    /**
     * May be null; every use checks for that.
     */
    private OnReConnectCallback mCallback;

    public ReConnect(OnReConnectCallback callback) {
        mCallback = callback;
    }

    public void reConnect() {
        String xml = JsonUtil.toJson(DataCache.sCConnectUser);
        // Fields in order: operation name, DataCache.sSecret, user id, exam id and the encrypted
        // user data. DataCache.sCConnectUser must be set before this call.
        String[] value = {"TS_DisCon", DataCache.sSecret,
                Constant.sUserID, DataCache.sCConnectUser.getExamID(),
                DataSecretUtil.desEncrypt(xml, DataCache.sDES_secret)};
        Disconnect disconnect = new Disconnect();
        disconnect.setCallback(new OnResultCallback<Void, String>() {
            @Override
            public void onSuccess(Void result, Object msg) {
                connect();
            }

            @Override
            public void onFailure(String msg) {
                connect();
            }

            @Override
            public boolean isCancel() {
                // Returning false means the request is never cancelled.
                return false;
            }
        });
        disconnect.request(DataCache.sZmqAddress, value);
    }

    private void connect() {
        // Unlike the disconnect, the second field is empty and the user JSON is sent unencrypted.
        String[] value = {"TS_Connect", "", Constant.sUserID,
                DataCache.sCConnectUser.getExamID(), JsonUtil.toJson(DataCache.sCConnectUser)};
        CreateConnect createConnect = new CreateConnect();
        createConnect.setCallback(new OnResultCallback<Boolean, String>() {
            @Override
            public void onSuccess(Boolean result, Object msg) {
                if (result) {       //重连成功
                    if (mCallback != null) {
                        mCallback.onReConnect(true);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onReConnect(false);
                    }
                }
                // A server message is shown as an info toast only when it contains one of the
                // three listed phrases; any other message is dropped.
                if (msg != null) {
                    String message = msg.toString();
                    if (message.contains("加密锁")
                            || message.contains("点数已满")
                            || message.contains("未购买")) {
                        ToastUtil.info(message);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // A transport failure shows a connection error toast and reports false.
                ToastUtil.fail("连不上服务器，请检查网络");
                if (mCallback != null) {
                    mCallback.onReConnect(false);
                }
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        createConnect.request(DataCache.sZmqAddress, value);
    }

    public interface OnReConnectCallback {
        void onReConnect(boolean success);
    }
}
