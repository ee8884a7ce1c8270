/*
 * Notified of the current position as three indexes, and when the last page is reached.
 */
package com.zenreren.ai.test.question.bank.api;

public interface OnQuestionChangeListener {

    void onQuestionIndexChanged(int index, int smallIndex, int pointIndex);

    void onSlideToLastPage();
}
