/*
 * Print outcome codes: 0 for success, and a negative value from -2000 down for each failure.
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

class PrintStatus {
    companion object {
        val PRINT_OK = 0
        val PRINT_ERROR = -2000
        val PRINT_CANCEL = -2001
        val PRINT_NO_COPY = -2002
        val PRINT_NO_PAPER = -2003
    }
}
