package com.sylavex.common.client.model;

/**
 * Time period to request views
 *
 */
public enum TimePeriod {
	/**
	 * <br/>This time period is available for ViewName#Transaction_View
	 */
	HOUR,

	/**
	 * <br/>This time period is available for:<br/>
	 * <ul>
	 * <li>ViewName#Transaction_View</li>
	 * <li>ViewName#Reconciliation_View</li>
	 * </ul>
	 */
	DAY,

	/**
	 * <br/>This time period is available for ViewName#Reconciliation_View
	 */
	MONTH;

	/**
	 * valueOf throws for an unknown or null name; the match is case-sensitive.
	 */
	private static TimePeriod fromName(String name) {
		return TimePeriod.valueOf(TimePeriod.class, name);
	}

	/**
	 *
	 * @return All the enum values with a cloned array
	 */
	public static TimePeriod[] copyValues() {
		return values().clone();
	}
}
