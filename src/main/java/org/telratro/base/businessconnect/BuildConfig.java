package org.telratro.base.businessconnect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.telratro.stg.businessconnect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "STG";
  public static final int VERSION_CODE = 2000;
  public static final String VERSION_NAME = "2.0";
}
