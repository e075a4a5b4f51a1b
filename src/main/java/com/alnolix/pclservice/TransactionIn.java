/*
 * Holds the request fields of a PCL payment transaction as plain strings, which a caller fills
 * with setters and passes, together with a TransactionOut, to PclService.doTransaction. No field
 * is checked or formatted here, and a field that is never set stays null. OperationType supplies
 * the one-letter operation codes through toString().
 */
package com.alnolix.pclservice;

/**
 * Input of a PCL payment transaction (the C3 fields the terminal needs).
 */
public class TransactionIn {

    /**
     * The C3 operation codes of a PCL transaction; toString gives the code.
     */
    public enum OperationType {
        /**
         * Debit gives C, credit gives D and cancel gives J; setOperation takes a String, so the
         * caller passes, for example, OPERATION_DEBIT.toString(), which is C.
         */
        OPERATION_DEBIT("C"),
        OPERATION_CREDIT("D"),
        OPERATION_CANCEL("J");

        private final String code;

        OperationType(String code) {
            this.code = code;
        }

        /**
         * toString returns the code instead of the constant name, so string concatenation and
         * String.valueOf both yield the code.
         */
        @Override
        public String toString() {
            return code;
        }
    }

    /**
     * Amount and currency code are kept as text, so the caller decides their format, such as
     * padding or decimal places.
     */
    private String amount;
    private String currencyCode;
    private String operation;
    private String termNum;
    private String authorizationType;
    private String ctrlCheque;
    private String userData1;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getTermNum() {
        return termNum;
    }

    public void setTermNum(String termNum) {
        this.termNum = termNum;
    }

    public String getAuthorizationType() {
        return authorizationType;
    }

    public void setAuthorizationType(String authorizationType) {
        this.authorizationType = authorizationType;
    }

    public String getCtrlCheque() {
        return ctrlCheque;
    }

    public void setCtrlCheque(String ctrlCheque) {
        this.ctrlCheque = ctrlCheque;
    }

    public String getUserData1() {
        return userData1;
    }

    public void setUserData1(String userData1) {
        this.userData1 = userData1;
    }
}
