package com.zenreren.ai.test.examination.dao.ws;

/**
 * Tells the call, for each parameter index, whether that parameter comes from local data.
 */
public interface WsParamCallback {
    boolean isParamFromLocal(int index);
}
