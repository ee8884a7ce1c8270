/*
 * Body of StewardLoader.addMobileAccessRecord, carrying a session ID, a user ID and a numeric
 * client type through plain getters and setters.
 */
package com.zenreren.cpk12.umengpush.ws;

public class RequestDeviceToekn {
    private String SessionID;
    private String UserID;
    private int ClientType;

    public String getSessionID() {
        return SessionID;
    }

    public void setSessionID(String sessionID) {
        SessionID = sessionID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public int getClientType() {
        return ClientType;
    }

    public void setClientType(int clientType) {
        ClientType = clientType;
    }
}
