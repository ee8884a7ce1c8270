/*
 * Receives progress as a fraction of bytes transferred, then either completion or a failure
 * message.
 */
package com.zenreren.ai.test.obs;

public interface ObsTransferCallback {

    void onObsTransfer(double progress);

    void onObsTransferComplete();

    void onObsTransferFail(String msg);
}
