package com.zenreren.ai.test.examination.dao.ws;

/**
 * Receives a web-service outcome: the result strings on success, or a message on failure.
 */
public interface WsCallback {
    void onCallSuccess(String[] results);

    void onCallFail(String msg);
}
