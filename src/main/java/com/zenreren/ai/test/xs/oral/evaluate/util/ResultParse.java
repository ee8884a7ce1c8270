/*
 * Turns an evaluation result JSON into an EvaluateResult that holds the recording path and the
 * recognized text, rebuilt from the result's per-word entries. The request's coreType, read from
 * the same JSON, decides how the words are joined.
 */
package com.zenreren.ai.test.xs.oral.evaluate.util;

import android.util.Log;

import com.zenreren.ai.test.xs.oral.evaluate.bean.EvaluateResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParse {
    private static final String TAG = ResultParse.class.getName();

    /**
     * 语音评测结果解析（带识别结果）
     * 录音文件和识别结果
     */
    public static EvaluateResult parseForRecognition(String audioPath, JSONObject jsonBody) {
        EvaluateResult entity = new EvaluateResult();
        entity.setAudioPath(audioPath);
        JSONArray array;
        JSONObject params;
        // coreType stays null if the params lookup fails. It is only read inside the try, before
        // any text is built.
        String coreType = null;
        String recognition = "";
        try {
            params = jsonBody.getJSONObject("params");
            coreType = params.getJSONObject("request").getString("coreType");
            array = jsonBody.getJSONObject("result").getJSONArray("wrd_details");
            int length = array.length();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                String value = object.getString("char");
                if ("en.longsent.rec".equals(coreType) && !".".equals(value) && !",".equals(value)) {
                    if (i != 0)
                        builder.append(" ");
                }
                builder.append(value);
            }
            recognition = builder.toString();
            entity.setRecognition(recognition);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "recognize result parse fail");
        }
        return entity;
    }
}
