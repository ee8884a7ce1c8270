package com.zenreren.ai.test.examination.view.record;

/**
 * Signals that one recorder has finished writing; QuietRecord waits for two such calls.
 */
public interface OnRecordFinishCallback {
	void onRecordFinish();
}
