/*
 * Told the result path when recording starts (null if setup failed) and whether the final file was
 * produced when it stops.
 */
package com.zenreren.ai.test.examination.util.record;

public interface OnRecordStateCallback {

    void onRecordStart(String recordFile);

    void onRecordStop(boolean success);

}
