/*
 * Looks up a subsystem's service address over SOAP: request calls a web method on the basic
 * service with a single sysID parameter. The WebService built in the constructor then calls back
 * onSuccess or onFailure. onSuccess descends two levels into the reply via filter and reports the
 * WsSvrAddr property as a String. Every result is posted through Global.runOnUiThread and skipped
 * when the callback is missing or cancelled.
 */
package com.zenreren.ai.test.base.call;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.SoapDataUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.ws.WebService;
import com.zenreren.ai.test.base.net.ws.WebServiceCallBack;

import org.ksoap2.serialization.SoapObject;

public class InitSystemInfo extends BaseCall<String[], String, String>
        implements WebServiceCallBack {
    /**
     * Created once per instance with this object as its callback, so every callWs made here
     * reports back to onSuccess or onFailure below.
     */
    private WebService mWebService;

    public InitSystemInfo() {
        mWebService = new WebService(this);
    }

    /**
     * 获取子系统的服务地址.
     */
    public void request(String serviceAddress) {
        // Convenience overload; passing null makes the two-argument request keep its default sysID
        // value.
        request(serviceAddress, null);
    }

    /**
     * 获取子系统的服务地址.
     */
    @Override
    public void request(String serviceAddress, String[] param) {
        String wsUrl = serviceAddress + "Base/WS/Service_Basic.asmx";

        String[] parameters = {"sysID"};
        String[] values = {"751"};
        // Caller values replace the default only when exactly one value is given; null or an array
        // of any other length silently keeps "751".
        if (param != null && param.length == parameters.length) {
            values = param;
        }

        mWebService.callWs(wsUrl, "WS_G_GetSubSystemServerInfoForAllSubject",
                parameters, values, "http://LGCPWS_Basic.org/");
    }

    @Override
    public void onSuccess(final SoapObject soapObject) {
        SoapObject data = filter(soapObject);
        if (SoapDataUtil.isRight(data)) {
            final String WsSvrAddr = SoapDataUtil.getProperty(data, "WsSvrAddr");
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(WsSvrAddr, null);
                    }
                }
            });
        } else {
            // A reply that fails the check reports this fixed message instead of any text from the
            // server.
            onFailure("It's a bad SoapObject");
        }
    }

    /**
     * Takes the first child and then that child's first child, reply then subsystem then first
     * record, and returns null if either level has no properties.
     */
    public static SoapObject filter(SoapObject soapObject) {
        if (soapObject.getPropertyCount() < 1) {
            return null;
        }
        SoapObject subSystem = (SoapObject) soapObject.getProperty(0);
        if (subSystem.getPropertyCount() < 1) {
            return null;
        }
        return (SoapObject) subSystem.getProperty(0);
    }

    @Override
    public void onFailure(final String reason) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onFailure(reason);
                }
            }
        });
    }
}
