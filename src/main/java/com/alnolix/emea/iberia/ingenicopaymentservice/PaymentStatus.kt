/*
 * Negative integer codes for how a payment ended, covering acceptance, denial, cancellation,
 * communication failures and missing setup or data.
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

class PaymentStatus {
    companion object {
        /**
         * Codes are grouped by tens: -100x for accepted or card read, -101x for denied, -102x for
         * cancelled or communication errors, and -103x for setup and data errors.
         */
        val TRANSACTION_ACCEPTED_ONLINE = -1001
        val TRANSACTION_ACCEPTED_OFFLINE = -1002
        val TRANSACTION_ACCEPTED_WITH_FALLBACK = -1003
        val CARD_READ = -1004
        val TRANSACTION_DENIED_ONLINE = -1010
        val TRANSACTION_DENIED_OFFLINE = -1011
        val TRANSACTION_CANCELLED_BY_USER = -1020
        val TRANSACTION_CANCELLED_DUE_TIMEOUT = -1021
        val ERR_COMMS_ECR_PAYMENTSERVER = -1022
        val ERR_COMMS_PAYMENTSERVER_INGENICOPAYMENTSERVICE = -1023
        val ERR_COMMS_INGENICOPAYMENTSERVICE_PAYMENTAPP = -1024
        val CARD_ERROR = -1030
        val CURRENCY_ERROR = -1031
        val NO_MERCHANT_NUMBER_SET = -1032
        val NO_TERMINAL_NUMBER_SET = -1033
        val NO_AMOUNT_SET = -1034
        val NO_KEYS = -1035
        val NO_TRANSACTION_FOUND = -1036
        val UNKNOWN_PAYMENT_APP = -1037
        val PAYMENT_ENVIRONMENT_ERROR = -1038
    }
}
