/*
 * Carries a paper analysis as a three-level tree. The outer object pairs an int IsOver with one
 * PaperAnalysis, which holds a list of KindQuestion groups, and each group holds a list of
 * IndexQuestion entries. Nothing is computed: every setter stores the value or list reference it
 * is given, so a list passed in or read back is the same object the bean keeps. The toString
 * methods nest, because string concatenation calls a bean's toString and ArrayList's toString
 * calls each element's. Printing the outer object therefore prints the whole tree, with unset
 * members shown as null.
 */
package com.zenreren.ai.test.teacher.bean;

import java.util.ArrayList;

public class PaperAnalysisInfo {
    /**
     * Stored as an int, not a boolean; no code here limits it to 0 or 1, so any value is kept and
     * printed as given.
     */
    private int IsOver;
    private PaperAnalysis PaperInfo;

    public int getIsOver() {
        return IsOver;
    }

    public void setIsOver(int isOver) {
        IsOver = isOver;
    }

    public PaperAnalysis getPaperInfo() {
        return PaperInfo;
    }

    public void setPaperInfo(PaperAnalysis paperInfo) {
        PaperInfo = paperInfo;
    }

    @Override
    public String toString() {
        return "PaperAnalysisInfo{" +
                "IsOver=" + IsOver +
                ", PaperInfo=" + PaperInfo +
                '}';
    }


    /**
     * Paper-level summary. KindNum and IndexNum are plain ints set on their own, so nothing keeps
     * them equal to the size of PaperAnlysisDetail or to the count of IndexQuestion entries
     * beneath it.
     */
    public static class PaperAnalysis {
        private String PaperName;
        private int KindNum;
        private int IndexNum;
        private double PaperTotal;
        private String PaperDy;
        /**
         * Both coverage rates are kept as strings, so their formatting is whatever the caller set.
         * They must be parsed before any arithmetic or comparison.
         */
        private String MainKgCoverRate;
        private String MinorKgCoverRate;
        private ArrayList<KindQuestion> PaperAnlysisDetail;

        public String getPaperName() {
            return PaperName;
        }

        public void setPaperName(String paperName) {
            PaperName = paperName;
        }

        public int getKindNum() {
            return KindNum;
        }

        public void setKindNum(int kindNum) {
            KindNum = kindNum;
        }

        public int getIndexNum() {
            return IndexNum;
        }

        public void setIndexNum(int indexNum) {
            IndexNum = indexNum;
        }

        public double getPaperTotal() {
            return PaperTotal;
        }

        public void setPaperTotal(double paperTotal) {
            PaperTotal = paperTotal;
        }

        public String getPaperDy() {
            return PaperDy;
        }

        public void setPaperDy(String paperDy) {
            PaperDy = paperDy;
        }

        public String getMainKgCoverRate() {
            return MainKgCoverRate;
        }

        public void setMainKgCoverRate(String mainKgCoverRate) {
            MainKgCoverRate = mainKgCoverRate;
        }

        public String getMinorKgCoverRate() {
            return MinorKgCoverRate;
        }

        public void setMinorKgCoverRate(String minorKgCoverRate) {
            MinorKgCoverRate = minorKgCoverRate;
        }

        /**
         * Returns the stored list itself, so adding to or removing from it changes this bean; it
         * is null until the setter is called.
         */
        public ArrayList<KindQuestion> getPaperAnlysisDetail() {
            return PaperAnlysisDetail;
        }

        public void setPaperAnlysisDetail(ArrayList<KindQuestion> paperAnlysisDetail) {
            PaperAnlysisDetail = paperAnlysisDetail;
        }

        @Override
        public String toString() {
            return "PaperAnalysis{" +
                    "PaperName='" + PaperName + '\'' +
                    ", KindNum=" + KindNum +
                    ", IndexNum=" + IndexNum +
                    ", PaperTotal=" + PaperTotal +
                    ", PaperDy='" + PaperDy + '\'' +
                    ", MainKgCoverRate='" + MainKgCoverRate + '\'' +
                    ", MinorKgCoverRate='" + MinorKgCoverRate + '\'' +
                    ", PaperAnlysisDetail=" + PaperAnlysisDetail +
                    '}';
        }
    }

    /**
     * One group of questions in the paper. Its TotalScore is set directly and is not summed from
     * the entries in IndexQueList, so the two can disagree: entries of 4.0 and 6.0 under a group
     * set to 12.0 stay that way.
     */
    public static class KindQuestion {
        private String QuestionID;
        private int KindIndex;
        private String KindName;
        private double TotalScore;
        private ArrayList<IndexQuestion> IndexQueList;

        public String getQuestionID() {
            return QuestionID;
        }

        public void setQuestionID(String questionID) {
            QuestionID = questionID;
        }

        public int getKindIndex() {
            return KindIndex;
        }

        public void setKindIndex(int kindIndex) {
            KindIndex = kindIndex;
        }

        public String getKindName() {
            return KindName;
        }

        public void setKindName(String kindName) {
            KindName = kindName;
        }

        public double getTotalScore() {
            return TotalScore;
        }

        public void setTotalScore(double totalScore) {
            TotalScore = totalScore;
        }

        /**
         * Same reference the setter received, so two groups given one list object share it.
         */
        public ArrayList<IndexQuestion> getIndexQueList() {
            return IndexQueList;
        }

        public void setIndexQueList(ArrayList<IndexQuestion> indexQueList) {
            IndexQueList = indexQueList;
        }

        @Override
        public String toString() {
            return "KindQuestion{" +
                    "QuestionID='" + QuestionID + '\'' +
                    ", KindIndex=" + KindIndex +
                    ", KindName='" + KindName + '\'' +
                    ", TotalScore=" + TotalScore +
                    ", IndexQueList=" + IndexQueList +
                    '}';
        }
    }

    /**
     * Leaf of the tree, holding an Index with its own TotalScore and AvgScore. No code here
     * relates AvgScore to TotalScore or checks either against the parent group's total.
     */
    public static class IndexQuestion {
        private int Index;
        private String IndexName;
        private double TotalScore;
        private double AvgScore;

        public int getIndex() {
            return Index;
        }

        public void setIndex(int index) {
            Index = index;
        }

        public String getIndexName() {
            return IndexName;
        }

        public void setIndexName(String indexName) {
            IndexName = indexName;
        }

        public double getTotalScore() {
            return TotalScore;
        }

        public void setTotalScore(double totalScore) {
            TotalScore = totalScore;
        }

        public double getAvgScore() {
            return AvgScore;
        }

        public void setAvgScore(double avgScore) {
            AvgScore = avgScore;
        }

        @Override
        public String toString() {
            return "IndexQuestion{" +
                    "Index=" + Index +
                    ", IndexName='" + IndexName + '\'' +
                    ", TotalScore=" + TotalScore +
                    ", AvgScore=" + AvgScore +
                    '}';
        }
    }
}
