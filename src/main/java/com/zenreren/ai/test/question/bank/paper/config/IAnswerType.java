package com.zenreren.ai.test.question.bank.paper.config;

/**
 * 描述：答案类型 1：单选 2：多选 4：填空 16:解答 32:判断
 */
public interface IAnswerType {

    /**
     * Answer type codes are strings; values 1, 2, 4, 16 and 32 are powers of two.
     */
    String TYPE_32 = "32";// 判断

    String TYPE_16 = "16";// 解答

    String TYPE_4 = "4";// 填空

    String TYPE_1 = "1";// 单选

    String TYPE_2 = "2";// 多选
}
