/*
 * Holds a parsed vendor-channel message. Only body's title and text and extra's AndroidLink are
 * kept, in fields named after the JSON keys and read through getters only, so nothing else in the
 * message is used.
 */
package com.zenreren.cpk12.umengpush.umeng;

/**
 * 厂商通道（离线）消息的body：
 * {"display_type":"notification","msg_id":"...","body":{"title":"...","text":"...","after_open":"go_app"},
 * "extra":{"AndroidLink":"pkg%@%cls%@%data"}}
 */
public class MIMussageBean {

    private BodyBean body;
    private ExtraBean extra;

    public BodyBean getBody() {
        return body;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public static class BodyBean {
        private String title;
        private String text;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }

    public static class ExtraBean {
        private String AndroidLink;

        public String getAndroidLink() {
            return AndroidLink;
        }
    }
}
