/*
 * Has the same three text fields as QuesArticle, audio, orgname and value, but is a separate type
 * held by QuesChild, so the two cannot be swapped; values are stored as given and toString prints
 * them quoted.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

public class QuesOptionAsk {
    private String audio;
    private String orgname;
    private String value;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "QuesOptionAsk{" +
                "audio='" + audio + '\'' +
                ", orgname='" + orgname + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
