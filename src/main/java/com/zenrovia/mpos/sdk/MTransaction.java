/*
 * Holds one card transaction. The caller fills the request fields, and the reply fields are set
 * once the server answers. All fields are plain, with no validation. The defaults are DEBIT for
 * the operation and PRODUCTION for the mode; an amount of 0 and null for the rest apply until they
 * are set.
 */
package com.zenrovia.mpos.sdk;

import java.util.Date;

/**
 * A card transaction in the SDK's API: what to charge (amount in cents, currency, operation
 * type DEBIT, CREDIT or CANCEL, order id, customer, mode) and, once done, what the server said
 * (transaction id, status label APPROVED, ABORTED or DECLINED, receipt and card details).
 */
public class MTransaction {

    /**
     * Possible values of mode; the field starts as MODE_PRODUCTION.
     */
    public static final String MODE_PRODUCTION = "PRODUCTION";
    public static final String MODE_TEST = "TEST";

    /**
     * Amount in minor units: 12.50 is 1250.
     */
    private long amountInCents;
    private MCurrency currency;
    /**
     * The no-argument constructor keeps DEBIT. The three-argument constructor replaces it with
     * whatever it is given, including null.
     */
    private String operationType = "DEBIT";
    private String orderId;
    private MCustomer customer;
    /**
     * The three-argument constructor does not touch this field, so it also keeps PRODUCTION.
     */
    private String mode = MODE_PRODUCTION;
    private String label;
    /**
     * Written by setTransactionId; the getter and the setter have different names but share this
     * one field.
     */
    private String transactionUiid;
    /**
     * The server's outcome label, such as APPROVED, ABORTED or DECLINED.
     */
    private String transactionStatusLabel;
    private String receipt;
    /**
     * The Date object is stored and returned as passed in, so a caller that changes it changes
     * this transaction too.
     */
    private Date transactionDate;
    private String authorizationNumber;
    /**
     * Stored as given; no masking is done in this class.
     */
    private String maskedPan;
    private String scheme;
    private String bankTransactionNumber;
    private String contractNumber;
    private String nlsa;

    /**
     * Leaves the amount at 0 and the currency null until they are set.
     */
    public MTransaction() {
    }

    /**
     * The currency is stored as the object passed in, so later changes to that object show here.
     */
    public MTransaction(long amountInCents, MCurrency currency, String operationType) {
        this.amountInCents = amountInCents;
        this.currency = currency;
        this.operationType = operationType;
    }

    public long getAmountInCents() {
        return amountInCents;
    }

    public void setAmountInCents(long amountInCents) {
        this.amountInCents = amountInCents;
    }

    public MCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(MCurrency currency) {
        this.currency = currency;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public MCustomer getCustomer() {
        return customer;
    }

    public void setCustomer(MCustomer customer) {
        this.customer = customer;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The id the server gave the transaction. */
    public String getTransactionUiid() {
        // Returns the value most recently passed to setTransactionId.
        return transactionUiid;
    }

    /**
     * Sets the field that getTransactionUiid returns.
     */
    public void setTransactionId(String transactionId) {
        this.transactionUiid = transactionId;
    }

    public String getTransactionStatusLabel() {
        return transactionStatusLabel;
    }

    public void setTransactionStatusLabel(String transactionStatusLabel) {
        this.transactionStatusLabel = transactionStatusLabel;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getBankTransactionNumber() {
        return bankTransactionNumber;
    }

    public void setBankTransactionNumber(String bankTransactionNumber) {
        this.bankTransactionNumber = bankTransactionNumber;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    public String getNlsa() {
        return nlsa;
    }

    public void setNlsa(String nlsa) {
        this.nlsa = nlsa;
    }
}
