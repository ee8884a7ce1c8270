package com.zenreren.ai.test.question.bank.paper.config;

/**
 * 描述：学科ID A：语文 B：数学 C：英语 D：政治 E：历史 F：地理 G：生物 H：化学 I：物理
 */
public interface ISubectCode {

    /**
     * Subject IDs are single uppercase letters from A to I, compared as strings.
     */
    String CODE_I = "I";// 物理

    String CODE_H = "H";// 化学

    String CODE_G = "G";// 生物

    String CODE_F = "F";// 地理

    String CODE_E = "E";// 历史

    String CODE_D = "D";// 政治

    String CODE_C = "C";// 英语

    String CODE_B = "B";// 数学

    String CODE_A = "A";// 语文
}
