package com.zenreren.ai.test.question.bank.paper.config;

/**
 * 描述：题型编码 1：语音朗读 2：语音问答（看图说话） 3：单选题 4：多选题 13：音频听选择 14：音频听判断 15：音频听填空 16：音频听文稿
 * 17：注音改错 18：听音补画 20：五线谱识谱 21：汉语拼音 22：看拼音写汉字 23：大字注音
 */
public interface IGenreCode {

    /**
     * Genre codes are numeric strings compared as text, so "3" and "03" differ. CODE_19 has no
     * label here, and codes 24 onward are not listed in the interface description.
     */
    String CODE_21 = "21";// 汉语拼音

    String CODE_20 = "20";// 五线谱识谱

    String CODE_19 = "19";

    String CODE_18 = "18";// 听音补画

    String CODE_17 = "17";// 注音改错

    String CODE_16 = "16";// 音频听文稿

    String CODE_15 = "15";// 音频听填空

    String CODE_14 = "14";// 音频听判断

    String CODE_13 = "13";// 音频听选择

    String CODE_4 = "4";// 多选题

    String CODE_3 = "3";// 单选题

    String CODE_2 = "2";// 语音问答（看图说话）

    String CODE_1 = "1";// 语音朗读

    String CODE_22 = "22";// 看拼音写汉字

    String CODE_23 = "23";// 大字注音

    String CODE_24 = "24";// 音形义选择

    String CODE_25 = "25";// 判断

    String CODE_26 = "26";// 填空

    /**
     * Marked for use only in the baby platform; other genres are not restricted this way.
     */
    String CODE_27 = "27";// 写汉字

    String CODE_28 = "28";// 比喻（根据填空内容分割）

    String CODE_29 = "29";// 排序选择

    String CODE_30 = "30";// 排序

    String CODE_31 = "31";// 排句成段

    String CODE_32 = "32";// 写拼音

    String CODE_33 = "33";// 抄写词语

    String CODE_34 = "34";// 看图写话

    String CODE_35 = "35";// 默写诗词

    String CODE_36 = "36";// 写英文

    String CODE_37 = "37";// 写汉字（根据一个汉字分割）

    String CODE_38 = "38";// 听短文判断对错

    String CODE_39 = "39";// 听音写词语

    String CODE_40 = "40";// 默写英文

    String CODE_41 = "41";// 英文看图说话（看图说句子）

    String CODE_42 = "42";// 看图写句子

    String CODE_43 = "43";// 写作（看图写话）

    String CODE_44 = "44";// 听短文回答问题

    String CODE_45 = "45";// 非选择题

    String CODE_46 = "46";// 听录音或识谱作答

    String CODE_47 = "47";// 连词成句

    String CODE_48 = "48";// 修改下列病句

    String CODE_49 = "49";// 汉字部件

    String CODE_50 = "50";// 替换

    String CODE_51 = "51";// 缩写

    String CODE_52 = "52";// 扩写

    String CODE_53 = "53";// 补写下列句子

    String CODE_54 = "54";// 缩句

    String CODE_55 = "55";// 音文对应

    String CODE_56 = "56";// 音形生义

    String CODE_57 = "57";// 音节拼读

    String CODE_58 = "58";// 中英文转换

    String CODE_59 = "59";// 双音提取

    String CODE_60 = "60";// 笔顺

    String CODE_61 = "61";// 描红

    String CODE_62 = "62";// 找中心句

    String CODE_63 = "63";// 看图涂色

    String CODE_64 = "64";// baby平台题型，只在baby中使用
}
