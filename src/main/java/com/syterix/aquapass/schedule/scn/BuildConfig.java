package com.syterix.aquapass.schedule.scn;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.syterix.aquapass.schedule.scn";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.0.3.h1";
  public static final String MY_VERSION_NAME = "1.0.0.3.h1";
}
