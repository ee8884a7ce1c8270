/*
 * Bean describing a connecting user: id, name, operating system code, IP, network card address and
 * exam id, with getters, setters and a string form.
 */
package com.zenreren.ai.test.examination.bean.exam;

public class CConnectUser {

    //用户ID
    private String ID;
    //用户名称
    private String UserName;
    //操作系统
    private int nOSys = 2;
    //登录IP
    private String sIP;
    //网卡地址
    private String sMac;

    /**
     * Exam id this connection refers to; like the other string fields, it stays null until set.
     */
    private String ExamID;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getsIP() {
        return sIP;
    }

    public void setsIP(String sIP) {
        this.sIP = sIP;
    }

    public String getsMac() {
        return sMac;
    }

    public void setsMac(String sMac) {
        this.sMac = sMac;
    }

    public String getExamID() {
        return ExamID;
    }

    public void setExamID(String examID) {
        ExamID = examID;
    }

    /**
     * nOSys has no accessor and nothing in this class changes it, so it stays 2, and this string
     * form is the only method here that shows it.
     */
    @Override
    public String toString() {
        return "CConnectUser{" +
                "ID='" + ID + '\'' +
                ", UserName='" + UserName + '\'' +
                ", nOSys=" + nOSys +
                ", sIP='" + sIP + '\'' +
                ", sMac='" + sMac + '\'' +
                ", ExamID='" + ExamID + '\'' +
                '}';
    }
}
