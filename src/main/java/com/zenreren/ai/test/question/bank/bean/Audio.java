/*
 * Holds one listening clip: its relative path and the wait before it plays, in units the code here
 * does not fix.
 */
package com.zenreren.ai.test.question.bank.bean;

/**
 * 听力音频：音频相对路径及播放前的等待时长
 */
public class Audio {

    private String audio;       // 音频路径
    private int waitTime;       // 播放前等待时长

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
}
