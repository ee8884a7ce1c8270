/*
 * Declares one getDataType method returning an item's numeric data type.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

public interface ITesting {

    /*
     * 数据类型
     */
    int getDataType();

}
