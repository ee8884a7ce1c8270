/*
 * Declares the single lookup that supplies a question and its answers by item position.
 */
package com.zenreren.ai.test.score.mark.api;

import com.zenreren.ai.test.score.mark.bean.QuestionAnswerMark;

/**
 * 评阅数据提供者：按小题位置给出题目及学生作答
 */
public interface IPostMark {
    QuestionAnswerMark getItemQuestionMark(int itemNum);
}
