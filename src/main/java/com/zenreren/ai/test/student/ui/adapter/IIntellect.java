/*
 * Declares two int accessors that rows implement: a data type and header id.
 */
package com.zenreren.ai.test.student.ui.adapter;

public interface IIntellect {
    int getDataType();

    int getHeaderId();
}
