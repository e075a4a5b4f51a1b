package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;

/**
 * This class defines the SystemTransactionIdentifier.
 *
 */

@SuppressWarnings(value = { "unused" })
public class SystemTransactionIdentifier {

    // transactionIdentifier must be present when parsing. transactionLocalTime is optional and
    // kept as an unparsed string.
    @Attribute(required = true)
    public String transactionIdentifier;

    @Attribute(required = false)
    public String transactionLocalTime;

    /**
     * Empty constructor
     */
    public SystemTransactionIdentifier () {
    }

	/**
	 * returns transactionIdentifier
	 * @return the transactionIdentifier
	 */
	public final String getTransactionIdentifier() {
		return this.transactionIdentifier;
	}

	/**
	 * @param transactionIdentifier the transactionIdentifier to set
	 */
	public final void setTransactionIdentifier(String transactionIdentifier) {
		// These setters do not validate, and they accept null even for the required identifier,
		// which then fails only when written.
		this.transactionIdentifier = transactionIdentifier;
	}

	/**
	 * returns transactionLocalTime
	 * @return the transactionLocalTime
	 */
	public final String getTransactionLocalTime() {
		return this.transactionLocalTime;
	}

	/**
	 * @param transactionLocalTime the transactionLocalTime to set
	 */
	public final void setTransactionLocalTime(String transactionLocalTime) {
		this.transactionLocalTime = transactionLocalTime;
	}

}
