/*
 * Declares one getDataType method returning an item's numeric data type.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

public interface IPaper {

    /*
     * 数据类型
     */
    int getDataType();

}
