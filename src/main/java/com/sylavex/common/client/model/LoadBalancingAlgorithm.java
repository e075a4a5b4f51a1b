/*
 * Enumerates the load-balancing choices that requests pair with their URL lists, each tied to a
 * numeric code from 1 to 3.
 */
package com.sylavex.common.client.model;

public enum LoadBalancingAlgorithm {

	FIRST_ALIVE(1), LAST_ALIVE(2), ROUND_ROBIN(3);

	public int code;

	private LoadBalancingAlgorithm(final int code) {
		this.code = code;
	}
	private static LoadBalancingAlgorithm fromName(final String name) {
		return Enum.valueOf(LoadBalancingAlgorithm.class, name);
	}

	/**
	 * The clone lets a caller change the returned array without touching any other array of the
	 * constants.
	 */
	private static LoadBalancingAlgorithm[] copyValues() {
		return values().clone();
	}

	public final int getCode() {
		return code;
	}


}
