package com.sylavex.common.client.model;

/**
 * Known view names to request views
 *
 */
public enum ViewName {
	/**
	 * <br/>A view listing all the transactions done on current terminal<br/><br/>Available time periods are :<br/>
	 * <ul>
	 * <li>TimePeriod#HOUR</li>
	 * <li>TimePeriod#DAY</li>
	 * </ul>
	 */
	Transaction_View,

	/**
	 * <br/>A view listing all the consolidated (debit, void, refund) reconciliations done on current terminal<br/><br/>
	 * Available time periods are :<br/>
	 * <ul>
	 * <li>TimePeriod#DAY</li>
	 * <li>TimePeriod#MONTH</li>
	 * </ul>
	 */
	Reconciliation_View;

	/**
	 * valueOf needs the exact name, for example "Transaction_View", and throws for unknown or null
	 * names.
	 */
	private static ViewName fromName(String name) {
		return ViewName.valueOf(ViewName.class, name);
	}

	/**
	 *
	 * @return All the enum values with a cloned array
	 */
	public static ViewName[] copyValues() {
		return values().clone();
	}
}
