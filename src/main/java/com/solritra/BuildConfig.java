package com.solritra;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solritra";
  public static final String BUILD_TYPE = "release";
  public static final String CAST_APP_ID = "YOUR_CAST_APP_ID";
  public static final String ENV = "https://www.app.example";
  public static final String FLAVOR = "store";
  public static final String LOGGER = "https://logger.app.example";
  public static final int VERSION_CODE = 2012291505;
  public static final String VERSION_NAME = "1.15.35.2012291505";
}
