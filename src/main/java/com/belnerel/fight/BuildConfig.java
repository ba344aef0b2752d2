package com.belnerel.fight;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belnerel.fight";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "0.2.0";

  public static final String[] RUNTIME_PERMISSIONS = {
                "android.permission.POST_NOTIFICATIONS"
  };
}
