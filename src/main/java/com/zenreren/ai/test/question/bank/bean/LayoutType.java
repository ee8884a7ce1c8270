/*
 * Integer layout codes; CommonHtmlCreator implements this interface and compares LAYOUT_TYPE_MATCH
 * with the major question's layout type.
 */
package com.zenreren.ai.test.question.bank.bean;

public interface LayoutType {
    // 布局题型，布局题类别
    int LAYOUT_TYPE_COMMON = 1;             // 通用
    int LAYOUT_TYPE_MATCH = 2;              // 连线
    int LAYOUT_TYPE_ChaptersTranslate = 3;  // 句型转换和选择参加
    int LAYOUT_TYPE_Write = 4;              // 书写题
}
