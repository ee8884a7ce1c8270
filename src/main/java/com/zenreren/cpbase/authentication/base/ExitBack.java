/*
 * Declares the callback that runs when the user gives up signing in.
 */
package com.zenreren.cpbase.authentication.base;

/**
 * 放弃登录（退出）回调
 */
public interface ExitBack {
    void exit();
}
