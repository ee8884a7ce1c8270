/*
 * Registration message sent over the WebSocket. MyJobIntentService.connectWs fills it and turns it
 * into JSON with a default Gson, so the JSON keys are exactly the capitalized field names below.
 * The code meanings listed in the field notes are the ones connectWs relies on.
 */
package com.zenreren.cpk12.umengpush.ws;

/**
 * 连接socket参数
 */
public class RequestWSBean {
    /**
     * MessageType : 消息类型  1：连接成功   2：服务器连接成功   3:发送消息
     * ClientUserID : 发送用户
     * ClientType : 设备类型  PC:0,Pad:1,手机:2,数字人：3,车载：4
     * PushType : 推送类型  微信:0,清屏:n，Push:5
     * ReceiveIDType : 接收对象类型 个人:0 科目角色:1 班级:2 不传默认为每一个连接对象
     * ReceiveID : 接收对象  可以为多个角色和Id(用 “，”分隔)
     */

    private int MessageType;
    /**
     * connectWs copies CurrentUser.UserID into both this field and ReceiveID.
     */
    private String ClientUserID;
    private int ClientType;
    private int PushType;
    private int ReceiveIDType;
    /**
     * Several targets can be joined with commas in this one string; connectWs sends a single ID.
     */
    private String ReceiveID;

    public int getMessageType() {
        return MessageType;
    }

    public void setMessageType(int MessageType) {
        this.MessageType = MessageType;
    }

    public String getClientUserID() {
        return ClientUserID;
    }

    public void setClientUserID(String ClientUserID) {
        this.ClientUserID = ClientUserID;
    }

    public int getClientType() {
        return ClientType;
    }

    public void setClientType(int ClientType) {
        this.ClientType = ClientType;
    }

    public int getPushType() {
        return PushType;
    }

    public void setPushType(int PushType) {
        this.PushType = PushType;
    }

    public int getReceiveIDType() {
        return ReceiveIDType;
    }

    public void setReceiveIDType(int ReceiveIDType) {
        this.ReceiveIDType = ReceiveIDType;
    }

    public String getReceiveID() {
        return ReceiveID;
    }

    public void setReceiveID(String ReceiveID) {
        this.ReceiveID = ReceiveID;
    }
}
