package com.q1.sdk.entity;

/** Stand-in for the Q1 platform SDK: which kind of SDK the app runs on. */
public enum SdkTypeEnum {
    Glacier,
    Channel
}
