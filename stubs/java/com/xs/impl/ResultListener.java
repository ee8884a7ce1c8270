/*
 * Stand-in for the SingSound speech SDK's com.xs.impl.ResultListener (the SDK can't be had here):
 * the engine's events for one recording, called on the engine's recording thread.
 */
package com.xs.impl;

import com.constraint.ResultBody;

import org.json.JSONObject;

public interface ResultListener {
    void onResult(JSONObject resObj);

    void onBegin();

    void onReady();

    void onUpdateVolume(int volume);

    void onFrontVadTimeOut();

    void onBackVadTimeOut();

    void onRecordLengthOut();

    void onRecordStop();

    void onRecordingBuffer(byte[] data, int size);

    void onEnd(ResultBody rb);

    void onPlayCompeleted();
}
