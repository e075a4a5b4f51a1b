/*
 * Lists the two client kinds a connected terminal can report, MPOS and ALLPOS.
 */
package com.sylavex.common.client.model;

public enum ClientType {

	MPOS, ALLPOS;
	private static ClientType fromName(final String name) {
		return Enum.valueOf(ClientType.class, name);
	}
	private static ClientType[] copyValues() {
		return values().clone();
	}
}
