package com.zenreren.ai.test.examination.view.record;

/**
 * Supplies a byte array of the requested length; implementations may reuse one array.
 */
public interface RecordBufferCallback {
	byte[] addBuffer(int length);
}
