/*
 * Holds one option as an index and a value, both strings with getters and setters. toString prints
 * both in quotes, with the text null for unset fields.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

/**
 * 选项
 */
public class QuesOption {
    private String index;
    private String value;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "QuesOption{" +
                "index='" + index + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
