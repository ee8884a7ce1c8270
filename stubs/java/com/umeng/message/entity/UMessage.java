// Stand-in for the umeng push SDK's com.umeng.message.entity.UMessage (not served here): one push
// message with the public fields the SDK gives its handlers.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    /** 0: the SDK's default notification style; other values: the app's own (getNotification). */
    public int builder_id;
    public Map<String, String> extra = new HashMap<>();

    public UMessage(String title, String text, Map<String, String> extra) {
        this.title = title;
        this.text = text;
        if (extra != null) {
            this.extra.putAll(extra);
        }
    }
}
