package com.mitanix.map;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.mitanix.map";
  public static final String BUILD_TYPE = "debug";
}
