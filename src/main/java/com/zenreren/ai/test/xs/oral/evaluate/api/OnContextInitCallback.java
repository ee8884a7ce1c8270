package com.zenreren.ai.test.xs.oral.evaluate.api;

/**
 * describe：初始化结果回调
 */
public interface OnContextInitCallback {

    /**
     * 初始化完成时调用
     */
    void onContextInit();
}
