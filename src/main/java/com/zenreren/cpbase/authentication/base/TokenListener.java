package com.zenreren.cpbase.authentication.base;

/**
 * Token失效监听，可能在子线程中回调
 */
public interface TokenListener {
    /**
     * @param errCode 0 token已失效（账号在其他设备登录），1 无法重新登录，需退出登录
     */
    void tokenInvalid(int errCode);
}
