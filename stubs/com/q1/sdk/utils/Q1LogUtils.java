package com.q1.sdk.utils;

import android.util.Log;

/** Stand-in for the Q1 platform SDK's logger: writes to android.util.Log. */
public final class Q1LogUtils {
    private Q1LogUtils() {
    }

    public static void d(String message) {
        Log.d("Q1LogUtils", message);
    }
}
