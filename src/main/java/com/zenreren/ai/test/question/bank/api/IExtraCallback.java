/*
 * Lets the host turn a stored standard answer into usable text, given its answer mode.
 */
package com.zenreren.ai.test.question.bank.api;

public interface IExtraCallback {

    String decryptStandardAnswer(String answer, String answerMode);
}
