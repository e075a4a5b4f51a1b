/*
 * Response message whose only state is an array of MposTransaction records. Only the implicit
 * default constructor exists, so the array is null until setTransactions is called.
 */
package com.ixleria.mpos.domain.history;

import com.ixleria.mpos.domain.payment.MposTransaction;
import com.ixleria.mpos.domain.response.ResponseMessage;

public class ListPendingTransactionsResponse extends ResponseMessage {

	private MposTransaction[] transactions;

	public MposTransaction[] getTransactions() {
		return transactions;
	}

	public void setTransactions(MposTransaction[] transactions) {
		this.transactions = transactions;
	}

}
