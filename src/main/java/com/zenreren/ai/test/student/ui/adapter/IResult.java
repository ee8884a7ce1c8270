/*
 * Declares a single accessor that returns an int data type for implementers.
 */
package com.zenreren.ai.test.student.ui.adapter;

public interface IResult {
    int getDataType();
}
