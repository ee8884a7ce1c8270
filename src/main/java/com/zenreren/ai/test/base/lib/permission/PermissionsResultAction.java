package com.zenreren.ai.test.base.lib.permission;

import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Result of one permission request made through PermissionsManager: onGranted once every
 * requested permission is granted, or onDenied with the first permission that was refused.
 */
public abstract class PermissionsResultAction {
    private final Set<String> mPermissions = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    void registerPermissions(String[] permissions) {
        Collections.addAll(mPermissions, permissions);
    }

    /**
     * Called for each permission of a result; returns true once this action has fired and can be
     * dropped.
     */
    final synchronized boolean onResult(String permission, int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            mPermissions.remove(permission);
            if (mPermissions.isEmpty()) {
                onGranted();
                return true;
            }
        } else if (mPermissions.contains(permission)) {
            onDenied(permission);
            return true;
        }
        return false;
    }
}
