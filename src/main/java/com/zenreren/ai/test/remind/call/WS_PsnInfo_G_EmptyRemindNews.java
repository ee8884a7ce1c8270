/*
 * Asks the remind web service to clear every reminder of one user and delivers a Boolean result.
 * It uses the same endpoint and namespace as the other remind calls and sends a single UserID key
 * taken from params[0]. Results and failures are posted to the UI thread and skipped when the
 * callback is absent or cancelled.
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
 * 清空当前用户提醒消息
 * WS_PsnInfo_G_EmptyRemindNews
 */
public class WS_PsnInfo_G_EmptyRemindNews extends BaseCall<String[], Boolean, String>
        implements WebServiceCallBack {

    //webservice接口
    private WebService mWebService = new WebService(this);

    /**
     * @param params[0] UserID
     */
    @Override
    public void request(String apiUrl, String[] params) {
        //接口地址
        String url = apiUrl + "PsnInfo/Remind/Interface/Service_PsnInfo_Remind.asmx";
        //函数名
        String methodName = "WS_PsnInfo_G_EmptyRemindNews";
        //入参键值对
        String[] keys = {"UserID"};
        //xmlns
        String xmlns = "http://tempuri.org/";

        mWebService.callWs(url, methodName, keys, params, xmlns);
    }

    @Override
    public void onSuccess(SoapObject result) {
        if (SoapDataUtil.isRight(result)) {
            String property = SoapDataUtil.getProperty(result, 0);
            // A "1" in the first property means the reminders were cleared; any other value, null
            // included, arrives as onSuccess(false) rather than as a failure.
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
            // A response rejected by isRight takes the same UI-thread path as a transport failure.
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
