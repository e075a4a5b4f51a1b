/*
 * Names the receipt copies: all, customer's only, or merchant's only.
 */
package com.telbelia.payment;

public enum ReceiptType{
    ALL,
    CUSTOMER,
    MERCHANT
}
