/*
 * Reports the library's package name, version and build stamp as fixed strings, and getVersions
 * joins all three into one quoted line.
 */
package com.alnolix.fr.jc3api;

public class JC3ApiVersion {
	
	public static String getVersions() {
		String ret;
		ret   = "PACKAGE `" + getPackage();
		ret += "', VERSION `" + getVersion();
		ret += "', BUILT ON `" + getBuiltOn() + "'";
		return ret;
	}
	
	public static String getPackage() {
		return "jc3api";
	}

	public static String getVersion() {
		return "3.14.0-1";
	}

	public static String getBuiltOn() {
		return "28/08/2020 at 13h44m56s";
	}
}
