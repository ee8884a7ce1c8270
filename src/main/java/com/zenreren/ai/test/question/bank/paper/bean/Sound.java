/*
 * Holds the listening setup for a paper. Every field is a String, the times included, so callers
 * must parse any numbers.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

/**
 * 试卷听力：path 音频路径，totalTime 总时长，startTime 开始前等待，piecewise 分段音频配置xml
 */
public class Sound {
    private String path;
    private String totalTime;
    private String startTime;
    /**
     * Only startTime and piecewise have getters; path and totalTime can be set, but only toString
     * reads them back.
     */
    private String piecewise;

    public void setPath(String path) {
        this.path = path;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getPiecewise() {
        return piecewise;
    }

    public void setPiecewise(String piecewise) {
        this.piecewise = piecewise;
    }

    @Override
    public String toString() {
        return "Sound{" +
                "path='" + path + '\'' +
                ", totalTime='" + totalTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", piecewise='" + piecewise + '\'' +
                '}';
    }
}
