package com.alnolix.fr.jc3api;

/**
 * C3 RSPN abstraction that offer unified access to a RSPN_MULTI or RSPN_SINGLE
 *
 */
public interface JC3ApiC3RspnLite {

    /**
     * Check if C3 response means init was approved by C3.
     *
     * @return true if init was approved
     */
    boolean isInitApproved();

    /**
     * Check if C3 approved current/last transaction
     *
     * @return true if the transaction was approved
     */
    boolean isApproved();

    /**
     * Get the Payment ID tag
     *
     * @return value of PAYMENT ID tag
     */
    String getPaymentID();
    
    /**
     * Get merchant ticket
     *
     * @return merchant ticket
     */
    String getMerchantTicket();

    /**
     * Get customer ticket
     *
     * @return customer ticket
     */
    String getCustomerTicket();

    // -------------------------------------------------------------------------
    // Any of the following methods hides the fact that response may be a RSPN_MULTI or RSPN_SINGLE
    // -------------------------------------------------------------------------
    /**
     * Get the Reference data tag
     *
     * @return value of REFERENCE DATA tag
     */
    String getReferenceData();

    /**
     * Get a numerical error code according to RSPN
     *
     * @return error code from RSPN
     */
    String getErrorCode();

    /**
     * Get the error msg
     *
     * @return error string
     */
    String getStrError();

    /**
     * Get response code according to RSPN
     *
     * @return response code from RSPN
     */
    String getResponseCode();

    /**
     * Get the transaction Date
     *
     * @return value of transaction date
     */
    String getTransactionDate();

    /**
     * Get the transaction Time
     *
     * @return value of transaction time
     */
    String getTransactionTime();

    /**
     * Get the Authorization Number
     *
     * @return value of authorization number
     */
    String getAuthorizationNumber();

    /**
     * Get the transaction amount as string
     *
     * @return value of transaction amount
     */
    String getAmount();

    /**
     * Get the Currency
     *
     * @return value of currency
     */
    String getCurrency();

    /**
     * Get the card type
     *
     * @return value of card type
     */
    JC3ApiConstants.C3CardTypes getCardType();

    /**
     * Get the Primary Account Number
     *
     * @return value of PAN
     */
    String getPAN();

    /**
     * Get the Expiry date
     *
     * @return value of EXPIRY DATE
     */
    String getExpiryDate();

	/**
	 * Returns the token with the CRM name, as the rest of the interface does for its tags.
	 */
	String getTokenCRM();

	String getTokenOffline();

    /**
     * Get the full response
     *
     * @return full response object
     */
    JC3ApiC3RspnExt getFullRspn();

}
