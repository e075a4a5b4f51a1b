/*
 * Names the overall outcome of a request and converts the status text found in a response into a
 * constant.
 */
package com.sylavex.common.client.model;

public enum GlobalStatus {

	SUCCESS("Success"), REFUSED("Refused"), ERROR("Error"), INTERMEDIATE("Intermediate");

	private String value;

	private GlobalStatus(final String val) {
		this.value = val;
	}

	private static GlobalStatus fromName(final String name) {
		return Enum.valueOf(GlobalStatus.class, name);
	}

	private String getValue() {
		return value;
	}

	/**
	 * Matches exactly and case-sensitively against each display value, so "success", an unknown
	 * word or null all yield null.
	 */
	public static GlobalStatus fromString(final String text) {
		if (text != null) {
			for (final GlobalStatus b : GlobalStatus.values()) {
				if (b.value.equals(text)) {
					return b;
				}
			}
		}
		return null;
	}
}
