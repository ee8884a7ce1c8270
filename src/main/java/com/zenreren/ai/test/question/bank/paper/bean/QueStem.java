/*
 * Holds stem text and where it is placed. position is a String, and nothing here limits it to the
 * two codes in the class comment, so other values pass through unchecked.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

/**
 * 题干，position 插入位置 0 代表追尾，1 代表插头
 */
public class QueStem {
    private String position;
    private String value;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "QueStem{" +
                "position='" + position + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
