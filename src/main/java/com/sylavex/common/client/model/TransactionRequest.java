package com.sylavex.common.client.model;

/**
 * Info to send to Sylavex to request a Payment
 */
public class TransactionRequest implements com.sylavex.common.client.model.SylavexRequest{
    /**
     * Basic information about the transaction
     */
    private TransactionType type;                ///< Credit or Debit
    /**
     * The amount is in minor units of the currency, for example 1050 for 10,50 EUR.
     */
    private long amount;                         ///< The amount in cents/pennies (must be an integer)
    private Currency currency;                   ///< Details about the currency used for this transaction
    private String merchantTransactionId;        ///< Merchant transaction identifier or blank
    private String privateData;                  ///< Merchant private data received in URL response
    private String lastDueDate;                  ///< Last due date of merchant transaction
    private String walletData;                   ///< Wallet data, JSON formatted, used only if a wallet is used
    private String meanOfPayment;                ///< mean of payment json  to enroll the card used only if a wallet is used

    /**
     * Options for special transactions
     */
    public boolean forceCall         = false;  ///< In case of chip card, if for any reason the acquirer asks to make a call to the authorization center use force call to proceed the payment.<br/>The confirmation must be done using {@link com.sylavex.common.client.service.TransactionService#sendTransactionConfirmation}.
    public boolean enrolCard         = false;  ///< To enroll a card for memorization of card data in the enterprise wallet
    /**
     * Read only through its getter and toString; no constructor sets it.
     */
    private String subMessageType;
    public String customField        = null;
    private String reservationId;                ///< To make a debit using a reservation in a hotel context
    private String refMerchantTransactionId;     ///< For CREDIT or VOID, id of the debit transaction being refunded

    /**
     * Display and NFC options
     */
    private String serviceLabel = null;    ///< Service label displayed on the terminal screen, can contain "%amount" to be replaced by Sylavex with the real amount
    /**
     * Both coordinates default to 0 and are changed together only by setNfcLedsCoordinates.
     */
    private int nfcLedsCoordinateX    = 0; ///< The X coordinate of the NFC Leds
    private int nfcLedsCoordinateY    = 0; ///< The Y coordinate of the NFC Leds

	/**
	 * Printing options (default values depend on the terminal configuration).
	 * Important : do not use 'false' unless you are sure that your solution manages properly the ticket retrieval from the response.
	 */
    public Boolean printAcceptedCustomerTicket         = null;  ///< Ask Sylavex to print customer ticket on accepted transaction
    public Boolean printRefusedCustomerTicket          = null;  ///< Ask Sylavex to print customer ticket on refused transaction
    public Boolean printAcceptedMerchantTicket         = null;  ///< Ask Sylavex to print merchant ticket on accepted transaction
    public Boolean printRefusedMerchantTicket          = null;  ///< Ask Sylavex to print merchant ticket on refused transaction
    public Boolean printAcceptedMerchantTicketFirst    = null;  ///< Ask Sylavex to print merchant ticket before customer on accepted transaction
    public Boolean printRefusedMerchantTicketFirst     = null;  ///< Ask Sylavex to print merchant ticket before customer on refused transaction
    public Boolean htmlTicket                          = null;  ///< Ask Sylavex to return all the ticket in HTML

    /**
     * Auto-detection of card removal option
     */
    public boolean cardRemovalBeforeResponse = false;  ///< Ask Sylavex to detect the card removal before returning the response
													   ///< (Warning : incompatible with the feature of <link>#forceCall</link>)
	/**
	 * With a multi-cash register solution only.  Define which client POS is sending the request in a multi-magasins context.<br/>
	 *                 Value should be integer between 1 and 99 included.
	 */
	private int posNumber = 0;

