package com.q1.sdk.callback;

/** Stand-in for the Q1 platform SDK: told whether Android granted the permissions asked for. */
public interface PermissionCallback {
    void onPermissionResult(boolean granted);
}
