/*
 * Fetches the current user's photo path with a GET to UserMgr/Login/API/Login.ashx under the given
 * base address, sending the token. The path is delivered to the BaseCall callback on the UI
 * thread. A reply counts as success only when error is 0 and the decoded data.PhotoPath is
 * non-empty. Any other reply, or a JSON parse error, is reported through onFailed with "data
 * error".
 */
package com.zenreren.ai.test.room.call;

import android.text.TextUtils;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.cpbase.authentication.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取头像地址
 */
public class RefreshPhoto extends BaseCall<String[], String, String> implements HttpResponseCallback {

    public void request(String baseAddress, String token) {
        // Positions line up with keysUrl in the other request overload: method, params, dataType,
        // token. For example, params[3] is sent under the token key.
        String[] params = new String[4];
        params[0] = "GetUserInfo";
        params[1] = "随便";
        params[2] = "json";
        params[3] = token;
        request(baseAddress, params);
    }

    @Override
    public void request(String baseAddress, String[] params) {
        String url = baseAddress + "UserMgr/Login/API/Login.ashx";
        String[] keysUrl = {"method", "params", "dataType", "token"};
        OkHttpUtils.getInstance().doGet(url, null, null, keysUrl, params, this);
    }

    @Override
    public void onSucceed(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("error") == 0) {
                final String photoPath = StringUtil.decode(json.getJSONObject("data").getString("PhotoPath"));
                if (!TextUtils.isEmpty(photoPath)) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback may be cleared or cancelled before the posted runnable
                            // runs, so it is checked again on the UI thread.
                            if (mCallback != null && !mCallback.isCancel()) {
                                mCallback.onSuccess(photoPath, null);
                            }
                        }
                    });
                    // Returning here skips the fallback onFailed call below, which also handles a
                    // non-zero error and an empty path.
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onFailed("data error");
    }

    @Override
    public void onFailed(final String msg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onFailure(msg);
                }
            }
        });
    }
}
