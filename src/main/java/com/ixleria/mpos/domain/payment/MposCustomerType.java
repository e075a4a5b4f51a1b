/*
 * Enumerates the two customer kinds, PRIVATE and COMPANY.
 */
package com.ixleria.mpos.domain.payment;

public enum MposCustomerType {
	PRIVATE, COMPANY;
}
