/*
 * Holds one PCL payment request as text fields and builds it from a C3 command. fromC3Cmde is the
 * entry point. It classifies the C3 command and rejects any operation it cannot map. It then fills
 * in order the operation code, authorization type, cheque control, terminal number, amount,
 * currency and user data. toString renders every field for logging, showing ? for any unset one.
 */
package com.alnolix.fr.jc3api.pclapi;

import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import org.apache.log4j.Logger;

//-------------------------------------------------------------------------------------------------------
/**
 * PCL request structure.
 */
public class PclApiTransactionIn {

    /*
     * Fields.
     */
    
    // Misc.
    protected String amount_;
    /**
     * The terminal number is copied unchanged from the C3 command. The currency code is either
     * that command's numeric value or 000.
     */
    protected String terminalNumber_;
    protected String currencyCode_;

    // Meat and potatoes !
    protected String operation_;
    /**
     * fromC3Cmde sets the operation to a single-letter PCL code. The authorization type is always
     * 1 or 2, and cheque control is 1, 2 or left null.
     */
    protected String authorizationType_;
    protected String ctrlCheque_;

    // User data ...
    protected String userData1_;
	
    
    /*
     * Setters / getters.
     */
    
    public String getAmount() {
	return amount_;
    }
	
    public void setAmount(String amount) {
	amount_ = amount;
    }
    
    public String getTerminalNumber() {
	return terminalNumber_;
    }
	
    public void setTerminalNumber(String terminalNumber) {
	terminalNumber_ = terminalNumber;
    }
    
    public String getCurrencyCode() {
	return currencyCode_;
    }
	
    public void setCurrencyCode(String currencyCode) {
	currencyCode_ = currencyCode;
    }
    
    public String getOperation() {
	return operation_;
    }

    public void setOperation(String operation) {
	operation_ = operation;
    }
    
    public String getAuthorizationType() {
	return authorizationType_;
    }

    public void setAuthorizationType(String authorizationType) {
	authorizationType_ = authorizationType;
    }

    public String getCtrlCheque() {
	return ctrlCheque_;
    }

    public void setCtrlCheque(String ctrlCheque) {
	ctrlCheque_ = ctrlCheque;
    }

    public String getUserData1() {
	return userData1_;
    }

    public void setUserData1(String userData1) {
	userData1_ = userData1;
    }
    
    /*
     * toString method
     */
    
    public String toString() {
	// Each field is shown quoted, with ? in place of null, so a partly filled request can still be
	// logged.
	return (
		// Operation
		"Operation : `" + (getOperation() != null ? getOperation() : "?") + "'"
		// Terminal number.
		+ ", Terminal number : `" + (getTerminalNumber() != null ? getTerminalNumber() : "?") + "'"
		// Amount.
		+ ", Amount : `" + (getAmount() != null ? getAmount() : "?") + "'"
		// Currency code.
		+ ", Currency code : `" + (getCurrencyCode() != null ? getCurrencyCode() : "?") + "'"
		// Authorization type.
		+ ", Authorization type : `" + (getAuthorizationType() != null ? getAuthorizationType() : "?") + "'"
		// Control cheque.
		+ ", Control cheque : `" + (getCtrlCheque() != null ? getCtrlCheque() : "?") + "'"
		// User Data 1.
		+ ", User Data 1 : `" + (getUserData1() != null ? getUserData1() : "?") + "'"
		);
    }

    /*
     * Conversion methods.
     */
    
