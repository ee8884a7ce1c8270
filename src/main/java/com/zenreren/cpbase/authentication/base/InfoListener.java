/*
 * Declares the callback that signals refreshed user information.
 */
package com.zenreren.cpbase.authentication.base;

/**
 * 用户信息刷新监听，可能在子线程中回调
 */
public interface InfoListener {
    void infoRefresh();
}
