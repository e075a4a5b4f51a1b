/*
 * Holds what a successful or failed login returns: the status and extended codes through
 * SylavexResponse, plus tokens, currencies, access rights, properties and terminal details. All
 * values arrive through the one constructor and are only read afterwards.
 */
package com.sylavex.common.client.model;

import java.util.List;
import java.util.Map;

public class LoginResponse extends SylavexResponse {

	private final int accessLevel;

	private int localTransactionsCount;

	private final String token;

	private final String permanentToken;

	private final String merchantLabel;

	private final List<Currency> currencyList;

	private final Map<String, String> propertyMap;

	private final String terminalSerialNumber;

	public LoginResponse(final String globalResult, final List<Integer> extendedResultCodes,
			final String token, final String permanentToken, final List<Currency> currencyList, final int accessLevel,
					final Map<String, String> propertyMap, final String merchantLabel, final int localTransactionsCount,
							final String terminalSerialNumber) {
		super(globalResult, extendedResultCodes);
		this.token = token;
		this.permanentToken = permanentToken;
		// The lists and the map are stored as passed, not copied, so later changes made by the
		// caller show through the getters.
		this.currencyList = currencyList;
		this.accessLevel = accessLevel;
		this.propertyMap = propertyMap;
		this.merchantLabel = merchantLabel;
		this.localTransactionsCount = localTransactionsCount;
		this.terminalSerialNumber = terminalSerialNumber;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public List<Currency> getCurrencyList() {
		return currencyList;
	}

	public int getLocalTransactionsCount() {
		return localTransactionsCount;
	}

	public String getMerchantLabel() {
		return merchantLabel;
	}

	public String getPermanentToken() {
		return permanentToken;
	}

	public Map<String, String> getPropertyMap() {
		return propertyMap;
	}

	public String getTerminalSerialNumber() {
		return terminalSerialNumber;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder("LoginResponse:\n");
		// The parent's text comes first, so the status and codes print before the login fields.
		sb.append(super.toString());
		if (token != null) {
			sb.append("token:").append(token).append('\n');
		}
		// A count of zero is printed; only a negative value, such as -1, is left out.
		if (localTransactionsCount >= 0) {
			sb.append("localTransactionsCount:").append(localTransactionsCount).append('\n');
		}

		// Each currency prints as alpha/fraction/numeric followed by a bar, so two entries give
		// "EUR/2/978|USD/2/840|". A null or empty list prints nothing.
		if (currencyList != null && !currencyList.isEmpty()) {
			sb.append("currencyList:");
			for (final Currency cur : currencyList) {
				sb.append(cur).append('|');
			}
			sb.append('\n');
		}

		return sb.toString();
	}
}
