/*
 * Wraps ksoap2 SOAP 1.1 calls to .NET-style web services behind one process-wide instance. Each
 * call builds an envelope, either through getEnvelope or inline, and posts it to the service URL
 * with the SOAPAction set to namespace plus method name. getWSData runs the call on a new thread
 * and hands the SoapObject or the error back on the main thread through mHandler. The other
 * getWSData* methods block the caller and report failure through marker strings such as
 * "EXP_NETWORK". Both getAppInnerWebSerAddress overloads are built on getWSData and pull a
 * sub-system server address out of the reply.
 */
package com.zenreren.cpk12.umengpush.ws.wsservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class WServiceUtils {
    /**
     * Default namespace used by both address lookups; it ends in a slash because it is also the
     * prefix of the SOAPAction.
     */
    public static final String WS_NAME_SPACE_BASE = "http://LGCPWS_Basic.org/";
    private static final String TAG = "WebServiceUtil";
    /**
     * Single shared instance, created lazily in getInstance.
     */
    private static WServiceUtils sUtils;
    private Context mContext;
    /**
     * Bound to the main looper, so results from worker threads reach callbacks on the UI thread,
     * where a Toast may be shown.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private WServiceUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * passed the first test from building two instances. The application context is stored so the
     * instance does not keep a passed-in Activity alive, and later calls ignore their context
     * argument.
     */
    public static WServiceUtils getInstance(Context context) {
        if (sUtils == null) {
            synchronized (WServiceUtils.class) {
                if (sUtils == null) {
                    sUtils = new WServiceUtils(context.getApplicationContext());
                }
            }
        }
        return sUtils;
    }

    public void getWSData(final String method, final String nameSpace, final String baseUrl,
                          final HashMap<String, Object> paramsMap, final WSCallback callback) {
        // A fresh thread per call, because HttpTransportSE.call blocks; there is no pool and no
        // way to cancel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SoapSerializationEnvelope soapSerializationEnvelope = getEnvelope(nameSpace, method, paramsMap, null);
                // The timeout is fixed at 15000 ms here, unlike the blocking methods, which take
                // it as an argument.
                HttpTransportSE httpTransportSE = new HttpTransportSE(baseUrl, 15000);
                httpTransportSE.debug = true;
                try {
                    httpTransportSE.call(nameSpace + method, soapSerializationEnvelope);

                    // A SOAP fault is logged and passed to the callback's onError.
                    if (soapSerializationEnvelope.bodyIn instanceof SoapFault) {
                        SoapFault fault2 = (SoapFault) soapSerializationEnvelope.bodyIn;
                        Log.e(TAG, "run: " + fault2.faultstring);
                        onFinishError(callback, fault2);
                    } else {
                        // Any bodyIn that is neither a fault nor a SoapObject throws
                        // ClassCastException here, which the catch below passes to onError.
                        SoapObject response = (SoapObject) soapSerializationEnvelope.bodyIn;
                        onFinishResponse(callback, response);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() + "");
                    onFinishError(callback, e);
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread; with a null callback the outcome is dropped without notice.
     */
    private void onFinishError(final WSCallback callback, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    private void onFinishResponse(final WSCallback callback, final SoapObject response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish(response);
                }
            }
        });
    }

    /**
     * 访问WebService返回SoapObject
     *
     * @param nameSpace   命名空间
     * @param methodName  方法名称
     * @param paramsMap   key是参数名称，value是参数的值
     * @param headPropMap key是头部元素名称，value是该头部元素的属性
     * @param serviceUrl  访问地址
     * @param timeout     超时时间
     * @return 获取到的SoapObject；服务端返回错误时为错误信息，请求异常时为"EXP_NETWORK"
     */
    public Object getWSDataWithObjectMap(String nameSpace, String methodName,
                                         HashMap<String, Object> paramsMap,
                                         HashMap<String, HashMap<String, Object>> headPropMap,
                                         String serviceUrl, int timeout) {

        SoapSerializationEnvelope mEnvelope = getEnvelope(nameSpace, methodName, paramsMap, headPropMap);

        // This method blocks on network I/O, so on Android it must be called off the main thread.
        HttpTransportSE ht = new HttpTransportSE(serviceUrl, timeout);
        ht.debug = true;
        try {
            ht.call(nameSpace + methodName, mEnvelope);

            if (mEnvelope.bodyIn instanceof SoapFault) {
                SoapFault fault2 = (SoapFault) mEnvelope.bodyIn;
                return fault2.faultstring;
            } else {
                SoapObject result = (SoapObject) mEnvelope.bodyIn;
                return result;
            }
        } catch (Exception e) {
            // Every exception, parse errors included, collapses to the same marker, so callers
            // cannot tell the causes apart.
            Log.e(TAG, e.getMessage() + "");
            return "EXP_NETWORK";
        }
    }

    /**
     * 访问WebService返回Object，请求头带MoocSoapHeader
     *
     * @param nameSpace  命名空间
     * @param methodName 方法名称
     * @param name       参数名称
     * @param value      参数的值
     * @param serviceUrl 访问地址
     * @param timeout    超时时间
     * @return object
     */
    public Object getWSDataWithSoap(String nameSpace, String methodName, String[] name, String[] value,
                                    String serviceUrl, int timeout) {

        HashMap<String, Object> paramsMap = null;
        // Null or mismatched arrays leave paramsMap null, so the request is sent with no
        // parameters rather than partly filled.
        if (name != null && value != null && name.length == value.length) {
            paramsMap = new HashMap<>();
            for (int i = 0; i < name.length; i++) {
                paramsMap.put(name[i], value[i]);
            }
        }
        // getEnvelope turns this into one MoocSoapHeader element in the service namespace, with
        // UserID and PassWord as child elements.
        HashMap<String, HashMap<String, Object>> headPropMap = new HashMap<>();
        HashMap<String, Object> headMap = new HashMap<>();
        headMap.put("UserID", "YOUR_USER_ID");
        headMap.put("PassWord", "YOUR_PASSWORD");
        headPropMap.put("MoocSoapHeader", headMap);

        return getWSDataWithObjectMap(nameSpace, methodName, paramsMap, headPropMap, serviceUrl, timeout);
    }

    /**
     * Calls WS_G_GetSubSystemServerInfoForAllSubject at baseUrl exactly as given and reports the
     * column name and URL of the first record whose text mentions English.
     */
    public void getAppInnerWebSerAddress(String baseUrl, final String sysID, final InnerAddressCallback innerAddressCallback) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("sysID", sysID);
        WServiceUtils.getInstance(mContext).getWSData("WS_G_GetSubSystemServerInfoForAllSubject", WS_NAME_SPACE_BASE, baseUrl, params, new WSCallback() {
            @Override
            public void onFinish(SoapObject response) {
                Log.e("ws返回--->", response.toString());
                // If the response text is empty, only a Toast is shown and innerAddressCallback
                // receives neither onFinish nor onError.
                if (!TextUtils.isEmpty(response.toString())) {
                    try {
                        String innerUrl = "";
                        String mInnerColumnName = "";
                        // The reply is expected to wrap its list of records in its first property;
                        // any other shape throws and is reported through onError.
                        SoapObject soapObject = (SoapObject) response.getProperty(0);
                        int count = soapObject.getPropertyCount();
                        for (int i = 0; i < count; i++) {
                            SoapObject objTemp = (SoapObject) soapObject.getProperty(i);
                            if (objTemp.toString().contains("english") || objTemp.toString().contains("English")) {
                                mInnerColumnName = objTemp.toString().split(";")[1].split("=")[1];
                                // 系统841的地址在第4段，其余在第3段
                                if (sysID.equals("841")) {
                                    innerUrl = objTemp.toString().split(";")[3].split("=")[1];
                                } else {
                                    innerUrl = objTemp.toString().split(";")[2].split("=")[1];
                                }
                                break;
                            }
                        }
                        // If no record matched, both strings stay empty and onFinish is still
                        // called; a record with too few segments throws an index error that goes
                        // to onError.
                        innerAddressCallback.onFinish(innerUrl, mInnerColumnName);
                    } catch (Exception e) {
                        innerAddressCallback.onError(e);
                    }
                } else {
                    Toast.makeText(mContext, "获取基础地址失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                innerAddressCallback.onError(e);
            }
        });
    }

    public void getAppInnerWebSerAddress(String baseUrl, final String sysID, String subSystemID, final AddressCallback innerAddressCallback) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("sysID", sysID);
        params.put("subjectID", subSystemID);
        String url = baseUrl + "Base/WS/Service_Basic.asmx";
        WServiceUtils.getInstance(mContext).getWSData("WS_G_GetSubSystemServerInfo", WS_NAME_SPACE_BASE, url, params, new WSCallback() {
            @Override
            public void onFinish(SoapObject response) {
                Log.e("ws返回--->", response.toString());
                // An empty response text ends here without calling either callback method.
                if (!TextUtils.isEmpty(response.toString())) {
                    try {
                        SoapObject soapObject = (SoapObject) response.getProperty(0);
                        Log.e("soapObject", soapObject.toString());
                        int count = soapObject.getPropertyCount();
                        // The last property of the first record is taken as the URL; with zero
                        // properties, getProperty(-1) throws and the error reaches onError.
                        String innerUrl = soapObject.getProperty(count - 1).toString();
                        Log.e("ws返回--->", count + "  " + innerUrl);
                        innerAddressCallback.onSuccess(innerUrl);
                    } catch (Exception e) {
                        innerAddressCallback.onError(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                innerAddressCallback.onError(e);
            }
        });
    }

    /**
     * Shortcut with no header and a 15000 ms timeout.
     */
    public String getWSDataWithXml(String nameSpace, String serviceUrl, String methodName, HashMap<String, Object> paramsMap) {
        return getWSDataWithXmlMap(nameSpace, methodName, paramsMap, null, serviceUrl, 15000);
    }

    /**
     * Returns the raw XML of the method's response element with an XML declaration in front,
     * "EXP_NETWORK" on any exception, or null when the call succeeds with an empty body.
     */
    public String getWSDataWithXmlMap(String nameSpace, String methodName,
                                      HashMap<String, Object> paramsMap,
                                      HashMap<String, HashMap<String, Object>> headPropMap,
                                      String serviceUrl, int timeout) {
        SoapSerializationEnvelope mEnvelope = getEnvelope(nameSpace, methodName, paramsMap, headPropMap);
        HttpTransportSE ht = new HttpTransportSE(serviceUrl, timeout);
        ht.debug = true;
        try {
            ht.call(nameSpace + methodName, mEnvelope);

            SoapObject result = (SoapObject) mEnvelope.bodyIn;

            if (result != null) {
                // responseDump is filled only because debug was set to true above; without it
                // there would be no raw text to slice.
                String requestXML = ht.responseDump;
                String flag1 = "<" + methodName + "Response";
                String flag2 = "</" + methodName + "Response>";
                int index1 = requestXML.indexOf(flag1);
                // For methodName "GetX", flag2 is "</GetXResponse>" (15 characters), so index2
                // points just past the closing tag and the slice keeps it whole.
                int index2 = requestXML.indexOf(flag2) + flag2.length();
                // If the opening tag is missing, index1 is -1, substring throws, and the catch
                // returns "EXP_NETWORK".
                requestXML = requestXML.substring(index1, index2);
                requestXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + requestXML;
                return requestXML;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            return "EXP_NETWORK";
        }
        return null;
    }

    /**
     * Shared envelope builder: every entry in paramsMap becomes a body property, and every entry
     * in headPropMap becomes one header element whose inner map entries become text child
     * elements.
     */
    private SoapSerializationEnvelope getEnvelope(String nameSpace, String methodName, HashMap<String, Object> paramsMap, HashMap<String, HashMap<String, Object>> headPropMap) {
        SoapObject request = new SoapObject(nameSpace, methodName);

        if (paramsMap != null) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                request.addProperty(entry.getKey(), entry.getValue());
            }
        }
        Element[] headers = null;
        if (headPropMap != null && headPropMap.size() > 0) {
            // 添加头部元素
            headers = new Element[headPropMap.size()];
            int headIndex = 0;
            for (Map.Entry<String, HashMap<String, Object>> entry : headPropMap.entrySet()) {
                // Header and child order follows HashMap iteration, not the order in which the
                // caller inserted entries.
                headers[headIndex] = new Element().createElement(nameSpace, entry.getKey());
                HashMap<String, Object> propMap = entry.getValue();
                for (Map.Entry<String, Object> propEntry : propMap.entrySet()) {
                    Element mPropertyName = new Element().createElement(nameSpace, propEntry.getKey());
                    mPropertyName.addChild(Node.TEXT, propEntry.getValue());
                    headers[headIndex].addChild(Node.ELEMENT, mPropertyName);
                }
                headIndex++;
            }
        }
        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        if (headers != null) {
            // With no headers, headerOut keeps its default and no SOAP header block is written.
            mEnvelope.headerOut = headers;
        }
        mEnvelope.bodyOut = request;
        // dotNet makes ksoap2 serialize the body in the form ASMX services expect, qualifying
        // parameters with the namespace.
        mEnvelope.dotNet = true;
        return mEnvelope;
    }

    /**
     * 访问WebService返回Object，请求头带MoocSoapHeader
     *
     * @param nameSpace  命名空间
     * @param methodName 方法名称
     * @param name       参数名称
     * @param value      参数的值
     * @param serviceUrl 访问地址
     * @param timeout    超时时间
     * @return SoapObject 获取到的SoapObject,如果请求错误返回String的错误信息
     */
    public Object getWSDataWithObjectTT(String nameSpace, String methodName, String[] name, String[] value,
                                        String serviceUrl, int timeout) {
        // Builds the request inline rather than through getEnvelope; name must have at least as
        // many entries as value, and a null value sends no parameters.
        SoapObject request = new SoapObject(nameSpace, methodName);

        if (value != null) {
            for (int i = 0; i < value.length; i++) {
                request.addProperty(name[i], value[i]);
            }
        }
        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Builds the same MoocSoapHeader as getWSDataWithSoap, but by hand and with a fixed child
        // order.
        Element headMoocSoapHeader = new Element().createElement(nameSpace, "MoocSoapHeader");
        Element userID = new Element().createElement(nameSpace, "UserID");
        userID.addChild(Node.TEXT, "YOUR_USER_ID");
        headMoocSoapHeader.addChild(Node.ELEMENT, userID);
        Element password = new Element().createElement(nameSpace, "PassWord");
        password.addChild(Node.TEXT, "YOUR_PASSWORD");
        headMoocSoapHeader.addChild(Node.ELEMENT, password);
        Element[] header = new Element[1];
        header[0] = headMoocSoapHeader;
        mEnvelope.headerOut = header;
        mEnvelope.bodyOut = request;
        mEnvelope.dotNet = true;

        HttpTransportSE ht = new HttpTransportSE(serviceUrl, timeout);
        ht.debug = true;
        try {
            ht.call(nameSpace + methodName, mEnvelope);
            if (mEnvelope.bodyIn instanceof SoapFault) {
                return ((SoapFault) mEnvelope.bodyIn).faultstring;
            }
            SoapObject result = (SoapObject) mEnvelope.bodyIn;
            return result;
        } catch (IOException e) {
            return "EXP_NETWORK";
        } catch (XmlPullParserException e) {
            return "EXP_PARSER";
        }
    }

}
