/*
 * Lets the video writer borrow a reusable YUV buffer of a given length, and report when the
 * recording file is finished.
 */
package com.zenreren.ai.test.examination.util.record;

public interface VideoRecordCallback {

    byte[] addYuvBuffer(int length);

    void onVideoRecordFinish();

}
