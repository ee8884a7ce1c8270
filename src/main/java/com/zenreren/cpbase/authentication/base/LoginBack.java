/*
 * Declares the callback that runs once a sign-in has succeeded.
 */
package com.zenreren.cpbase.authentication.base;

/**
 * 登录成功回调
 */
public interface LoginBack {
    void loginSuccess();
}
