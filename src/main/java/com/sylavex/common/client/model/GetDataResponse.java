/*
 * Carries the result of a data query: the status and extended codes held by SylavexResponse, plus
 * transaction and reconciliation lists that stay null until their setters are called.
 */
package com.sylavex.common.client.model;

import java.util.List;

public class GetDataResponse extends SylavexResponse {

	private List<Reconciliation> reconciliationList;

	private List<Transaction> transactionList;

	/**
	 * The status string and the codes are passed straight to SylavexResponse without checks.
	 */
	public GetDataResponse(final String globalResult, final List<Integer> extendedResultCodes) {
		super(globalResult, extendedResultCodes);
	}

	/**
	 * Returns the stored list itself, not a copy, so the caller's edits change this response.
	 */
	public List<Reconciliation> getReconciliationList() {
		return reconciliationList;
	}

	public List<Transaction> getTransactionList() {
		return transactionList;
	}

	public void setReconciliationList(final List<Reconciliation> reconciliationList) {
		this.reconciliationList = reconciliationList;
	}

	public void setTransactionList(final List<Transaction> transactionList) {
		this.transactionList = transactionList;
	}
}
