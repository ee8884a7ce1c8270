/*
 * Callback for error replies, split by exact message text into two login failures and a catch-all
 * for other messages.
 */
package com.zenreren.ai.test.examination.call;

/**
 * 登录异常
 */
public interface ILoginException {

    /**
     * Compared with equals against the reply Msg, so the wording must match exactly.
     */
    String LOGIN_EXIT = "该账号已经在其他机器登录";
    String ACCOUNT_LOSS = "该账号太长时间未活动，已经失效";

    // 该账号已经在其他机器登录
    void onLoginExit();

    // 该账号太长时间未活动，已经失效
    void onAccountLoss();

    // 其它情况
    void onOtherSituation(String errorMsg);
}
