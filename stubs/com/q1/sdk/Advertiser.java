package com.q1.sdk;

import android.app.Application;
import android.util.Log;

/** Stand-in for the Q1 platform SDK's Advertiser (ad attribution): logs each report it gets. */
public final class Advertiser {
    private static final String TAG = "Advertiser";
    private static final Advertiser INSTANCE = new Advertiser();

    private Advertiser() {
    }

    public static Advertiser getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
    }

    public void setUserUniqueId(String userId) {
        Log.i(TAG, "setUserUniqueId " + userId);
    }

    public void purchase(double amount) {
        Log.i(TAG, "purchase " + amount);
    }

    public void login(boolean success) {
        Log.i(TAG, "login " + success);
    }

    public void register(boolean success) {
        Log.i(TAG, "register " + success);
    }
}
