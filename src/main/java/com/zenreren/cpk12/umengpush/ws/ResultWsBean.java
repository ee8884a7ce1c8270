/*
 * Shape of each server WebSocket message, parsed with a default Gson in
 * MyJobIntentService.onMessage. Gson matches JSON keys to the field names exactly, so the
 * top-level keys are lowercase and the nested msgdata keys are capitalized, as in the sample.
 * onMessage reads only code to pick its branch; it forwards the raw JSON string rather than this
 * object, so message, pushtype and msgdata are filled but not read there.
 */
package com.zenreren.cpk12.umengpush.ws;

public class ResultWsBean {
    /**
     * code : 1004
     * message : 已收到推送
     * pushtype : 399
     * msgdata : {"TotalCount":3,"MessageCount":3,"TodoListCount":0,"NoticeCount":0,"NewsCount":0,"ChatCount":0,"MessageContent":"","InfoID":"","SysID":"399","AndroidLink":"","IOSLink":""}
     */

    private int code;
    private String message;
    /**
     * Held as a String; Gson's string adapter also accepts a bare JSON number, such as 399, for
     * this field.
     */
    private String pushtype;
    /**
     * Null when the message has no msgdata object, as can happen for plain status codes.
     */
    private MsgdataBean msgdata;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPushtype() {
        return pushtype;
    }

    public void setPushtype(String pushtype) {
        this.pushtype = pushtype;
    }

    public MsgdataBean getMsgdata() {
        return msgdata;
    }

    public void setMsgdata(MsgdataBean msgdata) {
        this.msgdata = msgdata;
    }

    /**
     * Counters and links carried with a push; missing counters stay 0, and missing strings stay
     * null.
     */
    public static class MsgdataBean {
        /**
         * TotalCount : 3
         * MessageCount : 3
         * TodoListCount : 0
         * NoticeCount : 0
         * NewsCount : 0
         * ChatCount : 0
         * MessageContent :
         * InfoID :
         * SysID : 399
         * AndroidLink :
         * IOSLink :
         */

        private int TotalCount;
        private int MessageCount;
        private int TodoListCount;
        private int NoticeCount;
        private int NewsCount;
        private int ChatCount;
        /**
         * May arrive as an empty string, as in the sample above, so an empty value is not the same
         * as a missing one.
         */
        private String MessageContent;
        private String InfoID;
        /**
         * A string, the same type as the SWARD_SYS_ID and NOTIFICATION_SYS_ID constants.
         */
        private String SysID;
        private String AndroidLink;
        private String IOSLink;

        public int getTotalCount() {
            return TotalCount;
        }

        public void setTotalCount(int TotalCount) {
            this.TotalCount = TotalCount;
        }

        public int getMessageCount() {
            return MessageCount;
        }

        public void setMessageCount(int MessageCount) {
            this.MessageCount = MessageCount;
        }

        public int getTodoListCount() {
            return TodoListCount;
        }

        public void setTodoListCount(int TodoListCount) {
            this.TodoListCount = TodoListCount;
        }

        public int getNoticeCount() {
            return NoticeCount;
        }

        public void setNoticeCount(int NoticeCount) {
            this.NoticeCount = NoticeCount;
        }

        public int getNewsCount() {
            return NewsCount;
        }

        public void setNewsCount(int NewsCount) {
            this.NewsCount = NewsCount;
        }

        public int getChatCount() {
            return ChatCount;
        }

        public void setChatCount(int ChatCount) {
            this.ChatCount = ChatCount;
        }

        public String getMessageContent() {
            return MessageContent;
        }

        public void setMessageContent(String MessageContent) {
            this.MessageContent = MessageContent;
        }

        public String getInfoID() {
            return InfoID;
        }

        public void setInfoID(String InfoID) {
            this.InfoID = InfoID;
        }

        public String getSysID() {
            return SysID;
        }

        public void setSysID(String SysID) {
            this.SysID = SysID;
        }

        public String getAndroidLink() {
            return AndroidLink;
        }

        public void setAndroidLink(String AndroidLink) {
            this.AndroidLink = AndroidLink;
        }

        public String getIOSLink() {
            return IOSLink;
        }

        public void setIOSLink(String IOSLink) {
            this.IOSLink = IOSLink;
        }
    }
}
