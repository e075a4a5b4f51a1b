package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * This class defines the content of a TransactionIdentifierData.
 *
 */
@SuppressWarnings(value = { "unused" })
@Order (
    elements = {
        "paymentTransactionIdentifier", "merchantTransactionIdentifier"
    }
)
public class TransactionIdentifierData {

    // Both identifiers are optional, so either may be null. When both are present, the payment
    // identifier is written first.
    @Element (required = false)
    public SystemTransactionIdentifier paymentTransactionIdentifier;

    @Element (required = false)
    public SystemTransactionIdentifier merchantTransactionIdentifier;

    /**
     * Empty constructor
     */
    public TransactionIdentifierData () {
    }

	/**
	 * returns paymentTransactionIdentifier
	 * @return the paymentTransactionIdentifier
	 */
	public final SystemTransactionIdentifier getPaymentTransactionIdentifier() {
		// These accessors do not copy. The returned object is the one held by this instance.
		return this.paymentTransactionIdentifier;
	}

	/**
	 * @param paymentTransactionIdentifier the paymentTransactionIdentifier to set
	 */
	public final void setPaymentTransactionIdentifier(SystemTransactionIdentifier paymentTransactionIdentifier) {
		this.paymentTransactionIdentifier = paymentTransactionIdentifier;
	}

	/**
	 * returns merchantTransactionIdentifier
	 * @return the merchantTransactionIdentifier
	 */
	public final SystemTransactionIdentifier getMerchantTransactionIdentifier() {
		return this.merchantTransactionIdentifier;
	}

	/**
	 * @param merchantTransactionIdentifier the merchantTransactionIdentifier to set
	 */
	public final void setMerchantTransactionIdentifier(SystemTransactionIdentifier merchantTransactionIdentifier) {
		this.merchantTransactionIdentifier = merchantTransactionIdentifier;
	}

}
