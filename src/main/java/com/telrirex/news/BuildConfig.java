package com.telrirex.news;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.weltavia.hindinews";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hindi";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "3.0";
  // Fields from build type: release
  public static final boolean USE_CRASHLYTICS = true;
}
