/*
 * Display-mode constants: 0 for answering and 1 for scoring, matching the mode field of
 * ParameterConfig.
 */
package com.zenreren.ai.test.question.bank.api;

public interface IMode {

    int MODE_Answer = 0;

    int MODE_Score = 1;
}
