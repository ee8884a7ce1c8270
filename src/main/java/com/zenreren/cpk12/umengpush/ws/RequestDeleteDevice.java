/*
 * Request data with a user ID and a client type, both held as strings, exposed through plain
 * getters and setters.
 */
package com.zenreren.cpk12.umengpush.ws;

public class RequestDeleteDevice {

    private String UserID;
    private String ClientType;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getClientType() {
        return ClientType;
    }

    public void setClientType(String ClientType) {
        this.ClientType = ClientType;
    }
}
