package com.renvatec.beaudiencesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.renvatec.beaudiencesdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "withoutBeacons";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.2.1";
  // Fields from build type: debug
  public static final String SDK_VERSION = "10201";
  // Fields from product flavor: withoutBeacons
  public static final Boolean BEACON_ENABLED = false;
  public static final Integer SDK_VERSION_INT = 10201;
}
