/*
 * Reads the total unread reminder count of one user from the remind SOAP service. The constructor
 * calls setIsSync(true) on the WebService before any request is made. Unlike the other remind
 * calls, onSuccess and onFailure invoke the callback directly on whatever thread delivers the
 * reply, without posting to the UI thread. The count comes from a MsgCount property two levels
 * below the reply root.
 */
package com.zenreren.ai.test.remind.call;

import com.zenreren.ai.test.base.lib.SoapDataUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.ws.WebService;
import com.zenreren.ai.test.base.net.ws.WebServiceCallBack;

import org.ksoap2.serialization.SoapObject;

/**
 * WS_PsnInfo_G_GetRemindUnReadCountByType
 * <p>
 * 获取用户未读消息总数
 */
public class WS_PsnInfo_G_GetRemindUnReadCountByType extends BaseCall<String[], Integer, String>
        implements WebServiceCallBack {

    //webservice接口
    private WebService mWebService = new WebService(this);

    public WS_PsnInfo_G_GetRemindUnReadCountByType() {
        mWebService.setIsSync(true);
    }

    /**
     * @param params[0] UserID
     */
    @Override
    public void request(String apiUrl, String[] params) {
        //接口地址
        String url = apiUrl + "PsnInfo/Remind/Interface/Service_PsnInfo_Remind.asmx";
        //函数名
        String methodName = "WS_PsnInfo_G_GetRemindUnReadCountByType";
        //入参键值对
        String[] keys = {"UserID"};
        //xmlns
        String xmlns = "http://tempuri.org/";

        mWebService.callWs(url, methodName, keys, params, xmlns);
    }

    @Override
    public void onSuccess(SoapObject result) {
        SoapObject object = filter(result);
        if (SoapDataUtil.isRight(object)) {
            String MsgCount = SoapDataUtil.getProperty(object, "MsgCount");
            // Integer.parseInt throws NumberFormatException for a null or non-numeric MsgCount;
            // for example, "3" gives 3 but "abc" throws.
            int count = Integer.parseInt(MsgCount);
            if (mCallback != null && !mCallback.isCancel()) {
                mCallback.onSuccess(count, null);
            }
        } else {
            onFailure("It's a bad SoapObject");
        }
    }

    /**
     * 分析出正确的、含有数据的对象
     *
     * @return 如果为null或其他则值对象错误
     */
    public static SoapObject filter(SoapObject object) {
        if (object.getPropertyCount() < 1) {
            return null;
        }
        SoapObject result = (SoapObject) object.getProperty(0);
        if (result.getPropertyCount() < 1) {
            return null;
        }
        // Unlike the list call's filter, this goes one level deeper and returns the first
        // grandchild, which holds MsgCount; the cast requires it to be a complex element.
        return (SoapObject) result.getProperty(0);
    }

    @Override
    public void onFailure(String msg) {
        if (mCallback != null && !mCallback.isCancel()) {
            mCallback.onFailure(msg);
        }
    }
}