	/**
	 * Constructor for a NFC-only terminal which doesn't depend on POS.
	 *
	 * @param type              Credit or Debit
	 * @param amount            The amount in cents/pennies (must be an integer)
	 * @param currency          Details about the currency used for this transaction
	 * @param forceCall         In case of a chip card, if for any reason the acquirer asks to make a call to the authorization center use force call to proceed the payment.
	 * @param merchantIdentifier Merchant identifier (merchantTransactionId or reference for hotels) or blank
	 */
	public TransactionRequest(TransactionType type, long amount, Currency currency,
							boolean forceCall, String merchantIdentifier) {
		this.type = type;
		this.amount = amount;
		// A null currency defaults to EUR; the three constructors share this rule, so keep them in
		// step.
		if(currency != null) {
			this.currency = currency;
		}else{
			// The arguments are, in order, the code "EUR", 2 decimal places, and numeric code 978,
			// all passed to Currency as written.
			this.currency = new Currency("EUR",2,978);
		}
		this.forceCall = forceCall;
		this.merchantTransactionId = merchantIdentifier;
		// This overload leaves out card enrolment, private data and due date, so they are set to
		// false and null.
		this.enrolCard = false;
		this.privateData = null;
		this.lastDueDate = null;
	}

	/**
	 * Constructor for a NFC-only terminal which doesn't depend on POS.
	 *
	 * @param type              Credit or Debit
	 * @param amount            The amount in cents/pennies (must be an integer)
	 * @param currency          Details about the currency used for this transaction
	 * @param forceCall         In case of a chip card, if for any reason the acquirer asks to make a call to the authorization center use force call to proceed the payment.
	 * @param merchantIdentifier Merchant identifier (merchantTransactionId or reference for hotels) or blank
	 * @param enrolCard         To enroll a card for memorization of card data in the enterprise wallet
	 */
	public TransactionRequest(TransactionType type, long amount, Currency currency, boolean forceCall, String merchantIdentifier, boolean enrolCard) {
		this.type = type;
		this.amount = amount;
		if(currency != null){
			this.currency = currency;
		}else{
			this.currency = new Currency("EUR",2,978);
		}
		this.forceCall = forceCall;
		this.merchantTransactionId = merchantIdentifier;
		this.enrolCard = enrolCard;
		this.privateData = null;
		this.lastDueDate = null;
	}

	/**
	 * Constructor for a multi-caisse terminal.
	 *
	 * @param type              Credit or Debit
	 * @param amount            The amount in cents/pennies (must be an integer)
	 * @param currency          Details about the currency used for this transaction
	 * @param forceCall         In case of a chip card, if for any reason the acquirer asks to make a call to the authorization center use force call to proceed the payment.
	 * @param merchantIdentifier Merchant identifier (merchantTransactionId or reference for hotels) or blank
	 * @param enrolCard         To enroll a card for memorization of card data in the enterprise wallet
	 * @param privateData       Merchant private data received in URL response
	 * @param lastDueDate       Last due date of merchant transaction
	 */
	public TransactionRequest(TransactionType type, long amount, Currency currency, boolean forceCall, String merchantIdentifier,
							  boolean enrolCard, String privateData, String lastDueDate) {
		this.type = type;
		this.amount = amount;
		// The rule that a null currency becomes EUR is the same in all three constructors.
		if(currency != null){
			this.currency = currency;
		}else{
			this.currency = new Currency("EUR",2,978);
		}
		this.forceCall = forceCall;
		this.merchantTransactionId = merchantIdentifier;
		this.enrolCard = enrolCard;
		this.privateData = privateData;
		this.lastDueDate = lastDueDate;
	}

    /**
     * final keeps subclasses from changing these getters, though the public fields themselves can
     * still be written directly.
     */
    public final boolean isForceCall() {
        return forceCall;
    }

    public final boolean isEnrolCard() {
        return enrolCard;
    }

    public final boolean isCardRemovalBeforeResponse() {
        return cardRemovalBeforeResponse;
    }

    /**
     * The amount is in minor units, the same as the constructor argument.
     */
    public long getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getLastDueDate() {
        return lastDueDate;
    }

