package com.bravaTor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tt.sszg";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tt_shuishizhugong";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
