/*
 * Builds MD5 request signatures, posts form-style bodies over HTTP on a task handed to
 * Global.submit, and parses a warrant JSON reply into two plain holder classes. request returns at
 * once; its HttpCallback fires later on the worker thread, not the caller's. onSuccess receives
 * the raw body as a string, which is the input getWarrantEntity takes.
 */
package com.zenreren.ai.test.xs.oral.evaluate.util;

import android.util.Log;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.MD5;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    private static final String TAG = "HttpsUtils";

    /**
     * 获取签名
     */
    public static String sign(String appKey, String appId, String timestamp, String userClientIp, String userId) {
        // The digest depends on this exact key order and spelling, with appKey sent under
        // app_secret. Any change to the order, the separators or a value gives a different MD5.
        String str = "app_secret=" + appKey + "&appid=" + appId + "&timestamp=" + timestamp +
                "&user_client_ip=" + userClientIp + "&user_id=" + userId;
        return MD5.string2Md5(str);
    }

    /**
     * Exactly one of the two methods is called per request, and always from the background task.
     */
    public interface HttpCallback {
        void onSuccess(String result);

        void onFailed();
    }

    /**
     * Never returns null. On malformed JSON the entity keeps its defaults (code 0, null message
     * and data). A missing "data" object leaves data null while code and message are still set.
     */
    public static WarrantEntity getWarrantEntity(String json) {
        WarrantEntity entity = new WarrantEntity();
        JSONObject object;

        try {
            object = new JSONObject(json);
            // optInt and optString fall back to 0 and "" when a key is missing, so a reply without
            // "code" still parses, with code 0.
            int code = object.optInt("code");
            String message = object.optString("message");

            entity.code = code;
            entity.message = message;

            JSONObject data = object.optJSONObject("data");
            if (null == data)
                return entity;
            WarrantDetailEntity detail = new WarrantDetailEntity();
            // A missing expire_at gives 0 and a missing warrant_id gives "", so a present but
            // empty "data" object still yields a non-null detail.
            long expireAt = data.optLong("expire_at");
            String warrantId = data.optString("warrant_id");

            detail.expireAt = expireAt;
            detail.warrantId = warrantId;
            entity.data = detail;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entity;
    }

    public static void request(final String baseUrl, HashMap<String, String> map,
                               final HttpCallback callback) {
        // Joins the entries as key=value pairs separated by "&", in HashMap iteration order and
        // without URL-encoding, so keys and values must already be safe for a form body.
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iterator = map.entrySet().iterator();
        Map.Entry entry;
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
            stringBuilder.append("&");
        }
        // Drops the trailing "&": {a=1, b=2} builds "a=1&b=2&", which becomes "a=1&b=2".
        final String result = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);

        Global.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(baseUrl).openConnection();
                    // Connect and read each time out after 30 seconds; a timeout surfaces as an
                    // exception and ends in onFailed.
                    con.setConnectTimeout(30 * 1000);
                    con.setReadTimeout(30 * 1000);
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.connect();
                    // The writer is closed before getResponseCode so the whole body has been sent
                    // before the status is read.
                    PrintWriter out = new PrintWriter(con.getOutputStream());
                    out.write(result);
                    out.flush();
                    out.close();

                    int code = con.getResponseCode();

                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, reports onFailed without reading the body.
                    if (code == 200) {
                        InputStream inputStream = con.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuffer stringBuffer = new StringBuffer();
                        String str = null;
                        // readLine strips line breaks, so a multi-line body reaches onSuccess as
                        // one line joined with no separators.
                        while (null != (str = reader.readLine())) {
                            stringBuffer.append(str);
                        }
                        String content = stringBuffer.toString();
                        Log.e(TAG, "result: " + content);
                        if (null != callback)
                            callback.onSuccess(content);
                    } else {
                        if (null != callback)
                            callback.onFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != callback)
                        callback.onFailed();
                }
            }
        });

    }

    /**
     * code and message come from the top level of the reply. data is null when the reply has no
     * "data" object.
     */
    public static class WarrantEntity {
        public int code;
        public String message;
        public WarrantDetailEntity data;
    }

    public static class WarrantDetailEntity {
        public long expireAt;
        public String warrantId;
    }

}
