/*
 * Loads the c3driver-jni native library when the class initializes and hands out one lazily
 * created instance whose start and stop calls run natively.
 */
package com.alnolix.c3driver;

import com.alnolix.fr.jc3api.JC3ApiConstants;

public final class C3net implements JC3ApiConstants {

	static {
		System.loadLibrary("c3driver-jni");
	}

	private static C3net instance_ = null;
	
	public static C3net getInstance() {
		if(instance_==null) {
			instance_ = new C3net();
		}
		return instance_;
	}
	
	private C3net() {
	}

    public native int start(final String info_);

    public native void stop();
}
