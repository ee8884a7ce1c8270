/*
 * Turns the engine's JSON reply into an EvaluateResult. An error member fills only the error text,
 * while a result object fills the score, duration, sub-scores, recognised text and analysis JSON.
 * Missing sub-scores are set to -1, which keeps them apart from a real zero. A JSONException is
 * logged and the fields set before it remain. isSucceed looks only for an error member.
 */
package com.zenreren.ai.oral.evaluate.util;

import com.zenreren.ai.test.xs.oral.evaluate.bean.EvaluateResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParse {

    /**
     * JSON 解析
     *
     * @param score 题目总分
     * @param res   JSON 字符串
     */
    public static EvaluateResult parse(String audio, double score, String res) {
        EvaluateResult result = new EvaluateResult();
        result.setAudioPath(audio);

        try {
            JSONObject json = new JSONObject(res);
            if (json.has("error")) {
                String error = json.getString("error");
                result.setError(error);
            } else if (json.has("result")) {
                JSONObject resultObj = json.getJSONObject("result");

                if (resultObj.has("overall")) {
                    // 总分
                    String listNum = resultObj.getString("overall");
                    // overall is a percentage given as text: "85" with a total of 10 gives 0.85 ×
                    // 10 = 8.5; a total of zero gives zero.
                    double value = Double.parseDouble(listNum) / 100;
                    // 根据比例计算分数值
                    result.setScore(value * score);
                }

                // Seconds as text become whole milliseconds by truncation: "3.25" gives 3250. An
                // unparsable value is logged and duration stays 0.
                if (resultObj.has("duration")) { // 单位为秒
                    String duration = resultObj.getString("duration");
                    try {
                        long durationMS = (long) (Double.parseDouble(duration) * 1000);
                        result.setDuration(durationMS);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                if (resultObj.has("fluency")) { // 流利度：表示朗读的流畅程度
                    // getInt throws JSONException for a non-numeric value, and the outer catch
                    // then skips every later field.
                    int fluency = resultObj.getInt("fluency");
                    result.setFluency(fluency);
                } else {
                    result.setFluency(-1);
                }

                if (resultObj.has("integrity")) { // 完整度：表示朗读中的单词读出的比例
                    int integrity = resultObj.getInt("integrity");
                    result.setIntegrity(integrity);
                } else {
                    result.setIntegrity(-1);
                }

                // Accuracy reuses overall cut to an int, so "85.7" gives 85, while the score above
                // keeps the fraction.
                if (resultObj.has("overall")) { // 准确度，保持与 累计得分 一致
                    String overall = resultObj.getString("overall");
                    result.setAccuracy((int) Float.parseFloat(overall));
                } else {
                    result.setAccuracy(-1);
                }

                if (resultObj.has("rhythm")) { // 节奏
                    int rhythm = resultObj.getInt("rhythm");
                    result.setRhythm(rhythm);
                } else {
                    result.setRhythm(-1);
                }

                // 识别内容返回值
                if (resultObj.has("recognition")) {
                    String recognition = resultObj.getString("recognition");
                    recognition = recognition.trim();
                    if (recognition.length() > 0) {
                        result.setRecognition(recognition);
                    }
                }

                // 单词返回值
                if (resultObj.has("words")) {
                    String words = resultObj.getString("words");
                    result.setAnalysis(words);
                } else if (resultObj.has("sentences")) {
                    String sentences = resultObj.getString("sentences");
                    // 句子返回值
                    result.setAnalysis(sentences);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reports failure only when the reply parses and holds an error member; text that cannot be
     * parsed counts as success and is just logged.
     */
    public static boolean isSucceed(String res) {
        try {
            JSONObject json = new JSONObject(res);
            if (json.has("error")) {
                return false;
            } else {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }
}
