package com.brateno;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.brateno";
  public static final String BUILD_TYPE = "release";
  public static final int BUILD_ID = 153;
  public static final String SDK_VERSION_NAME = "v1.17.0";
  public static final int SDK_VERSION_CODE = 153;
}
