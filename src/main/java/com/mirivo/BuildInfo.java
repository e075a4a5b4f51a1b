/*
 * Compile-time constants identifying this library build: name, version string, build number and
 * build timestamp.
 */
package com.mirivo;

public class BuildInfo {

    public static final String NAME = "lib";
    public static final String VERSION = "4.3.35";
    public static final Integer BUILD_NUMBER = 2907;
    public static final String BUILD_DATE = "20200929130430";
}
