/*
 * Sends a SOAP request to delete one reminder of a user and reports whether the server accepted
 * it. request builds the endpoint from the given base URL and hands the method name, keys and
 * params to a WebService that has this object registered as its callback. Results and failures are
 * posted to the UI thread and dropped if the callback is missing or cancelled.
 */
package com.zenreren.ai.test.remind.call;

import android.text.TextUtils;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.SoapDataUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.ws.WebService;
import com.zenreren.ai.test.base.net.ws.WebServiceCallBack;

import org.ksoap2.serialization.SoapObject;

/**
 * 删除提醒消息
 * WS_PsnInfo_G_DeleteRemindNews
 */
public class WS_PsnInfo_G_DeleteRemindNews extends BaseCall<String[], Boolean, String>
        implements WebServiceCallBack {

    //webservice接口
    private WebService mWebService = new WebService(this);

    /**
     * @param params[0] UserID
     * @param params[1] InfoID
     */
    @Override
    public void request(String apiUrl, String[] params) {
        //接口地址
        String url = apiUrl + "PsnInfo/Remind/Interface/Service_PsnInfo_Remind.asmx";
        //函数名
        String methodName = "WS_PsnInfo_G_DeleteRemindNews";
        //入参键值对
        String[] keys = {"UserID", "InfoID"};
        //xmlns
        String xmlns = "http://tempuri.org/";

        // params must line up with keys, so params[0] is the user id and params[1] the reminder
        // id.
        mWebService.callWs(url, methodName, keys, params, xmlns);
    }

    @Override
    public void onSuccess(SoapObject result) {
        if (SoapDataUtil.isRight(result)) {
            String property = SoapDataUtil.getProperty(result, 0);
            // Only the exact string "1" counts as success; "0", other text or a null property
            // gives false, which still arrives through onSuccess.
            boolean isOk = TextUtils.equals(property, "1");
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(isOk, null);
                    }
                }
            });
        } else {
            // A response rejected by isRight goes through onFailure, so it also reaches the UI
            // thread.
            onFailure("It's a bad SoapObject");
        }
    }

    @Override
    public void onFailure(final String msg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onFailure(msg);
                }
            }
        });
    }
}
