/*
 * Holds one student's answering-time records for one exam as three nested levels. The top level
 * names the student and exam and holds a list of answer points. Each point is tied to a
 * small-question index and holds a list of begin and end times. All values are set from outside;
 * times stay as strings, and nothing here parses or orders them.
 */
package com.zenreren.ai.test.examination.bean.exam;

import java.util.ArrayList;

public class CStuAnsTimeInfo {

    //学号
    private String XH;
    //考试编号
    private String sExamID;
    //个数
    private String nCount;
    //答题时间
    private ArrayList<CAnswerPoint> cAnsPoint;

    /**
     * Prints the nested lists through their elements' own toString, so the output shows every time
     * pair.
     */
    @Override
    public String toString() {
        return "CStuAnsTimeInfo{" +
                "XH='" + XH + '\'' +
                ", sExamID='" + sExamID + '\'' +
                ", nCount='" + nCount + '\'' +
                ", cAnsPoint=" + cAnsPoint +
                '}';
    }

    public String getXH() {
        return XH;
    }

    public void setXH(String XH) {
        this.XH = XH;
    }

    public String getsExamID() {
        return sExamID;
    }

    public void setsExamID(String sExamID) {
        this.sExamID = sExamID;
    }

    public String getnCount() {
        return nCount;
    }

    /**
     * nCount is a string set on its own, and nothing ties it to the size of cAnsPoint.
     */
    public void setnCount(String nCount) {
        this.nCount = nCount;
    }

    public ArrayList<CAnswerPoint> getcAnsPoint() {
        return cAnsPoint;
    }

    public void setcAnsPoint(ArrayList<CAnswerPoint> cAnsPoint) {
        this.cAnsPoint = cAnsPoint;
    }

    /**
     * One begin and end pair; a single answer point can hold several of these.
     */
    public static class CAnswerTime {

        //答题开始时间
        private String beginTime;
        //答题结束时间
        private String EndTime;

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        @Override
        public String toString() {
            return "CAnswerTime{" +
                    "beginTime='" + beginTime + '\'' +
                    ", EndTime='" + EndTime + '\'' +
                    '}';
        }
    }

    /**
     * smallQuestionIndex is an int starting at 0, so an unset index cannot be told apart from
     * index 0.
     */
    public static class CAnswerPoint {

        //小题索引
        private int smallQuestionIndex;
        //答题时间
        private ArrayList<CAnswerTime> lAnsT;

        public int getSmallQuestionIndex() {
            return smallQuestionIndex;
        }

        public void setSmallQuestionIndex(int smallQuestionIndex) {
            this.smallQuestionIndex = smallQuestionIndex;
        }

        public ArrayList<CAnswerTime> getlAnsT() {
            return lAnsT;
        }

        public void setlAnsT(ArrayList<CAnswerTime> lAnsT) {
            this.lAnsT = lAnsT;
        }

        @Override
        public String toString() {
            return "CAnswerPoint{" +
                    "smallQuestionIndex=" + smallQuestionIndex +
                    ", lAnsT=" + lAnsT +
                    '}';
        }
    }
}
