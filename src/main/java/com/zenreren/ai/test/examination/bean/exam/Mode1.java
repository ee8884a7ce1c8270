/*
 * Holds a single count, playedAudioSize, which starts at 0, with a getter, a setter and a string
 * form.
 */
package com.zenreren.ai.test.examination.bean.exam;

public class Mode1 {

    private int playedAudioSize;

    public int getPlayedAudioSize() {
        return playedAudioSize;
    }

    public void setPlayedAudioSize(int playedAudioSize) {
        this.playedAudioSize = playedAudioSize;
    }

    @Override
    public String toString() {
        return "Mode1{" +
                "playedAudioSize=" + playedAudioSize +
                '}';
    }
}
