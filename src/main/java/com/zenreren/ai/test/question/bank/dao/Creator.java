/*
 * Abstract base that holds the shared ParameterConfig and null-or-empty checks for arrays, lists
 * and strings.
 */
package com.zenreren.ai.test.question.bank.dao;

import com.zenreren.ai.test.question.bank.api.ParameterConfig;

import java.util.List;

/**
 * Description: 加工逻辑
 */
public abstract class Creator {

    protected ParameterConfig mConfig;

    public Creator(ParameterConfig config) {
        this.mConfig = config;
    }

    protected boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    protected boolean isEmpty(List<?> array) {
        return array == null || array.isEmpty();
    }

    /**
     * Strings are trimmed before the length check, so one made only of whitespace counts as empty.
     */
    protected boolean isEmpty(String std) {
        return std == null || std.trim().length() == 0;
    }


}
