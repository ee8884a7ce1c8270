/*
 * Requests the marking packages for one task and teacher with a JSON POST, then hands the parsed
 * list to the registered callback on the UI thread. request builds the body, encrypting the task
 * id in place inside the caller's params array, and the HTTP layer answers through onSucceed or
 * onFailed. onSucceed removes packages whose markState is 2 before delivery. On both paths the
 * callback is skipped if it is null or cancelled by the time the UI thread runs.
 */
package com.zenreren.ai.test.teacher.call.mark;

import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.teacher.bean.mark.PackageInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class GetPackList extends BaseCall<String[], ArrayList<PackageInfo>, String> implements HttpResponseCallback {

    @Override
    public void request(String baseUrl, String[] params) {
        String url = baseUrl + "api/MobileMark/GetPackList";
        String[] names = {"taskId", "teacherId"};
        // The caller's array is modified: after this call params[0] holds the encrypted task id,
        // not the value passed in.
        params[0] = EncryptUtil.EncryptCode("", params[0]);
        // Names and values are paired by index, so params must hold the task id at 0 and the
        // teacher id at 1.
        String json = JsonUtil.toJson(names, params);
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, null, null, json, this);
    }

    @Override
    public void onSucceed(String data) {
        final Result result = JsonUtil.parseJson(data, Result.class);
        // A null result, meaning the body could not be parsed, or any non-zero code is reported as
        // a failure; the server's msg is forwarded when a result exists.
        if (result == null || result.code != 0) {
            onFailed(result == null ? "data format error" : result.msg);
            return;
        }
        // Filtering happens on the network callback thread before the post, so the UI only ever
        // sees the trimmed list; a null data list is passed through unchanged.
        filter(result.data);
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onSuccess(result.data, null);
                }
            }
        });
    }

    /**
     * 过滤已经批阅的试卷（markState: 2）
     */
    private void filter(ArrayList<PackageInfo> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        Iterator<PackageInfo> iterator = data.iterator();
        while (iterator.hasNext()) {
            PackageInfo pkg = iterator.next();
            // Removing through the iterator avoids ConcurrentModificationException; for example,
            // states [0, 2, 1] leave a list with states [0, 1].
            if (pkg.getMarkState() == 2) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onFailed(final String message) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onFailure(message);
                }
            }
        });
    }

    /**
     * Response envelope: code 0 means success, msg carries the server's text and data the package
     * list.
     */
    private static class Result {
        private int code;
        private String msg;
        private ArrayList<PackageInfo> data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public ArrayList<PackageInfo> getData() {
            return data;
        }

        public void setData(ArrayList<PackageInfo> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", data=" + data +
                    '}';
        }
    }
}
