package com.zenreren.ai.test.xs.oral.evaluate.api;

import com.zenreren.ai.test.xs.oral.evaluate.bean.EvaluateResult;

/**
 * describe：录音及评测结果回调
 */
public interface OnRecordAndEvaluateCallback {

    /**
     * 评测开始
     */
    void onRecordStart();

    /**
     * 录音过程中实时音量
     *
     * @param volume 音量
     */
    void onRecord(double volume);

    /**
     * 评测结束
     *
     * @param result 评测结果
     */
    void onRecordEnd(EvaluateResult result);

    /**
     * 评测失败
     *
     * @param msg 错误提示
     */
    void onRecordFailure(String msg);
}
