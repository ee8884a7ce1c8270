/*
 * Holds the ordered Audio list for one sub-question; the list is stored and returned as the same
 * instance, not copied.
 */
package com.zenreren.ai.test.question.bank.bean;

import java.util.ArrayList;

/**
 * 播放任务：一道小题按顺序播放的音频
 */
public class PlayTask {

    private ArrayList<Audio> audios;    // 音频集合

    public ArrayList<Audio> getAudios() {
        return audios;
    }

    public void setAudios(ArrayList<Audio> audios) {
        this.audios = audios;
    }
}
