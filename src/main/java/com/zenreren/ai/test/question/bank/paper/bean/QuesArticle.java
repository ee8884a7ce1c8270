/*
 * Holds a question's article as three text fields, audio, orgname and value, with plain accessors;
 * ListQuesRes refers to one, and toString prints the three fields quoted.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

/**题目文章
 *
 */
public class QuesArticle {
    /**
     * Only the text is kept; nothing here loads or checks the audio value.
     */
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
        return "QuesArticle{" +
                "audio='" + audio + '\'' +
                ", orgname='" + orgname + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
