package fr.zalritia.commons;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "fr.zalritia.commons";
  public static final String BUILD_TYPE = "releaseStore";
}
