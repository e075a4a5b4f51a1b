/*
 * Integer codes for whether a transaction was accepted (100) or not (101).
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

class PaymentResult {
    companion object {
        val TRANSACTION_ACCEPTED = 100
        val TRANSACTION_NOT_ACCEPTED = 101
    }
}
