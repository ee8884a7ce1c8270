package com.zenreren.ai.test.examination.view.record;

public interface OnRecordStateCallback {

	/**
	 * Receives the output path, or null when the recorder could not be initialised.
	 */
	void onRecordStart(String filePath);

	void onRecordStop(boolean hasContent);

}
