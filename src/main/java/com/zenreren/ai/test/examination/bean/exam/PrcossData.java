/*
 * Holds one process record: a numeric type, the sXH and paper and exam identifiers, an item index,
 * and a list of CPhotoData photo entries. Each photo entry has an nT value, an address, a float
 * similarity and a photo time string. The class has no logic beyond getters, setters and toString,
 * so the code that fills or reads it must do any checking of these values.
 */
package com.zenreren.ai.test.examination.bean.exam;

import java.util.ArrayList;

/**
 * 身份验证服务进程数据
 */

public class PrcossData {
    /**
     * 进程数据
     */
    private int nType;
    private String sXH;
    private String sPaperID;
    private String sExamId;
    private int nItemIndex;
    /**
     * The list is kept by reference. setInData stores the caller's list and getInData returns that
     * same list, so a change made on either side is seen by both. The field stays null until it is
     * set.
     */
    private ArrayList<CPhotoData> inData;

    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

    public String getsXH() {
        return sXH;
    }

    public void setsXH(String sXH) {
        this.sXH = sXH;
    }

    public String getsPaperID() {
        return sPaperID;
    }

    public void setsPaperID(String sPaperID) {
        this.sPaperID = sPaperID;
    }

    public String getsExamId() {
        return sExamId;
    }

    public void setsExamId(String sExamId) {
        this.sExamId = sExamId;
    }

    public int getnItemIndex() {
        return nItemIndex;
    }

    public void setnItemIndex(int nItemIndex) {
        this.nItemIndex = nItemIndex;
    }

    public ArrayList<CPhotoData> getInData() {
        return inData;
    }

    public void setInData(ArrayList<CPhotoData> inData) {
        this.inData = inData;
    }

    @Override
    public String toString() {
        // Builds a debug string from all six fields. inData is rendered through the list's own
        // toString, which calls CPhotoData.toString for each entry.
        return "PrcossData{" +
                "nType=" + nType +
                "" + sXH +
                "', sPaperID='" + sPaperID +
                "" + sExamId +
                "', nItemIndex=" + nItemIndex +
                ", inData=" + inData +
                '}';
    }


    /**
     * Static nested, so photo entries can be built without a PrcossData instance and then added to
     * inData.
     */
    public static class CPhotoData {
        /**
         * 考试项目照片数据
         */
        private int nT;
        private String sAddress;
        private float similarity;
        private String sPhotoTime;

        public int getnT() {
            return nT;
        }

        public void setnT(int nT) {
            this.nT = nT;
        }

        public String getsAddress() {
            return sAddress;
        }

        public void setsAddress(String sAddress) {
            this.sAddress = sAddress;
        }

        public float getSimilarity() {
            return similarity;
        }

        public void setSimilarity(float similarity) {
            this.similarity = similarity;
        }

        public String getsPhotoTime() {
            return sPhotoTime;
        }

        public void setsPhotoTime(String sPhotoTime) {
            this.sPhotoTime = sPhotoTime;
        }

        @Override
        public String toString() {
            return "CPhotoData{" +
                    "nT=" + nT +
                    ", sAddress='" + sAddress + '\'' +
                    ", similarity=" + similarity +
                    ", sPhotoTime='" + sPhotoTime + '\'' +
                    '}';
        }
    }
}
