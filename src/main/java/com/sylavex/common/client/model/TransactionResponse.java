package com.sylavex.common.client.model;

import java.util.List;

/**
 * Response of a previous TransactionRequest
 */
public class TransactionResponse extends SylavexResponse{

	/** Global status text of a successful transaction */
	private static String successText = "Success";

	// Mandatory for Payment + Wallet
	private long amount;
	private com.sylavex.common.client.model.Currency currency;
	/**
	 * entryMode is also not a constructor argument, so it stays 0 until setEntryMode is called.
	 */
	private int    entryMode;
	private String authorizationCode   ; ///< Will not be present if wallet token is used.
	private String authorizationNumber ; ///< Will not be present if wallet token is used.
	private String customerTicket      ; ///< URL of HTML ticket sent to the customer, including the QRCode if available
	private String handWrittenTicket   ; ///< URL of HTML hand-written ticket
	private String smsTicket           ; ///< URL of logo et message to embed into a SMS

	//Specific to wallet
	private String cardToken           ; ///< The Sylavex token to use for wallet transaction when the same card is seen again
	private String mopId               ; ///< The identifier of the payment mean
	private String maskedPan           ; ///< The masked pan to display to the user
	/**
	 * The expiry date is kept in the month-and-year form given in the field comment; nothing here
	 * parses it.
	 */
	private String cardEndOfValidity   ; ///< MMAA format

	//Mandatory for all transaction types
	private String privateData         ;
	private String merchantLabel       ;

	//Specific to local mode activation
	private boolean     localMode ;
	private int     localTransactionsCount;
	private String initialDebitTransactionId ;

	//Mandatory for debit and void transactions
	private String dateTime            ;
	private String merchantTransactionId ;

	private String merchantTicket          ;
	/**
	 * The fields from scheme onward are final and set only by the constructor; this class has no
	 * setters for them.
	 */
	private final String scheme;
	private final String aid;
	/**
	 * testCard and signatureRequired are Boolean, so null means unknown, which is not the same as
	 * false.
	 */
	private final Boolean testCard;
	private final Boolean signatureRequired;
	private final String applicationName;
	private final String reservationId;
	private final String adviceId;

	/**
	 * Amount, currency and entryMode are not in the parameter list; they are filled in later
	 * through the hidden setters.
	 */
	public TransactionResponse(String globalStatus, List<Integer> extendedResultList, String authorizationCode,
								String authorizationNumber, String customerTicket, String handWrittenTicket, String smsTicket, String cardToken, String mopId, String maskedPan, String cardEndOfValidity,
								String privateData, String merchantLabel, boolean localMode, int localTransactionsCount, String initialDebitTransactionId, String dateTime, String merchantTransactionId,
								String merchantTicket, String scheme, String aid, Boolean testCard, Boolean signatureRequired, String applicationName, String reservationId, String adviceId){
		// The global status and extended result list go to SylavexResponse, whose toString is
		// printed first.
		super(globalStatus, extendedResultList);
		this.authorizationCode = authorizationCode;
		this.authorizationNumber = authorizationNumber;
		this.customerTicket = customerTicket;
		this.handWrittenTicket = handWrittenTicket;
		this.smsTicket = smsTicket;
		this.cardToken = cardToken;
		this.mopId = mopId;
		this.maskedPan = maskedPan;
		this.cardEndOfValidity = cardEndOfValidity;
		this.privateData = privateData;
		this.merchantLabel = merchantLabel;
		this.localMode = localMode;
		this.localTransactionsCount = localTransactionsCount;
		this.initialDebitTransactionId = initialDebitTransactionId;
		this.dateTime = dateTime;
		this.merchantTransactionId = merchantTransactionId;

		this.merchantTicket = merchantTicket;
		this.scheme = scheme;
		this.aid = aid;
		this.testCard = testCard;
		this.signatureRequired = signatureRequired;
		this.applicationName = applicationName;
		this.reservationId = reservationId;
		this.adviceId = adviceId;
	}

