/*
 * Holds values fixed at construction; there is no setter, so changing the selection means making a
 * new bean.
 */
package com.zenreren.cpbase.authentication.bean;

/**
 * 学科及其选中状态
 */
public class SubjectBean {

    private String SubjectName;
    private boolean mIsSelect;

    public SubjectBean(String subjectName, boolean isSelect) {
        SubjectName = subjectName;
        mIsSelect = isSelect;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public boolean isSelect() {
        return mIsSelect;
    }
}
