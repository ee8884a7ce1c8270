/*
 * Gives the marking controller a public name; it adds nothing and passes the activity and config
 * straight to MarkDelegate.
 */
package com.zenreren.ai.test.score.mark.api;

import androidx.fragment.app.FragmentActivity;

import com.zenreren.ai.test.score.mark.dao.MarkDelegate;

/**
 * 评阅入口：the marking controller that screens use; MarkDelegate does the work.
 */
public class MarkContext extends MarkDelegate {

    public MarkContext(FragmentActivity activity, Config config) {
        super(activity, config);
    }
}