	/**
	 * The ID of the advice
	 * @return the advice id String
	 */
	public String getAdviceId(){
		return this.adviceId;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, the Application Identifier.<br/>ex: aid card = a0000000031010 or a0000000980840
	 *
	 * @return the AID String
	 */
	public String getAid() {
		return aid;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, the amount in cents/pennies<br/>
	 *
	 * @return the amount
	 */
	public long getAmount() {
		return amount;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, the application name or the application label of the card
	 *
	 * @return the applicationName String
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, the authorization code of the transaction
	 * <br/>Will not be present if wallet token is used.
	 *
	 * @return the authorizationCode String
	 */
	public String getAuthorizationCode() {
		return authorizationCode;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, the authorization number of the transaction
	 * <br/>Will not be present if wallet token is used.
	 *
	 * @return the authorizationNumber String
	 */
	public String getAuthorizationNumber() {
		return authorizationNumber;
	}

	/**
	 * <br/><br/>For a <b>wallet</b> transaction, the end of validity of the card (MMAA format)
	 *
	 * @return the cardEndOfValidity String
	 */
	public String getCardEndOfValidity() {
		return cardEndOfValidity;
	}

	/**
	 * <br/><br/>For a <b>wallet</b> transaction, the Sylavex token to use for wallet transaction when the same card is seen again
	 *
	 * @return the cardToken String
	 */
	public String getCardToken() {
		return cardToken;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, the currency used for the transaction
	 *
	 * @return the currency
	 */
	public com.sylavex.common.client.model.Currency getCurrency() {
		return currency;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, a URL of HTML ticket sent to the customer, including the QRCode if available
	 *
	 * @return the customerTicket String
	 */
	public String getCustomerTicket() {
		return customerTicket;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, the date of the transaction at ISO 8601 with local timezone
	 *
	 * @return the dateTime String
	 */
	public String getDateTime() {
		return dateTime;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, the entry mode of the transaction
	 * <ul>
	 *     <li>0x00 Missing</li>
	 *     <li>0x01 Manual entry</li>
	 *     <li>0x02 Magnetic stripe</li>
	 *     <li>0x05 EMV contact or EMV fallback from contactless</li>
	 *     <li>0x07 NFC EMV</li>
	 *     <li>0x09 NFC Mag</li>
	 *     <li>0x12 Manual entry with CVV</li>
	 *     <li>0x80 Forex</li>
	 * </ul>
	 *
	 * @return the entryMode
	 */
	public int getEntryMode() {
		// The value is one of the codes listed above, or 0 when it was never set, which is the
		// same as 0x00 Missing.
		return entryMode;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, a URL of HTML ticket intended to the merchant
	 *
	 * @return the handWrittenTicket String
	 */
	public String getHandWrittenTicket() {
		return handWrittenTicket;
	}

	/**
	 * <br/><br/>For a <b>void</b> transaction, the Sylavex identifier of the debit transaction
	 *
	 * @return the initialDebitTransactionId String
	 */
	public String getInitialDebitTransactionId() {
		return initialDebitTransactionId;
	}

	/**
	 * <br/><br/>For a<b>debit</b> if the transaction has been sent in local mode<br/>
	 *
	 * @return the localMode
	 */
	public boolean isLocalMode() {
		return localMode;
	}

	/**
	 * <br/><br/>For a offline <b>debit</b>indicates the number of offline transaction in the set
	 *
	 * @return the localTransactionsCount
	 */
	public int getLocalTransactionsCount() {
		return localTransactionsCount;
	}

	/**
	 * <br/><br/>For a contactless <b>debit</b>, the mask PAN to display on receipt
	 *
	 * @return the maskedPan String
	 */
	public String getMaskedPan() {
		return maskedPan;
	}

	/**
	 * <br/><br/>For a <b>debit</b> or <b>wallet</b>, the merchant label from configuration
	 *
	 * @return the merchantLabel String
	 */
	public String getMerchantLabel() {
		return merchantLabel;
	}

	/**
	 *
	 * <br/><br/><br/>For a <b>debit</b>, the content of the HW ticket intended to the merchant
	 *
	 * @return the merchantTicket String
	 */
	public String getMerchantTicket() {
		return merchantTicket;
	}

	/**
	 * This field allow you to tag a transaction in the Sylavex server with a value of your choice exemple :<br/>
	 * - an order ID  (in internet transaction)<br/>
	 * - a booking number (hotel)<br/>
	 * - a access control rule (rental car)
	 *
	 * @return merchantTransactionId The Point of Sales optional custom identifier
	 */
	public String getMerchantTransactionId() {
		return merchantTransactionId;
	}

	/**
	 * <br/><br/>For a <b>debit</b> with a contactless card or <b>wallet</b>, the Id of the payment mean<br/>
	 *
	 * @return the mopId String
	 */
	public String getMopId() {
		return mopId;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, eventual private data sent with the request<br/>
	 *
	 * @return the privateData String
	 */
	public String getPrivateData() {
		return privateData;
	}

	/**
	 * <br/><br/>The identifier of the reservation used for the transaction
	 *
	 * @return the reservationId String
	 */
	public String getReservationId() {
		return reservationId;
	}

	/**
	 * <br/><br/>For a <b>debit</b>, the scheme identifier<br/>
	 *
	 * @return the scheme String
	 */
	public String getScheme() {
		return scheme;
	}

	/**
	 * <br/><br/>For a debit, the logo et message to embed into a SMS if the capture has been done using Sylavex Payment Manager
	 *
	 * @return the smsTicket String
	 */
	public String getSmsTicket() {
		return smsTicket;
	}

	/**
	 * <br/><br/>For a <b>debit</b> if the signature is required
	 *
	 * @return the signatureRequired
	 */
	public Boolean isSignatureRequired() {
		return signatureRequired;
	}

	/**
	 * @return is the card a test card
	 */
	public Boolean isTestCard() {
		return testCard;
	}

	/** {@hide} **/
	public void setAmount(long amount) {
		this.amount = amount;
	}

	/** {@hide} **/
	public void setCurrency(com.sylavex.common.client.model.Currency currency){
		this.currency = currency;
	}

	/** {@hide} **/
	public void setCustomerTicket(String customerTicket){
		this.customerTicket = customerTicket;
	}

	/** {@hide} **/
	public void setEntryMode(int entryMode){
		this.entryMode = entryMode;
	}

	/** {@hide} **/
	public void setHandWrittenTicket(String handWrittenTicket){
		this.handWrittenTicket = handWrittenTicket;
	}



	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TransactionResponse:\n");
		// The parent's text comes first, then this class's fields, each as "name:value" on its own
		// line.
		sb.append(super.toString());

		if (null != this.authorizationCode) {
			sb.append("authorizationCode:");
			sb.append(this.authorizationCode);
			sb.append('\n');
		}

		if (null != authorizationNumber) {
			sb.append("authorizationNumber:");
			sb.append(authorizationNumber);
			sb.append('\n');
		}

		if (null != customerTicket) {
			sb.append("customerTicket:");
			sb.append(customerTicket);
			sb.append('\n');
		}

		if (null != handWrittenTicket) {
			sb.append("handWrittenTicket:");
			sb.append(handWrittenTicket);
			sb.append('\n');
		}

		if (null != smsTicket) {
			sb.append("smsTicket:");
			sb.append(smsTicket);
			sb.append('\n');
		}

		// The card token and masked PAN are printed in full when present.
		if (null != cardToken) {
			sb.append("cardToken:");
			sb.append(cardToken);
			sb.append('\n');
		}

		if (null != mopId) {
			sb.append("mopId:");
			sb.append(mopId);
			sb.append('\n');
		}

		if (null != maskedPan) {
			sb.append("maskedPan:");
			sb.append(maskedPan);
			sb.append('\n');
		}

		if (null != cardEndOfValidity) {
			sb.append("cardEndOfValidity:");
			sb.append(cardEndOfValidity);
			sb.append('\n');
		}

		if (null != privateData) {
			sb.append("privateData:");
			sb.append(privateData);
			sb.append('\n');
		}

		if (null != merchantLabel) {
			sb.append("merchantLabel:");
			sb.append(merchantLabel);
			sb.append('\n');
		}

		// The int defaults to 0 and only negatives are skipped, so a count that was never set
		// still prints as 0.
		if (0<=localTransactionsCount) {
			sb.append("localTransactionsCount:");
			sb.append(localTransactionsCount);
			sb.append('\n');
		}

		sb.append("localMode:");
		sb.append(localMode);
		sb.append('\n');

		if (null != initialDebitTransactionId) {
			sb.append("initialDebitTransactionId:");
			sb.append(initialDebitTransactionId);
			sb.append('\n');
		}

		if (null != dateTime) {
			sb.append("dateTime:");
			sb.append(dateTime);
			sb.append('\n');
		}

		if (null != merchantTransactionId) {
			sb.append("merchantTransactionId:");
			sb.append(merchantTransactionId);
			sb.append('\n');
		}

		// The merchant ticket content is never printed, only a fixed mask, and only when it is
		// present and not empty.
		if ((null != merchantTicket) && (!merchantTicket.isEmpty())) {
			sb.append("merchantTicket:XXXXXXX\n");
		}

		// amount is printed even when 0, whether it was never set or really zero; only negative
		// values are skipped.
		if (0<=amount) {
			sb.append("amount:");
			sb.append(amount);
			sb.append('\n');
		}

		if (null != currency) {
			sb.append("currency:");
			sb.append(currency.toString());
			sb.append('\n');
		}

		// Empty strings are skipped here and for aid, but not for most of the other string fields.
		if((null != scheme) && (!scheme.isEmpty())){
			sb.append("scheme:");
			sb.append(scheme);
			sb.append('\n');
		}

		if((null != aid) && (!aid.isEmpty())){
			sb.append("aid:");
			sb.append(aid);
			sb.append('\n');
		}

		if(null != testCard) {
			sb.append("testCard:");
			sb.append(testCard);
			sb.append('\n');
		}

		if(null != signatureRequired){
			sb.append("signatureRequired:");
			sb.append(signatureRequired);
			sb.append('\n');
		}

		// entryMode 0 is printed, so "never set" and "Missing" look the same in the output.
		if(0<=entryMode){
			sb.append("entryMode:");
			sb.append(entryMode);
			sb.append('\n');
		}

		if(null != applicationName){
			sb.append("applicationName:");
			sb.append(applicationName);
			sb.append('\n');
		}

		if(null != reservationId){
			sb.append("reservationId:");
			sb.append(reservationId);
			sb.append('\n');
		}

		if(null != this.adviceId){
			sb.append("adviceId:");
			sb.append(this.adviceId);
			sb.append('\n');
		}

		return sb.toString();
	}

}