    public static PclApiTransactionIn fromC3Cmde(JC3ApiC3Cmde c3Cmde, Logger logger) {

	// A null command yields null rather than an exception, so callers must test the result.
	if (c3Cmde == null) {
	    return null;
	}

	PclApiTransactionIn pclCmde = null;

	// C3Operations.findOperation derives the operation from the whole command. Only the five
	// values tested below can be converted, and anything else ends in the exception at the bottom.
	JC3ApiConstants.C3Operations communicationType = JC3ApiConstants.C3Operations.findOperation(c3Cmde);
	
	if (
		( communicationType == JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT)
		|| (communicationType == JC3ApiConstants.C3Operations.C3_OPERATION_REFUND)
		|| (communicationType == JC3ApiConstants.C3Operations.C3_OPERATION_VOID_LAST)
		|| (communicationType == JC3ApiConstants.C3Operations.C3_OPERATION_VOID_ANY)
		|| (communicationType == JC3ApiConstants.C3Operations.C3_OPERATION_TICKET_REPRINT)
		)
	     {

	    pclCmde = new PclApiTransactionIn();



	    // Both void variants map to J, so the PCL side receives the same code whether the last
	    // transaction or any transaction is voided.
	    if (communicationType == JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT) {
		pclCmde.setOperation("C");
	    }
	    else if (communicationType == JC3ApiConstants.C3Operations.C3_OPERATION_REFUND) {
		pclCmde.setOperation("D");
	    }
	    else if (communicationType == JC3ApiConstants.C3Operations.C3_OPERATION_VOID_LAST) {
		pclCmde.setOperation("J");
	    }
	    else if (communicationType == JC3ApiConstants.C3Operations.C3_OPERATION_VOID_ANY) {
		pclCmde.setOperation("J");
	    }
	    else if (communicationType == JC3ApiConstants.C3Operations.C3_OPERATION_TICKET_REPRINT) {
		pclCmde.setOperation("K");
	    }


	    
	    // Any auto type other than forced authorization becomes 2, including a null one, since the
	    // enum comparison then fails.
	    if (c3Cmde.getcAutoTypeEnum() == JC3ApiConstants.C3AutoTypes.C3_AUTOTYPE_FORCE_AUTHORIZATION) {
		pclCmde.setAuthorizationType("1");
	    }
	    else {
		pclCmde.setAuthorizationType("2");
	    }
	    
	    // Control cheque
	    if (c3Cmde.getcCtrlCheque().equals("1")) {
		// Only the values 1 and 2 are copied. Any other value leaves ctrlCheque null, which
		// toString shows as ?.
		pclCmde.setCtrlCheque("1");
	    }
	    else if (c3Cmde.getcCtrlCheque().equals("2")) {
		pclCmde.setCtrlCheque("2");
	    }
	    
	    // Terminal number.
	    pclCmde.setTerminalNumber(c3Cmde.getcTermNum());
	    
	    // Amount.
	    if (JC3ApiUtils.isN(c3Cmde.getcAmount())) {
		// Check if amount is not too big (PCL only has 8 digits for it).
		if (Long.parseLong(c3Cmde.getcAmount()) > 99999999L) {
		    // The parsed value, not the string length, is checked. For example, 000099999999
		    // parses to 99999999 and passes. 000100000000 parses to 100000000 and lands here,
		    // aborting the whole conversion.
		    throw new IllegalArgumentException("Amount `" + c3Cmde.getcAmount() + "' is too big for PCL !");
		}
		// The accepted amount is stored as given, so leading zeros are kept and nothing is
		// reformatted.
		pclCmde.setAmount(c3Cmde.getcAmount());
	    }
	    else {
		// A non-numeric amount is replaced by zero formatted through formatN12l rather than
		// rejected.
		pclCmde.setAmount(JC3ApiUtils.formatN12l(0L));
	    }
	    
	    // Currency code.
	    if (JC3ApiUtils.isN(c3Cmde.getcCurrency())) {
			pclCmde.setCurrencyCode(c3Cmde.getcCurrency());
		}

	    else {
	    	// Currency falls back to 000 when the C3 value is not numeric.
	    	pclCmde.setCurrencyCode("000");
	    }	    
	    
	    pclCmde.setUserData1(c3Cmde.getcUserData1());
	}
	else {
	    // The message carries the raw C3 operation value to identify which command could not be
	    // converted.
	    throw new IllegalArgumentException("Failed to convert C3 command (operation " + c3Cmde.getcOperation() + ") to a PCL command !");
	}
	
	// Reached only with a populated request, because every other path above returns null or
	// throws.
	return pclCmde;
    }
    
}
