package com.zenreren.ai.test.xs.oral.evaluate.bean;

/**
 * describe：评测类型
 */
public interface CoreType {

    /**
     * 中文评测类型
     */
    String CN_SENT_REC = "cn.longsent.rec";

    /**
     * 英文评测类型
     */
    String EN_SENT_REC = "en.longsent.rec";

}
