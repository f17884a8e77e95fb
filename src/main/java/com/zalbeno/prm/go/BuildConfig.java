package com.zalbeno.prm.go;

@SuppressWarnings("all")
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zalbeno.prm.go";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "3.0.6.3";

  public static final boolean IS_DEBUG = false;

  public static final boolean REPORT_CRASHES = true;

  public static final boolean REPORT_ANALYTICS = true;

  public static final boolean SHOW_REVOKE_TOKEN = false;

  public static final boolean SHOW_SET_NULL = false;

  public static final String URL_VAR = "HC4M";

  public static final String CONSUMER_KEY = "test";

}
