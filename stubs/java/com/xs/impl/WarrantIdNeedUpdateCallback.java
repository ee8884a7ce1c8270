/*
 * Stand-in for the SingSound speech SDK's com.xs.impl.WarrantIdNeedUpdateCallback (the SDK can't
 * be had here): called when the engine has no valid warrant id and a new one must be fetched.
 */
package com.xs.impl;

public interface WarrantIdNeedUpdateCallback {
    void onWarrantIdNeedUpdate();
}
