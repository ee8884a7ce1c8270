/*
 * Callback that reports a position update through one int, maxFactor.
 */
package com.zenreren.ai.test.question.bank.ui.fragment.base;

/**
 * 题号更新回调
 */
public interface OnPositionListener {
    void onPosition(int maxFactor);
}
