package com.telbelia.helpers.services.internal;

/**
 * Constants used in service interactions.
 */
public class ConnectionConstants {

    /**
     * to pass the requesting package name
     */
    public static final String EXTRA_PACKAGE_NAME = "ConnectPackageName";

    /**
     * to pass the SDK version
     */
    public static final String EXTRA_SDK_VERSION = "ConnectSdkVersion";
}
