/*
 * Pairs a string Key with a string Value in a mutable holder. Neither is checked, both start null,
 * and toString prints them quoted.
 */
package com.zenreren.ai.test.student.bean;

public class TimeIndex {
    private String Key;
    private String Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    @Override
    public String toString() {
        return "TimeIndex{" +
                "Key='" + Key + '\'' +
                ", Value='" + Value + '\'' +
                '}';
    }
}
