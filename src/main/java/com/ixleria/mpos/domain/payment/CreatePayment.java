/*
 * Request to start a payment. It combines the caller's token and acceptor, the CardReader in use,
 * the MposTransaction to run, and an optional operator code and forceAuto flag. The constructors
 * fill everything except the operator code, which only its setter assigns. toString builds its
 * text from a serialized copy, so the operator code can be hidden without changing this instance.
 */
package com.ixleria.mpos.domain.payment;

import com.ixleria.mpos.domain.Message;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CreatePayment extends Message {

	private String operatorCode;
	private String token;
	private String acceptor;
	private CardReader cardReader;
	private MposTransaction transaction;
	private boolean forceAuto;

	public CreatePayment(String token, String acceptor, CardReader cardReader,
			MposTransaction transaction, boolean forceAuto) {
		this.token = token;
		this.forceAuto = forceAuto;
		this.cardReader = cardReader;
		this.transaction = transaction;
		this.acceptor = acceptor;
	}

	/**
	 * Leaves forceAuto at false and operatorCode null.
	 */
	public CreatePayment(String token, String acceptor, CardReader cardReader,
			MposTransaction transaction) {
		this.token = token;
		this.acceptor = acceptor;
		this.cardReader = cardReader;
		this.transaction = transaction;
	}

	public CreatePayment() {
	}

	public String getOperatorCode() {
		return operatorCode;
	}

	public void setOperatorCode(String operatorCode) {
		this.operatorCode = operatorCode;
	}

	public boolean isForceAuto() {
		return forceAuto;
	}

	public void setForceAuto(boolean forceAuto) {
		this.forceAuto = forceAuto;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public CardReader getCardReader() {
		return cardReader;
	}

	public void setCardReader(CardReader cardReader) {
		this.cardReader = cardReader;
	}

	public MposTransaction getTransaction() {
		return transaction;
	}

	public void setTransaction(MposTransaction transaction) {
		this.transaction = transaction;
	}

	public String getAcceptor() {
		return acceptor;
	}

	public void setAcceptor(String acceptor) {
		this.acceptor = acceptor;
	}

	@Override
	public String toString() {
		// Print a copy with the operator code masked
		CreatePayment payment = SerializationUtils.clone(this);
		// SerializationUtils.clone deep-copies through Java serialization, so every object
		// reachable from here, such as the card reader and the transaction, must be serializable
		// or it throws SerializationException. Blank codes (null, empty or spaces only) are left
		// as they are. A code of 1234 shows as XXX in the output, while this object still holds
		// 1234.
		if (!StringUtils.isBlank(operatorCode)) {
			payment.setOperatorCode("XXX");
		}
		return ToStringBuilder.reflectionToString(payment,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
