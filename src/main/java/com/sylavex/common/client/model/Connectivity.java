/*
 * Lists the three link modes a terminal connection can use: BT, USB and IP.
 */
package com.sylavex.common.client.model;

public enum Connectivity {

	BT, USB, IP;
	private static Connectivity fromName(final String name) {
		return Enum.valueOf(Connectivity.class, name);
	}
	private static Connectivity[] copyValues() {
		return values().clone();
	}
}
