/*
 * Implements every ResultListener callback as an empty method, so a subclass can override only the
 * events it needs and inherit no-ops for the rest.
 */
package com.zenreren.ai.test.xs.oral.evaluate.util;

import com.constraint.ResultBody;
import com.xs.impl.ResultListener;

import org.json.JSONObject;

public class ResultListenerAdapter implements ResultListener {
    @Override
    public void onResult(JSONObject resObj) {

    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onUpdateVolume(int volume) {

    }

    @Override
    public void onFrontVadTimeOut() {

    }

    @Override
    public void onBackVadTimeOut() {

    }

    @Override
    public void onRecordLengthOut() {

    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onRecordingBuffer(byte[] data, int size) {

    }

    @Override
    public void onEnd(final ResultBody rb) {

    }

    @Override
    public void onPlayCompeleted() {

    }
}
