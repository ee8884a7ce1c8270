/*
 * Record of one examinee's session. It holds identity and class, seat address, sign-in and
 * sign-out times, a state code, exam start and end times, and total elapsed time. It also holds
 * the paper id, the answers both as one string and as a list, an item index with its elapsed time,
 * two memo strings, the exam description and a few extra fields. Times are kept as strings and
 * counters as ints. The class only stores, returns and prints them, with no checks or conversions.
 */
package com.zenreren.ai.test.examination.bean.exam;

import java.util.ArrayList;

public class OutSideTest {

    //学号
    private String XH;
    //姓名
    private String sName;
    //密码
    private String password;
    //班级名称
    private String sClass;
    //性别
    private String sex;
    //头像地址
    private String sPhotoUrl;
    //座位IP
    private String SeatIP;
    //签到时间
    private String LoginInTime;
    //签退时间
    private String LoginOutTime;
    //状态
    private int nState;
    //考试开始时间
    private String bExamTime;
    //考试结束时间
    private String eExamTime;
    //总时长
    private int nPassTime;
    //试卷编号
    private String sPaperID;
    //学生答案
    private String sStuAns;
    //答案列表
    private ArrayList<StuAnswerItem> LAns;
    /**
     * Starts at 0, so an unset value reads the same as a real 0.
     */
    private int nItemIndex;
    private int nItemPassTime;
    /**
     * Two free-form memo strings, null until set.
     */
    private String sMemo1;
    private String sMemo2;
    //考试信息
    private ExamInfo examInfo;

    /**
     * Stored as an int rather than a boolean, and this class gives no meaning to its values.
     */
    private int haveCam;

    /**
     * Spare int and string fields whose meaning this class does not fix.
     */
    private int iother;
    private String sOther;

    public String getXH() {
        return XH;
    }

    public void setXH(String XH) {
        this.XH = XH;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getsClass() {
        return sClass;
    }

    public void setsClass(String sClass) {
        this.sClass = sClass;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getsPhotoUrl() {
        return sPhotoUrl;
    }

    public void setsPhotoUrl(String sPhotoUrl) {
        this.sPhotoUrl = sPhotoUrl;
    }

    public String getSeatIP() {
        return SeatIP;
    }

    public void setSeatIP(String seatIP) {
        SeatIP = seatIP;
    }

    public String getLoginInTime() {
        return LoginInTime;
    }

    public void setLoginInTime(String loginInTime) {
        LoginInTime = loginInTime;
    }

    public String getLoginOutTime() {
        return LoginOutTime;
    }

    public void setLoginOutTime(String loginOutTime) {
        LoginOutTime = loginOutTime;
    }

    /**
     * nState is an int code starting at 0, and this class gives its values no meaning.
     */
    public int getnState() {
        return nState;
    }

    public void setnState(int nState) {
        this.nState = nState;
    }

    public String getbExamTime() {
        return bExamTime;
    }

    public void setbExamTime(String bExamTime) {
        this.bExamTime = bExamTime;
    }

    public String geteExamTime() {
        return eExamTime;
    }

    public void seteExamTime(String eExamTime) {
        this.eExamTime = eExamTime;
    }

    public int getnPassTime() {
        return nPassTime;
    }

    /**
     * Elapsed time as an int with no unit fixed here; it is not derived from bExamTime and
     * eExamTime.
     */
    public void setnPassTime(int nPassTime) {
        this.nPassTime = nPassTime;
    }

    public String getsPaperID() {
        return sPaperID;
    }

    public void setsPaperID(String sPaperID) {
        this.sPaperID = sPaperID;
    }

    /**
     * The answers exist twice, as sStuAns and as LAns. Their setters are independent, so nothing
     * keeps the two forms in step.
     */
    public String getsStuAns() {
        return sStuAns;
    }

    public void setsStuAns(String sStuAns) {
        this.sStuAns = sStuAns;
    }

    public ArrayList<StuAnswerItem> getLAns() {
        return LAns;
    }

    /**
     * Keeps the passed list reference itself, so later changes to that list show up here.
     */
    public void setLAns(ArrayList<StuAnswerItem> LAns) {
        this.LAns = LAns;
    }

    public int getnItemIndex() {
        return nItemIndex;
    }

    public void setnItemIndex(int nItemIndex) {
        this.nItemIndex = nItemIndex;
    }

    public int getnItemPassTime() {
        return nItemPassTime;
    }

    public void setnItemPassTime(int nItemPassTime) {
        this.nItemPassTime = nItemPassTime;
    }

    public String getsMemo1() {
        return sMemo1;
    }

    public void setsMemo1(String sMemo1) {
        this.sMemo1 = sMemo1;
    }

    public String getsMemo2() {
        return sMemo2;
    }

    public void setsMemo2(String sMemo2) {
        this.sMemo2 = sMemo2;
    }

    public ExamInfo getExamInfo() {
        return examInfo;
    }

    /**
     * Holds an ExamInfo by reference, and toString prints it through ExamInfo's own toString.
     */
    public void setExamInfo(ExamInfo examInfo) {
        this.examInfo = examInfo;
    }

    public int getHaveCam() {
        return haveCam;
    }

    public void setHaveCam(int haveCam) {
        this.haveCam = haveCam;
    }

    public int getIother() {
        return iother;
    }

    public void setIother(int iother) {
        this.iother = iother;
    }

    public String getsOther() {
        return sOther;
    }

    public void setsOther(String sOther) {
        this.sOther = sOther;
    }

    /**
     * Prints the fields in declaration order, with the nested ExamInfo and the answer list
     * rendered through their own string forms.
     */
    @Override
    public String toString() {
        return "OutSideTest{" +
                "XH='" + XH + '\'' +
                ", sName='" + sName + '\'' +
                ", password='" + password + '\'' +
                ", sClass='" + sClass + '\'' +
                ", sex='" + sex + '\'' +
                ", sPhotoUrl='" + sPhotoUrl + '\'' +
                ", SeatIP='" + SeatIP + '\'' +
                ", LoginInTime='" + LoginInTime + '\'' +
                ", LoginOutTime='" + LoginOutTime + '\'' +
                ", nState=" + nState +
                ", bExamTime='" + bExamTime + '\'' +
                ", eExamTime='" + eExamTime + '\'' +
                ", nPassTime=" + nPassTime +
                ", sPaperID='" + sPaperID + '\'' +
                ", sStuAns='" + sStuAns + '\'' +
                ", LAns=" + LAns +
                ", nItemIndex=" + nItemIndex +
                ", nItemPassTime=" + nItemPassTime +
                ", sMemo1='" + sMemo1 + '\'' +
                ", sMemo2='" + sMemo2 + '\'' +
                ", examInfo=" + examInfo +
                ", haveCam=" + haveCam +
                ", iother=" + iother +
                ", sOther='" + sOther + '\'' +
                '}';
    }
}
