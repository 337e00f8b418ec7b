package com.galmevo.airplug.sub;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galmevo.oem.woxter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "woxterFlavor";
  public static final int VERSION_CODE = 54925;
  public static final String VERSION_NAME = "4.0";
}
