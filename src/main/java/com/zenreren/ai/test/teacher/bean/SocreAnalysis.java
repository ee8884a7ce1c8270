/*
 * Carries score statistics as an outer object with an int IsOver and one ScoreAnalysis, which
 * holds summary numbers and three lists of distribution entries. Nothing is calculated here: every
 * statistic, including median, variance and standard deviation, is a stored value set by a caller.
 * Each list setter keeps the reference it receives. Printing the outer object prints the whole
 * structure, since concatenation calls the nested toString methods and ArrayList's toString calls
 * each element's.
 */
package com.zenreren.ai.test.teacher.bean;

import java.util.ArrayList;

public class SocreAnalysis {
    /**
     * Kept as a plain int with no range check, so any number set is printed back unchanged.
     */
    private int IsOver;
    private ScoreAnalysis ScoreAn;

    public int getIsOver() {
        return IsOver;
    }

    public void setIsOver(int isOver) {
        IsOver = isOver;
    }

    public ScoreAnalysis getScoreAn() {
        return ScoreAn;
    }

    public void setScoreAn(ScoreAnalysis scoreAn) {
        ScoreAn = scoreAn;
    }

    @Override
    public String toString() {
        return "SocreAnalysis{" +
                "IsOver=" + IsOver +
                ", ScoreAn=" + ScoreAn +
                '}';
    }

    /**
     * Summary of one score set. Every numeric field defaults to 0.0 before its setter runs, so a
     * zero here cannot be told apart from an unset value.
     */
    public static class ScoreAnalysis {
        private double TotalScore;
        private double MaxScore;
        private double MinScore;
        private double MidScore;
        private double AvgScore;
        /**
         * StdDeviation and Variance are stored separately. Setting Variance to 4.0 leaves
         * StdDeviation at whatever it held rather than 2.0, so callers must set both.
         */
        private double StdDeviation;
        private double Variance;
        /**
         * These three measures are strings rather than numbers, so they are shown exactly as given
         * and need parsing before any comparison.
         */
        private String SplitHalfReliability;
        private String HomeWorkRelation;
        private String ClassPeformenceRelation;
        /**
         * Field names here equal their element type names. Java tells them apart by context, so
         * GradeDistribution in a type position still means the nested class while a bare reference
         * in an expression means the field.
         */
        private ArrayList<GradeDistribution> GradeDistribution;
        private ArrayList<NormalDistribution> NormalDistribution;
        /**
         * Uses the same element type as NormalDistribution, so the two lists hold entries of one
         * shape; only the field they sit in tells them apart.
         */
        private ArrayList<NormalDistribution> StandardDistribution;

        public double getTotalScore() {
            return TotalScore;
        }

        public void setTotalScore(double totalScore) {
            TotalScore = totalScore;
        }

        public double getMaxScore() {
            return MaxScore;
        }

        public void setMaxScore(double maxScore) {
            MaxScore = maxScore;
        }

        public double getMinScore() {
            return MinScore;
        }

        public void setMinScore(double minScore) {
            MinScore = minScore;
        }

        public double getMidScore() {
            return MidScore;
        }

        public void setMidScore(double midScore) {
            MidScore = midScore;
        }

        public double getAvgScore() {
            return AvgScore;
        }

        public void setAvgScore(double avgScore) {
            AvgScore = avgScore;
        }

        public double getStdDeviation() {
            return StdDeviation;
        }

        public void setStdDeviation(double stdDeviation) {
            StdDeviation = stdDeviation;
        }

        public double getVariance() {
            return Variance;
        }

        public void setVariance(double variance) {
            Variance = variance;
        }

        public String getSplitHalfReliability() {
            return SplitHalfReliability;
        }

        public void setSplitHalfReliability(String splitHalfReliability) {
            SplitHalfReliability = splitHalfReliability;
        }

        public String getHomeWorkRelation() {
            return HomeWorkRelation;
        }

        public void setHomeWorkRelation(String homeWorkRelation) {
            HomeWorkRelation = homeWorkRelation;
        }

        public String getClassPeformenceRelation() {
            return ClassPeformenceRelation;
        }

        public void setClassPeformenceRelation(String classPeformenceRelation) {
            ClassPeformenceRelation = classPeformenceRelation;
        }

        public ArrayList<GradeDistribution> getGradeDistribution() {
            return GradeDistribution;
        }

        public void setGradeDistribution(ArrayList<GradeDistribution> gradeDistribution) {
            GradeDistribution = gradeDistribution;
        }

        public ArrayList<NormalDistribution> getNormalDistribution() {
            return NormalDistribution;
        }

        public void setNormalDistribution(ArrayList<NormalDistribution> normalDistribution) {
            NormalDistribution = normalDistribution;
        }

        public ArrayList<NormalDistribution> getStandardDistribution() {
            return StandardDistribution;
        }

        public void setStandardDistribution(ArrayList<NormalDistribution> standardDistribution) {
            StandardDistribution = standardDistribution;
        }

        @Override
        public String toString() {
            return "ScoreAnalysis{" +
                    "TotalScore=" + TotalScore +
                    ", MaxScore=" + MaxScore +
                    ", MinScore=" + MinScore +
                    ", MidScore=" + MidScore +
                    ", AvgScore=" + AvgScore +
                    ", StdDeviation=" + StdDeviation +
                    ", Variance=" + Variance +
                    ", SplitHalfReliability='" + SplitHalfReliability + '\'' +
                    ", HomeWorkRelation='" + HomeWorkRelation + '\'' +
                    ", ClassPeformenceRelation='" + ClassPeformenceRelation + '\'' +
                    ", GradeDistribution=" + GradeDistribution +
                    ", NormalDistribution=" + NormalDistribution +
                    ", StandardDistribution=" + StandardDistribution +
                    '}';
        }
    }

    /**
     * One band of the grade distribution. No code here computes Rate from Num or compares TopD
     * with BotD, and every value is stored as the caller gives it.
     */
    public static class GradeDistribution {
        /**
         * A float holds every integer exactly only up to 16777216, so a count above that can come
         * back rounded, unlike the double fields beside it.
         */
        private float Num;
        private double Rate;
        private double TopD;
        private double BotD;
        private int Grade;

        public float getNum() {
            return Num;
        }

        public void setNum(float num) {
            Num = num;
        }

        public double getRate() {
            return Rate;
        }

        public void setRate(double rate) {
            Rate = rate;
        }

        public double getTopD() {
            return TopD;
        }

        public void setTopD(double topD) {
            TopD = topD;
        }

        public double getBotD() {
            return BotD;
        }

        public void setBotD(double botD) {
            BotD = botD;
        }

        public int getGrade() {
            return Grade;
        }

        public void setGrade(int grade) {
            Grade = grade;
        }

        @Override
        public String toString() {
            return "GradeDistribution{" +
                    "Num=" + Num +
                    ", Rate=" + Rate +
                    ", TopD=" + TopD +
                    ", BotD=" + BotD +
                    ", Grade=" + Grade +
                    '}';
        }
    }
}
