/*
 * Sends SOAP 1.1 requests through ksoap2 and reports the response body through a callback. callWs
 * copies the call arguments, plus this instance's timeout and callback, into a LoadTask. The task
 * either runs on the calling thread when sync is set, or is handed to Global.submit. The task
 * calls request, which returns the response body, or null if any exception occurs. A null result
 * goes to onFailure and anything else to onSuccess. The sync flag is read on each callWs call, so
 * setIsSync must come before the call it should affect.
 */
package com.zenreren.ai.test.base.net.ws;

import android.util.Log;

import com.zenreren.ai.test.base.lib.Global;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {
    private static final String TAG = WebService.class.getName();

    // 回调
    private WebServiceCallBack mCallBack;

    // 是否同步
    private boolean mIsSync;

    // 超时
    private int mTimeOut;

    public WebService(WebServiceCallBack callBack) {
        // The default timeout is 20 * 1000 = 20000, which HttpTransportSE takes as milliseconds.
        this(callBack, 20 * 1000);
    }

    public WebService(WebServiceCallBack callBack, int timeOut) {
        mCallBack = callBack;
        mTimeOut = timeOut;
    }

    /**
     * 设置同步
     * @param isSync
     */
    public void setIsSync(boolean isSync) {
        mIsSync = isSync;
    }

    /**
     * 接口调用
     *
     * @param serviceUrl
     * @param methodName
     * @param paramNames
     * @param paramValues
     * @param nameSpace
     */
    public void callWs(String serviceUrl, String methodName, String[] paramNames, String[] paramValues, String nameSpace) {
        // 线程
        LoadTask task = new LoadTask();
        task.serviceUrl = serviceUrl;
        task.methodName = methodName;
        task.timeOut = mTimeOut;
        task.paramNames = paramNames;
        task.paramValues = paramValues;
        task.nameSpace = nameSpace;
        task.webService = this;
        task.callBack = mCallBack;
        // In sync mode the callback fires on the caller's thread before callWs returns.
        if (mIsSync) {
            task.run();
        } else {
            Global.submit(task);
        }
    }

    /**
     * 接口请求
     *
     * @param serviceUrl
     * @param methodName
     * @param timeOut
     * @param paramNames
     * @param paramValues
     * @param nameSpace
     * @return
     */
    private SoapObject request(String serviceUrl, String methodName, int timeOut, String[] paramNames, String[] paramValues, String nameSpace) {
        SoapObject so = new SoapObject(nameSpace, methodName);
        // 参数
        if (paramNames != null && paramValues != null && paramNames.length == paramValues.length) {
            for (int index = 0; index < paramNames.length; index++) {
                so.addProperty(paramNames[index], paramValues[index]);
            }
        }
        // 构造Envelope
        SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        se.bodyOut = so;
        se.dotNet = true;
        // 构造HttpTransportSE
        HttpTransportSE hts = new HttpTransportSE(serviceUrl, timeOut);
        hts.debug = true;
        // 构造action
        String action = nameSpace + methodName;
        // 请求
        SoapObject soapObject = null;
        try {
            hts.call(action, se);
            // Any exception, including a failed cast of bodyIn, is caught here and leaves
            // soapObject null.
            soapObject = (SoapObject) se.bodyIn;
        } catch (Exception e) {
            Log.e(TAG, "Fail url:" + serviceUrl);
            Log.e(TAG, "Fail method:" + methodName);
            Log.e(TAG, "Fail message:" + e.getMessage());
            e.printStackTrace();

        }
        // Null is the only failure signal, and the cause is available only in the log.
        return soapObject;
    }

    /**
     * 线程请求类
     */
    private static class LoadTask implements Runnable {
        // 接口地址
        private String serviceUrl;
        // 接口名称
        private String methodName;
        // 超时
        private int timeOut;
        // 参数名称
        private String[] paramNames;
        // 参数值
        private String[] paramValues;
        // nameSpace
        private String nameSpace;
        // WebService
        private WebService webService;
        // 回调
        private WebServiceCallBack callBack;

        @Override
        public void run() {
            SoapObject soapObject = webService.request(serviceUrl, methodName, timeOut, paramNames, paramValues, nameSpace);
            if (soapObject != null) {
                if (callBack != null) callBack.onSuccess(soapObject);
            } else {
                // The failure message is always the same fixed text, so callers cannot tell a
                // timeout from a bad response.
                if (callBack != null) callBack.onFailure("SoapObject is null");
            }
        }
    }

}
