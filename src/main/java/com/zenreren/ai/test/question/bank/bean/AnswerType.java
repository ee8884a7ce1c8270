/*
 * Integer codes for answer categories, numbered 1 to 6, so an int field left at its default of 0
 * matches none of them.
 */
package com.zenreren.ai.test.question.bank.bean;

public interface AnswerType {
    // 作答题型，作答题类别
    int ANSWER_TYPE_SingleChoice = 1;       // 单选题和判断题
    int ANSWER_TYPE_FillBlank = 2;          // 填空题
    int ANSWER_TYPE_Match = 3;              // 连线题
    int ANSWER_TYPE_SimpleAnswer = 4;       // 简答题
    int ANSWER_TYPE_ChaptersTranslate = 5;  // 句型转换和选择参加题
    int ANSWER_TYPE_Write = 6;              // 书写题
}
