/*
 * Holds one sub-question option. The index can only be set, since there is no getter; key and
 * content can be both read and set.
 */
package com.zenreren.ai.test.question.bank.bean;

/**
 * 小题选项
 */
public class QuestionOption {

    private String index;       // 选项序号
    private String key;         // 选项字母
    private String content;     // 选项内容（可能含html）

    public void setIndex(String index) {
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
