// Stand-in for the umeng push SDK's com.umeng.message.entity.UMessage (not served here): one push
// message with the public fields the SDK gives its handlers.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String msg_id;
    public String display_type = "notification";
    public String title;
    public String text;
    public String ticker;
    /** What a tap does: go_app, go_url, go_activity or go_custom. */
    public String after_open = NOTIFICATION_GO_APP;
    public String url;
    public String activity;
    public String custom;
    /** 0: the SDK's default notification style; other values: the app's own (getNotification). */
    public int builder_id;
    public Map<String, String> extra = new HashMap<>();

    public UMessage() {
    }

    public UMessage(String title, String text, Map<String, String> extra) {
        this.title = title;
        this.text = text;
        this.ticker = title;
        if (extra != null) {
            this.extra.putAll(extra);
        }
    }
}
