package com.garvatec.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.garvatec.core";
  public static final String LIBRARY_PACKAGE_NAME = "com.garvatec.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "garvatecCore";
  public static final int VERSION_CODE = 122;
  public static final String VERSION_NAME = "1.6.5";
  // Fields from build type: release
  public static final String PREF_AS = "PREF_AS";
  public static final boolean LOG_REST_RESULT = false;
}
