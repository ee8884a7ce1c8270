/*
 * Holds values fixed at construction with no setters, so a list sorted by getSortLetters keeps its
 * order.
 */
package com.zenreren.cpbase.authentication.bean;

/**
 * 学校：名称与用于分组排序的首字母
 */
public class SchoolBean {

    private String SchoolName;
    private String SortLetters;

    public SchoolBean(String schoolName, String sortLetters) {
        SchoolName = schoolName;
        SortLetters = sortLetters;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public String getSortLetters() {
        return SortLetters;
    }
}