    public String getMeanOfPayment() {
        return meanOfPayment;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

	public int getPosNumber() {
		return posNumber;
	}

	public String getPrivateData() {
        return privateData;
    }

    public String getRefMerchantTransactionId() {
        return refMerchantTransactionId;
    }

    public String getReservationId() {
        return reservationId;
    }

    public String getServiceLabel() {
        return serviceLabel;
    }

    public String getSubMessageType() {
        return subMessageType;
    }

    public TransactionType getType() {
        return type;
    }

    public String getWalletData() {
        return walletData;
    }

    /**
     * modify the amount charged to the user, useful if for example you have to change the amount after reading the card
     *
     * @param amount the new amount for the transaction
     */
    public void setAmount(long amount) {
        // The new amount is not checked; zero or a negative value is stored as given.
        this.amount = amount;
    }

    /**
     * Use auto-detection of card removal
     *
     * @param cardRemovalBeforeResponse detect the card removal before returning the response
     */
    public void setCardRemovalBeforeResponse(boolean cardRemovalBeforeResponse) {
        this.cardRemovalBeforeResponse = cardRemovalBeforeResponse;
    }

	/**
	 * Modify the currency charged to the user, useful if for example you have to change the currency after reading the card
	 *
	 * @param currency the new currency for the transaction
	 */
	public void setCurrency(Currency currency) {
		// Unlike the constructors, this does not replace null with EUR, so a null here stays null.
		this.currency = currency;
	}

	/**
	 * set if the card has to be memorized to pay automatically the next time
	 *
	 * @param enrolCard to enroll the card in the enterprise wallet
	 */
	public void setEnrolCard(boolean enrolCard) {
		this.enrolCard = enrolCard;
	}

	/**
	 * If used when creating a transaction to ask for a force call before use {@link com.sylavex.common.client.service.TransactionService#createTransaction}
	 * For a memorize and force call before use {@link com.sylavex.common.client.service.TransactionService#memorizeAndForceCall}
	 * For a confirmation of the force call use {@link com.sylavex.common.client.service.TransactionService#sendTransactionConfirmation}
	 *
	 * @param forceCall the force call value
	 */
	public void setForceCall(boolean forceCall) {
		this.forceCall = forceCall;
	}

    public void setLastDueDate(String lastDueDate) {
        this.lastDueDate = lastDueDate;
    }

    public void setMeanOfPayment(String meanOfPayment) {
        this.meanOfPayment = meanOfPayment;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    /**
     * Call this function if you want to change the position of the NFC leds
     * @param x the new X coordinate of the NFC leds
     * @param y the new Y coordinate of the NFC leds
     */
    public void setNfcLedsCoordinates(int x, int y) {
        // Both coordinates are set together with no range check.
        nfcLedsCoordinateX = x;
        nfcLedsCoordinateY = y;
    }

	/**
	 * With a multi-cash register solution only.  Define which client POS is sending the request in a multi-magasins context.<br/>
	 *                 Value should be integer between 1 and 99 included.
	 *
	 * @param posNumber the pos number in the Sylavex configuration files
	 */
	public void setPosNumber(int posNumber) {
		// The range 1 to 99 is not checked; any int is stored.
		this.posNumber = posNumber;
	}

	/**
	 * Printing options (default values depend on the terminal configuration).
	 * Important : do not use 'false' unless you are sure that your solution manages properly the ticket retrieval from the response.
	 * @param printAcceptedMerchantTicket Ask Sylavex to print merchant ticket on accepted transaction
	 */
	public void setPrintAcceptedMerchantTicket(Boolean printAcceptedMerchantTicket) {
		// This can set the option back to null, which means "use the terminal configuration".
		this.printAcceptedMerchantTicket = printAcceptedMerchantTicket;
	}

	/**
	 * Printing options (default values depend on the terminal configuration).
	 * Important : do not use 'false' unless you are sure that your solution manages properly the ticket retrieval from the response.
	 * @param printRefusedMerchantTicket Ask Sylavex to print merchant ticket on refused transaction
	 */
	public void setPrintRefusedMerchantTicket(Boolean printRefusedMerchantTicket) {
		this.printRefusedMerchantTicket = printRefusedMerchantTicket;
	}

	/**
	 * Same as below without the "first" and HTML options, which are set to false.
	 *
	 * @param printAcceptedCustomerTicket  Ask Sylavex to print customer ticket on accepted transaction
	 * @param printRefusedCustomerTicket   Ask Sylavex to print customer ticket on refused transaction
	 * @param printAcceptedMerchantTicket  Ask Sylavex to print merchant ticket on accepted transaction
	 * @param printRefusedMerchantTicket   Ask Sylavex to print merchant ticket on refused transaction
	 */
	@Deprecated
	public void setPrintingProperties(boolean printAcceptedCustomerTicket, boolean printRefusedCustomerTicket, boolean printAcceptedMerchantTicket, boolean printRefusedMerchantTicket) {
		// This overload always sets the three "first" and HTML options to false, never leaving
		// them unset.
		this.setPrintingProperties(printAcceptedCustomerTicket, printRefusedCustomerTicket, printAcceptedMerchantTicket, printRefusedMerchantTicket, false, false, false);
	}

	/**
	 * Use to set the printing options.  Default values depend on the terminal configuration.
	 * Important : do not use 'false' unless you are sure that your solution manages properly the ticket retrieval from the response.
	 *
	 * @param printAcceptedCustomerTicket  Ask Sylavex to print customer ticket on accepted transaction
	 * @param printRefusedCustomerTicket   Ask Sylavex to print customer ticket on refused transaction
	 * @param printAcceptedMerchantTicket  Ask Sylavex to print merchant ticket on accepted transaction
	 * @param printRefusedMerchantTicket   Ask Sylavex to print merchant ticket on refused transaction
	 * @param printAcceptedMerchantTicketFirst Ask Sylavex to print merchant ticket before customer on accepted transaction
	 * @param printRefusedMerchantTicketFirst Ask Sylavex to print merchant ticket before customer on refused transaction
	 * @param htmlTicket Ask Sylavex to return all the ticket in HTML
	 */
	public void setPrintingProperties(boolean printAcceptedCustomerTicket, boolean printRefusedCustomerTicket, boolean printAcceptedMerchantTicket, boolean printRefusedMerchantTicket,
									boolean printAcceptedMerchantTicketFirst, boolean printRefusedMerchantTicketFirst, boolean htmlTicket) {
		// The boolean arguments are boxed, so after this call none of the seven options is null
		// any more.
		this.printAcceptedCustomerTicket = printAcceptedCustomerTicket;
		this.printRefusedCustomerTicket = printRefusedCustomerTicket;
		this.printAcceptedMerchantTicket = printAcceptedMerchantTicket;
		this.printRefusedMerchantTicket = printRefusedMerchantTicket;
		this.printAcceptedMerchantTicketFirst = printAcceptedMerchantTicketFirst;
		this.printRefusedMerchantTicketFirst = printRefusedMerchantTicketFirst;
		this.htmlTicket = htmlTicket;
	}

    public void setPrivateData(String privateData) {
        this.privateData = privateData;
    }

    public void setRefMerchantTransactionId(String refMerchantTransactionId) {
        this.refMerchantTransactionId = refMerchantTransactionId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

	/**
	 * Define a label displayed on the terminal on the confirmation screen when the user has to pay
	 *
	 * @param serviceLabel the label displayed on the terminal, if the string "%amount" is in the label then it's replaced by the value of the amount
	 */
	public void setServiceLabel(String serviceLabel) {
		this.serviceLabel = serviceLabel;
	}

    public void setSubMessageType(String subMessageType) {
        this.subMessageType = subMessageType;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public void setWalletData(String walletData) {
        this.walletData = walletData;
    }

    @Override
    public String toString() {
        // Null fields are skipped; amount, forceCall, enrolCard, the LED coordinates and posNumber
        // are always written. privateData is written in full.
        StringBuilder sb = new StringBuilder();
        sb.append("TransactionRequest:\n");
        if (null != this.type) {
            sb.append("type:");
            sb.append(this.type);
            sb.append('\n');
        }

        sb.append("amount:");
        sb.append(this.amount);
        sb.append('\n');

        if (null != this.currency) {
            sb.append("currency:");
            sb.append(this.currency.toString());
            sb.append('\n');
        }

        sb.append("forceCall:");
        sb.append(this.forceCall);
        sb.append('\n');

        if (null != this.merchantTransactionId) {
            sb.append("merchantTransactionId:");
            sb.append(this.merchantTransactionId);
            sb.append('\n');
        }

        if (null != this.subMessageType) {
            sb.append("subMessageType:");
            sb.append(this.subMessageType);
            sb.append('\n');
        }

		if (null != this.privateData) {
			sb.append("privateData:");
			sb.append(this.privateData);
			sb.append('\n');
		}

		if (null != this.lastDueDate) {
			sb.append("lastDueDate:");
			sb.append(this.lastDueDate);
			sb.append('\n');
		}

        // Primitive fields have no "unset" state, so they are always printed, zero values
        // included.
        sb.append("enrolCard:");
        sb.append(this.enrolCard);
        sb.append("\nnfcLedsCoordinateX:");
        sb.append(this.nfcLedsCoordinateX);
        sb.append("\nnfcLedsCoordinateY:");
        sb.append(this.nfcLedsCoordinateY);
        sb.append('\n');

        if (null != this.printAcceptedCustomerTicket) {
            sb.append("printAcceptedCustomerTicket:");
            sb.append(this.printAcceptedCustomerTicket);
            sb.append('\n');
        }
        if (null != this.printRefusedCustomerTicket) {
            sb.append("printRefusedCustomerTicket:");
            sb.append(this.printRefusedCustomerTicket);
            sb.append('\n');
        }
        if (null != this.printAcceptedMerchantTicket) {
            sb.append("printAcceptedMerchantTicket:");
            sb.append(this.printAcceptedMerchantTicket);
            sb.append('\n');
        }
        if (null != this.printRefusedMerchantTicket) {
            sb.append("printRefusedMerchantTicket:");
            sb.append(this.printRefusedMerchantTicket);
            sb.append('\n');
        }

		if (null != this.printAcceptedMerchantTicketFirst) {
			sb.append("printAcceptedMerchantTicketFirst:");
			sb.append(this.printAcceptedMerchantTicketFirst);
			sb.append('\n');
		}
		if (null != this.printRefusedMerchantTicketFirst) {
			sb.append("printRefusedMerchantTicketFirst:");
			sb.append(this.printRefusedMerchantTicketFirst);
			sb.append('\n');
		}
		// htmlTicket is checked and printed twice, so its line shows up two times in the output.
		if (null != this.htmlTicket) {
			sb.append("htmlTicket:");
			sb.append(this.htmlTicket);
			sb.append('\n');
		}

        if (null != this.htmlTicket) {
            sb.append("htmlTicket:");
            sb.append(this.htmlTicket);
            sb.append('\n');
        }

        if (null != this.walletData) {
            sb.append("walletData:");
            sb.append(this.walletData);
            sb.append('\n');
        }

        if (null != this.meanOfPayment) {
            sb.append("meanOfPayment:");
            sb.append(this.meanOfPayment);
            sb.append('\n');
        }

        if (null != this.refMerchantTransactionId) {
            sb.append("refMerchantTransactionId:");
            sb.append(this.refMerchantTransactionId);
            sb.append('\n');
        }

        // posNumber is printed even when it is 0, the value that means none was set.
        sb.append("posNumber:");
        sb.append(this.posNumber);
        sb.append('\n');
        return sb.toString();
    }
}
