/*
 * Carries one string, the caller's SDK version, as the body of a version request; the default
 * constructor leaves it null.
 */
package com.ixleria.mpos.domain.version;

import com.ixleria.mpos.domain.Message;

/**
 * Asks the server which SDK version it expects.
 */
public class GetVersion extends Message {

	private String sdkVersion;

	public GetVersion() {
	}

	public GetVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
}
