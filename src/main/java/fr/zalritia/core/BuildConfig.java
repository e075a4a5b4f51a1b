package fr.zalritia.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "fr.zalritia.core";
  public static final String BUILD_TYPE = "releaseStore";
  public static final String auth_serveur_gl = "USERNAME:PASSWORD";
  public static final boolean EmulatorPrinterConfig = false;
}
