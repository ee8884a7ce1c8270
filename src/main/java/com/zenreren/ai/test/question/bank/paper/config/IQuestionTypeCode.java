package com.zenreren.ai.test.question.bank.paper.config;

/**
 * 描述：大题编码 I：音文对应 J：音形生义 a：语音朗读
 * b：音素朗读（音文对应）或 看图说话
 */
public interface IQuestionTypeCode {

    /**
     * Codes are case-sensitive single letters: CODE_I and CODE_i, or CODE_L and CODE_l, are
     * different types. Several labels repeat (CODE_g and CODE_m are both stroke order; CODE_L and
     * CODE_j are both fill-in), so a label does not identify one code.
     */
    String CODE_L = "L";// 填空

    String CODE_J = "J";// 音形生义

    String CODE_I = "I";// 音文对应

    String CODE_X = "X";// 听音填空

    String CODE_N = "N";// 听音判断

    String CODE_a = "a";// 语音朗读

    String CODE_b = "b";// 音素朗读（音文对应）或看图说话

    String CODE_d = "d";

    String CODE_g = "g";// 笔顺

    String CODE_Q = "Q";// 大字注音

    String CODE_P = "P";// 音形义选择（填空中分割出来的）

    String CODE_e = "e";// 小字注音

    String CODE_A = "A";// 看图识英语

    String CODE_z = "z";// 英文看图对话

    String CODE_B = "B";// 见文识音标

    String CODE_C = "C";// 听音写单词

    String CODE_D = "D";// 听音标写单词

    String CODE_E = "E";// 听单词辨音

    String CODE_F = "F";// 听单词，辨识字母

    String CODE_G = "G";// 听单词，判断词性

    String CODE_M = "M";// 听音写字母

    String CODE_V = "V";// 看短文回答问题（教材上的）

    String CODE_W = "W";// 综合题

    String CODE_f = "f";// 音节拼读（音素拼读）

    String CODE_S = "S";// 音文对应 音节拼读

    String CODE_U = "U";// 选择题

    String CODE_i = "i";// 小字注音 音节注音

    String CODE_j = "j";// 填空

    String CODE_k = "k";// 听音填空 填空

    String CODE_l = "l";// 语音朗读 朗读

    String CODE_m = "m";// 笔顺

    String CODE_n = "n";// 问答题

    String CODE_x = "x";// 听音补画
}
