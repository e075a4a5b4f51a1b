/*
 * Three payment status constants, ALL, SUCCESS and FAILURE, with no data or behaviour.
 */
package com.telbelia.payment;

public enum PaymentStatus {
    ALL, SUCCESS, FAILURE
}
