/*
 * Holds a mapping pair, an r_index and a value, both as strings. toString prints both in quotes
 * and shows the text null when a field is unset.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

/**
 * 映射数据
 */
public class MappingData {
    private String r_index;
    private String value;

    public String getR_index() {
        return r_index;
    }

    public void setR_index(String r_index) {
        this.r_index = r_index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "MappingData{" +
                "r_index='" + r_index + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
