package com.telnenia.sg.clicksMobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telnenia.sg.clicksMobile";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.3.0";
  public static final int VERSION_CODE = 87;
}
