/*
 * Fetches a user's reminders of one type over SOAP and turns the reply into a list of
 * RemindStruct. filter first unwraps the reply to the element whose children are the reminders,
 * and the named properties of each child are copied into a new RemindStruct in server order. The
 * finished list, or a failure message, is posted to the UI thread and delivered only if the
 * callback is set and not cancelled.
 */
package com.zenreren.ai.test.remind.call;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.SoapDataUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.ws.WebService;
import com.zenreren.ai.test.base.net.ws.WebServiceCallBack;
import com.zenreren.ai.test.remind.bean.RemindStruct;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * WS_PsnInfo_G_GetRemindList
 * <p>
 * 获取用户提醒通知
 */
public class WS_PsnInfo_G_GetRemindList extends BaseCall<String[], ArrayList<RemindStruct>, String>
        implements WebServiceCallBack {

    //webservice接口
    private WebService mWebService = new WebService(this);

    /**
     * @param params[0] UserID
     * @param params[1] RemindType
     */
    @Override
    public void request(String apiUrl, String[] params) {
        //接口地址
        String url = apiUrl + "PsnInfo/Remind/Interface/Service_PsnInfo_Remind.asmx";
        //函数名
        String methodName = "WS_PsnInfo_G_GetRemindList";
        //入参键值对
        String[] keys = {"UserID", "RemindType"};
        //xmlns
        String xmlns = "http://tempuri.org/";

        mWebService.callWs(url, methodName, keys, params, xmlns);
    }

    @Override
    public void onSuccess(SoapObject result) {
        // Whatever filter returns, null included, is judged by SoapDataUtil.isRight, which decides
        // between parsing and failure.
        SoapObject object = filter(result);
        if (SoapDataUtil.isRight(object)) {
            int count = object.getPropertyCount();
            final ArrayList<RemindStruct> list = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // Each child is cast to SoapObject, so every reminder must arrive as a complex
                // element; a primitive child throws ClassCastException.
                SoapObject property = (SoapObject) object.getProperty(i);
                RemindStruct bean = new RemindStruct();
                String MsgGroup = SoapDataUtil.getProperty(property, "MsgGroup");
                String MsgGroupName = SoapDataUtil.getProperty(property, "MsgGroupName");
                String MsgGroupShortName = SoapDataUtil.getProperty(property, "MsgGroupShortName");
                String MsgID = SoapDataUtil.getProperty(property, "MsgID");
                String MsgContent = SoapDataUtil.getProperty(property, "MsgContent");
                String MsgUrl = SoapDataUtil.getProperty(property, "MsgUrl");
                String MsgUrlAndroid = SoapDataUtil.getProperty(property, "MsgUrlAndroid");
                String MsgUrlIos = SoapDataUtil.getProperty(property, "MsgUrlIos");
                String RemindDate = SoapDataUtil.getProperty(property, "RemindDate");

                bean.setMsgGroup(MsgGroup);
                bean.setMsgGroupName(MsgGroupName);
                bean.setMsgGroupShortName(MsgGroupShortName);
                bean.setMsgID(MsgID);
                bean.setMsgContent(MsgContent);
                bean.setMsgUrl(MsgUrl);
                bean.setMsgUrlAndroid(MsgUrlAndroid);
                bean.setMsgUrlIos(MsgUrlIos);
                bean.setRemindDate(RemindDate);

                list.add(bean);
            }
            list.trimToSize();
            // The list is posted only after the loop has finished filling it, and nothing changes
            // it afterwards.
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(list, null);
                    }
                }
            });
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
        // For example, a reply whose first property holds three reminder elements returns that
        // property, with a count of 3; an empty reply, or a first property with no children,
        // returns null.
        if (object.getPropertyCount() < 1) {
            return null;
        }
        // Only property 0 is examined and cast to SoapObject; any later properties of the reply
        // are ignored.
        SoapObject result = (SoapObject) object.getProperty(0);
        if (result.getPropertyCount() < 1) {
            return null;
        }
        return result;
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
