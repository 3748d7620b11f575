package com.ut.eld;

public final class BuildConfig {
    public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ut.eld";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gpstab";
  public static final int VERSION_CODE = 210040334;
  public static final String VERSION_NAME = "4.5.5";
  public static final boolean CRASHLYTICS_ENABLED = true;
  public static final String HEADER_FLAG = "GpsTabELD";
  public static final String VERSION_KEY = "utech_eld";
}
