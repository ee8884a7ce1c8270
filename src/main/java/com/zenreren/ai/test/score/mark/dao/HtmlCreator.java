/*
 * Wraps a ready HTML fragment using the base creator. startCreate(String) stores the fragment
 * before the inherited startCreate() runs, so createContent can return it.
 */
package com.zenreren.ai.test.score.mark.dao;

import com.zenreren.ai.test.question.bank.dao.BaseHtmlCreator;

public class HtmlCreator extends BaseHtmlCreator {
    private String mContent;

    public HtmlCreator() {
        super(null);
    }

    public String startCreate(String content) {
        mContent = content;
        return startCreate();
    }

    @Override
    protected String createContent() {
        return mContent;
    }
}
