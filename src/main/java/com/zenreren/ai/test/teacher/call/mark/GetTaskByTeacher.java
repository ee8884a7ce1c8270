/*
 * Fetches a teacher's marking tasks. All request parameters are JSON-encoded, encrypted and
 * Base64-wrapped into a single field, and the response's Data field is unwrapped the reverse way
 * into a list of MarkingExamList. When a keyword was given, richName attaches a highlighted copy
 * of each task name before the list is delivered on the UI thread. request stores the keyword in
 * mKeyWords and onSucceed reads it back, so a second request on the same instance before the first
 * response arrives replaces the keyword used for the first response.
 */
package com.zenreren.ai.test.teacher.call.mark;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.reflect.TypeToken;
import com.zenreren.ai.test.base.lib.Base64DecoderUtil;
import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.teacher.bean.mark.MarkingExamList;

import java.util.ArrayList;

public class GetTaskByTeacher extends BaseCall<String[], ArrayList<MarkingExamList>, String>
        implements HttpResponseCallback {
    /**
     * Keyword from the most recent request, kept so that onSucceed can highlight matches.
     */
    private String mKeyWords;

    @Override
    public void request(String baseUrl, String[] params) {
        String url = baseUrl + "api/AIExam/GetTaskByTeacher";

        // params holds four values matched by index to names, and the keyword is the fourth of
        // them.
        mKeyWords = params[3];

        String[] names = {"", "SchoolID", "TeacherID", "KeyWord"};

        // Encoding order: parameters to JSON, then encryption, then Base64, then a replaceAll pass
        // on the Base64 text, before it is wrapped in the single strEncodeParams field.
        String encode = EncryptUtil.EncryptCode("", JsonUtil.toJson(names, params));
        String base64 = Base64DecoderUtil.encode(encode, "");
        base64 = base64.replaceAll("", "");
        String json = "{\"strEncodeParams\":\"" + base64 + "\"}";
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, null, null, json, this);
    }

    @Override
    public void onSucceed(String data) {
        Result result = JsonUtil.parseJson(data, Result.class);
        if (result != null && result.Code == 0) {
            // Reverses the request encoding: Base64-decode Data, decrypt it, then parse it with a
            // TypeToken, because the generic list type cannot be given as a plain class.
            data = EncryptUtil.DecryptCode("", Base64DecoderUtil.decode(result.Data, ""));
            final ArrayList<MarkingExamList> list = JsonUtil.parseJson(data,
                    new TypeToken<ArrayList<MarkingExamList>>() {
                    });
            // With no keyword, examNameRich is left unset on every task.
            if (!TextUtils.isEmpty(mKeyWords)) {
                richName(list, mKeyWords);
            }
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(list, null);
                    }
                }
            });
        } else {
            onFailed(result == null ? "data format error" : result.Msg);
        }
    }

    /**
     * 将任务名中的关键字高亮
     */
    private void richName(ArrayList<MarkingExamList> list, String word) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            MarkingExamList bean = list.get(i);
            String taskName = bean.getTaskName();
            SpannableStringBuilder builder = new SpannableStringBuilder();

            int length = word.length();
            while (taskName.contains(word)) {
                int index = taskName.indexOf(word);
                // A match at index 0 has no text before it, so only the highlighted word is
                // appended.
                if (index > 0) {
                    String text = taskName.substring(0, index);
                    if (!TextUtils.isEmpty(text)) {
                        builder.append(text);
                    }
                }
                // Each match gets its own SpannableString and span, so every occurrence is
                // coloured separately.
                SpannableString spannableString = new SpannableString(word);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")),
                        0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
                // Searching continues after the match, so matches never overlap, and the loop ends
                // once the remainder no longer contains the word.
                taskName = taskName.substring(index + length);
            }
            builder.append(taskName);

            bean.setExamNameRich(builder);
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
     * Response envelope; Data is the encrypted, Base64-wrapped task list that onSucceed decodes.
     */
    private static class Result {
        private int Code;
        private String Msg;
        private String Data;

        public int getCode() {
            return Code;
        }

        public void setCode(int Code) {
            this.Code = Code;
        }

        public String getMsg() {
            return Msg;
        }

        public void setMsg(String Msg) {
            this.Msg = Msg;
        }

        public String getData() {
            return Data;
        }

        public void setData(String Data) {
            this.Data = Data;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "Code=" + Code +
                    ", Msg='" + Msg + '\'' +
                    ", Data=" + Data +
                    '}';
        }
    }
}
