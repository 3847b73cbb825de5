package com.q1.sdk.entity;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for the Q1 platform SDK: what it knows of the app and the device. The app id is the
 * package name, the device id Android's ANDROID_ID; the product id stays 0, as no platform
 * registers this app here.
 */
public class Q1Configuration {
    private final String uuid = UUID.randomUUID().toString();
    private String radid;
    private String rsid;
    private String imei;
    private String imeiMd5;
    private String appId;

    /** Reads the app and device values from the context the SDK runs in. */
    public void readDevice(Context context) {
        appId = context.getPackageName();
        imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        imeiMd5 = imei == null ? null : md5(imei);
    }

    public void setRadidAndRsid(String radid, String rsid) {
        this.radid = radid;
        this.rsid = rsid;
    }

    public int getPid() {
        return 0;
    }

    public String getRadid() {
        return radid;
    }

    public String getRsid() {
        return rsid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getImei() {
        return imei;
    }

    public String getImeiMd5() {
        return imeiMd5;
    }

    public String getAppId() {
        return appId;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
