package com.zenreren.ai.test.question.bank.ui.fragment.base;

/**
 * 音频播放控制
 */

public interface IAudioPlayerRequest {
    /**
     * 加入请求，请求播放
     */
    void requestPlay(IAudioPlayerRequest requestPlayer);

    /**
     * 不打算播放，则暂停本次请求，
     */
    void pausePlayer();
}
