/*
 * Submits a teacher's scores for one package as a JSON POST and turns the server code into a
 * boolean outcome. It uses its own request overload with typed arguments instead of the String[]
 * form, filling a Request object that JsonUtil serialises as the body. Codes 0, -2 and -3 all
 * arrive through onSuccess: true for 0, and false with a message for -2 and -3, so a rejected
 * submission counts as a normal result. Any other code, or a body that cannot be parsed, goes to
 * onFailed.
 */
package com.zenreren.ai.test.teacher.call.mark;

import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.teacher.bean.mark.ItemStudentScore;

import java.util.ArrayList;

public class UpdateMarkResult extends BaseCall<String[], Boolean, String> implements HttpResponseCallback {


    /**
     * Only the task id is encrypted; the package id, the flag and the score list are sent as
     * given. Unlike the other calls, the caller's arguments are not modified, because taskId is a
     * local parameter.
     */
    public void request(String baseUrl, String taskId, String packageId, int flag,
                        ArrayList<ItemStudentScore> itemStudentScores) {
        String url = baseUrl + "api/MobileMark/UpdateMarkResult";
        Request request = new Request();
        taskId = EncryptUtil.EncryptCode("", taskId);
        request.setTaskId(taskId);
        request.setPackageId(packageId);
        request.setFlag(flag);
        request.setItemStudentScores(itemStudentScores);
        String json = JsonUtil.toJson(request);
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, null, null, json, this);
    }

    @Override
    public void onSucceed(String data) {
        Result result = JsonUtil.parseJson(data, Result.class);
        if (result == null) {
            onFailed("data format error");
        } else if (result.code == 0) {
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(true, null);
                    }
                }
            });
        } else if (result.code == -2){
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(false, "");
                    }
                }
            });
        } else if (result.code == -3){
            // A -3 code means the package was already submitted on another device; the fixed
            // notice says exactly that.
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(false, "该阅卷包已经在其他设备提交！");
                    }
                }
            });
        } else {
            // The server's msg is not read here, so the code itself is the only detail in the
            // failure text.
            onFailed("error code: " + result.code);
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
     * Body object passed to JsonUtil.toJson.
     */
    private static class Request {
        private String taskId;
        private String packageId;
        private int flag;
        private ArrayList<ItemStudentScore> itemStudentScores;

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getPackageId() {
            return packageId;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public ArrayList<ItemStudentScore> getItemStudentScores() {
            return itemStudentScores;
        }

        public void setItemStudentScores(ArrayList<ItemStudentScore> itemStudentScores) {
            this.itemStudentScores = itemStudentScores;
        }

        @Override
        public String toString() {
            return "Request{" +
                    "taskId='" + taskId + '\'' +
                    ", packageId='" + packageId + '\'' +
                    ", flag=" + flag +
                    ", itemStudentScores=" + itemStudentScores +
                    '}';
        }
    }

    /**
     * Response envelope; only code drives the outcome, and msg is never forwarded.
     */
    private static class Result {
        private int code;
        private String msg;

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

        @Override
        public String toString() {
            return "Result{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
