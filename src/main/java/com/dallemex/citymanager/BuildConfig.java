package com.dallemex.citymanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dallemex.citymanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wujiangStand";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.3.0";
  // Field from product flavor: wujiang
  public static final String FLAVOR_feature = "wujiang";
  // Field from product flavor: stand
  public static final String FLAVOR_channel = "stand";
}
