package com.mellero.bse.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mellero.bse.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.7";
  public static final int VERSION_CODE = 53;
}
