/*
 * Runtime switch, ANDROID by default; Dump and PreferencesHandler branch on it.
 */
package com.zenrovia.mpos.sdk.util;

public class JVM
{
    public static enum Type
    {
        ANDROID,
        JAVA
    }

    public static Type OS = Type.ANDROID;
}
