/*
 * Receives recording start, live volume and the parsed score for a recording started through
 * EvaluateContext.
 */
package com.zenreren.ai.oral.evaluate.api;

import com.zenreren.ai.test.xs.oral.evaluate.bean.EvaluateResult;

public interface OnRecordAndEvaluateCallback {

    void onRecordStart();

    void onRecord(double volume);

    void onRecordFailure(String error);

    void onRecordEnd(EvaluateResult result);
}
