/*
 * Holds the audio segments parsed from the segment setup, one nested Sound per sound element. The
 * list is stored and returned as the same instance and is null until set. The nested Sound keeps
 * every attribute as a String; only waitTime, quesChildIndex and value have getters, and the other
 * attributes can only be set.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

import java.util.ArrayList;

/**
 * 分段音频配置：每个 sound 元素对应一段音频
 */
public class Voice {
    /**
     * Null until setSoundList is called, so callers must check before looping.
     */
    private ArrayList<Sound> soundList;

    public ArrayList<Sound> getSoundList() {
        return soundList;
    }

    public void setSoundList(ArrayList<Sound> soundList) {
        this.soundList = soundList;
    }

    @Override
    public String toString() {
        return "Voice{" +
                "soundList=" + soundList +
                '}';
    }

    /**
     * 一段音频，value 为音频路径，QuesChildIndex 为所属小题序号（多级以"|"分隔）
     */
    public static class Sound {
        /**
         * Kept as text, so any number parsing and handling of bad values falls to the caller.
         */
        private String waitTime;
        private String index;
        private String length;
        private String kindIndex;
        private String quesIndex;
        /**
         * Splitting this with String.split needs the pattern "\\|", because a bare "|" is a regex
         * alternation that matches the empty string.
         */
        private String quesChildIndex;
        private String quesIndexCount;
        private String suffix;
        private String value;

        public String getWaitTime() {
            return waitTime;
        }

        public void setWaitTime(String waitTime) {
            this.waitTime = waitTime;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public void setKindIndex(String kindIndex) {
            this.kindIndex = kindIndex;
        }

        public void setQuesIndex(String quesIndex) {
            this.quesIndex = quesIndex;
        }

        public String getQuesChildIndex() {
            return quesChildIndex;
        }

        public void setQuesChildIndex(String quesChildIndex) {
            this.quesChildIndex = quesChildIndex;
        }

        public void setQuesIndexCount(String quesIndexCount) {
            this.quesIndexCount = quesIndexCount;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Prints only waitTime, index, quesChildIndex and value; length, kindIndex, quesIndex,
         * quesIndexCount and suffix are left out.
         */
        @Override
        public String toString() {
            return "Sound{" +
                    "waitTime='" + waitTime + '\'' +
                    ", index='" + index + '\'' +
                    ", quesChildIndex='" + quesChildIndex + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
