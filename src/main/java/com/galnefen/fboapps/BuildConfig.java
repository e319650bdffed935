package com.galnefen.fboapps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galnefen.smallBusinessStartup";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sbs";
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "4.4.5";
}
