/*
 * The three outcomes a transaction can end with, held by MposTransaction and EndPayment.
 */
package com.ixleria.mpos.domain.payment;

public enum MposTransactionStatus {
	APPROVED, ABORTED, DECLINED;
}
