/*
 * Kinds of transaction. An MposTransaction starts as DEBIT unless a constructor or setter gives
 * another type.
 */
package com.ixleria.mpos.domain.payment;

public enum MposTransactionType {
	DEBIT, CREDIT, CANCEL;
}
