package com.garvinor.longnan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garvinor.longnan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tanyu";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.0.3";
}
