/*
 * Serializable record of one payment transaction. It holds request data, such as amount, currency,
 * type, order id and customer, next to outcome data, such as status, authorization and bank
 * numbers, masked card number, receipt and signature. The overloaded constructors each set only
 * the amount-side values they take, and every other field is reachable only through setters.
 * Fields left unset keep their initial values: type DEBIT, mode PRODUCTION, an empty requestInfo
 * map, and null or 0 for the rest.
 */
package com.ixleria.mpos.domain.payment;

import com.ixleria.mpos.domain.connection.MposCurrency;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MposTransaction implements Serializable {

	private String authorizationNumber;
	private String bankTransactionNumber;
	private String contractNumber;
	private String label;
	private String maskedPan;
	private String nlsa;
	private String receipt;
	private String scheme;
	/**
	 * Stored and returned as the same array, so a caller changing its bytes changes this
	 * transaction.
	 */
	private byte[] signature;
	private MposTransactionStatus status;
	private Date transactionDate;
	private String transactionId;
	/**
	 * The constructors that take a type assign it even when it is null, which replaces this DEBIT
	 * default.
	 */
	private MposTransactionType type = MposTransactionType.DEBIT;
	private String mode = "PRODUCTION";
	/**
	 * Starts as an empty HashMap with capacity 0, which grows on the first put. getRequestInfo
	 * hands out this same map, so callers add entries to it directly. Any map passed to
	 * setRequestInfo must itself be serializable for the transaction to serialize.
	 */
	private Map<String, String> requestInfo = new HashMap<String, String>(0);
	/**
	 * A long with no fractional part, so under the cents naming an amount of 12.50 is passed as
	 * 1250.
	 */
	private long amountInCents;
	private MposCurrency currency;
	private String orderId;
	private MposCustomer customer;
	

	public MposTransaction() {
	}

	/**
	 * Sets only the amount; currency, orderId and customer stay null and type stays DEBIT.
	 */
	public MposTransaction(long amountInCents) {
		this.amountInCents = amountInCents;
	}

	public MposTransaction(long amountInCents, MposCurrency currency) {
		this.amountInCents = amountInCents;
		this.currency = currency;
	}

	public MposTransaction(long amountInCents, MposCurrency currency,
			MposTransactionType type) {
		this.amountInCents = amountInCents;
		this.currency = currency;
		this.type = type;
	}

	public MposTransaction(long amountInCents, MposCurrency currency,
			MposTransactionType type, String orderId) {
		this.amountInCents = amountInCents;
		this.currency = currency;
		this.type = type;
		this.orderId = orderId;
	}

	public MposTransaction(long amountInCents, MposCurrency currency,
			MposTransactionType type, String orderId, MposCustomer customer) {
		this.amountInCents = amountInCents;
		this.currency = currency;
		this.type = type;
		this.orderId = orderId;
		this.customer = customer;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public MposTransactionType getType() {
		return type;
	}

	public void setType(MposTransactionType type) {
		this.type = type;
	}

	public MposCustomer getCustomer() {
		return customer;
	}

	public void setCustomer(MposCustomer customer) {
		this.customer = customer;
	}

	public long getAmountInCents() {
		return amountInCents;
	}

	public void setAmountInCents(long amountInCents) {
		this.amountInCents = amountInCents;
	}

	public MposCurrency getCurrency() {
		return currency;
	}

	public void setCurrency(MposCurrency currency) {
		this.currency = currency;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Map<String, String> getRequestInfo() {
		return requestInfo;
	}

	public void setRequestInfo(Map<String, String> requestInfo) {
		this.requestInfo = requestInfo;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public MposTransactionStatus getStatus() {
		return status;
	}

	public void setStatus(MposTransactionStatus status) {
		this.status = status;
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

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getMaskedPan() {
		return maskedPan;
	}

	public void setMaskedPan(String maskedPan) {
		this.maskedPan = maskedPan;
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

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	@Override
	public String toString() {
		// Reflection prints every field, including the signature bytes and the whole requestInfo
		// map, and unset fields show as <null>.
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
