package com.zenreren.ai.test.xs.oral.evaluate.bean;

/**
 * describe：评测相关参数
 */
public class Evaluate {

    /**
     * 评测类型
     * {@link CoreType#CN_SENT_REC} 中文评测
     * <p>
     * {@link CoreType#EN_SENT_REC} 英文评测
     */
    private String coreType;

    /**
     * symbol 参数
     * 当coreType为cn.longsent.rec或en.longsent.rec时可用
     */
    private int symbol;

    /**
     * Expected to be one of the CoreType constants; any other value is sent to the engine as it
     * is, and no result is reported for it.
     */
    public String getCoreType() {
        return coreType;
    }

    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }

    /**
     * Used only for the sentence-recognition core types; defaults to 0 when it was never set.
     */
    public int getSymbol() {
        return symbol;
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }
}
