/*
 * Holds a PCL payment response as text fields and turns it into a C3 response. toC3Rspn builds a
 * plain or extended response depending on its flag. It copies the error, currency and user data,
 * reformats a numeric amount and trims the private data to the response's FFU length. toString
 * renders every field for logging, with ? for unset ones.
 */
package com.alnolix.fr.jc3api.pclapi;

import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiC3RspnExt;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import org.apache.log4j.Logger;

//-------------------------------------------------------------------------------------------------------
/**
 * PCL response structure.
 */
public class PclApiTransactionOut {

    /*
     * Fields.
     */
    
    // Misc.
    protected String c3Error_;
    protected String amount_;
    protected String currencyCode_;
    protected String terminalNumber_;

    // User data ...
    protected String userData1_;

    // Private data ... (these "private data" have nothing to do with the ones refered to in JC3Api properties !)
    protected String privateData_;
    
    /*
     * Setters / getters.
     */
    
    public String getAmount() {
	return amount_;
    }
	
    public void setAmount(String amount) {
	amount_ = amount;
    }
    
    public String getC3Error() {
	return c3Error_;
    }
	
    public void setC3Error(String c3Error) {
	c3Error_ = c3Error;
    }
    
    public String getCurrencyCode() {
	return currencyCode_;
    }
	
    public void setCurrencyCode(String currencyCode) {
	currencyCode_ = currencyCode;
    }
    
    public String getTerminalNumber() {
	return terminalNumber_;
    }
	
    public void setTerminalNumber(String terminalNumber) {
	terminalNumber_ = terminalNumber;
    }
    
    public String getUserData1() {
	return userData1_;
    }
	
    public void setUserData1(String userData1) {
	userData1_ = userData1;
    }
    
    public String getPrivateData() {
	return privateData_;
    }
	
    public void setPrivateData(String privateData) {
	privateData_ = privateData;
    }
    
    /*
     * toString method
     */
    
    public String toString() {
	// Each field is shown quoted, with ? in place of null.
	return (
		// C3 error.
		"C3 Error : `" + (getC3Error() != null ? getC3Error() : "?") + "'"
		// Amount.
		+ ", Amount : `" + (getAmount() != null ? getAmount() : "?") + "'"
		// Currency.
		+ ", Currency code : `" + (getCurrencyCode() != null ? getCurrencyCode() : "?") + "'"
		// Terminal number.
		+ ", Terminal number : `" + (getTerminalNumber() != null ? getTerminalNumber() : "?") + "'"
		// User Data 1.
		+ ", User Data 1 : `" + (getUserData1() != null ? getUserData1() : "?") + "'"
		// Private data (sic ...)
		+ ", Private data : `" + (getPrivateData() != null ? getPrivateData() : "?") + "'"
		);
    }

    /*
     * Conversion methods.
     */
    
    public JC3ApiC3Rspn toC3Rspn(boolean extended, String c3TerminalNumber, Logger logger) {

	JC3ApiC3Rspn c3Rspn = null;
	
	// JC3ApiC3RspnExt is assignable to JC3ApiC3Rspn, so the rest of the method fills both kinds
	// through the same setters.
	if (!extended) {
	    c3Rspn = new JC3ApiC3Rspn();
	}
	else {
	    c3Rspn = new JC3ApiC3RspnExt();
	}
	
	c3Rspn.setcC3ErrorStr(getC3Error());
	// The terminal number comes from the parameter, not from terminalNumber_, which this
	// conversion never reads.
	c3Rspn.setcTermNum(c3TerminalNumber);
	
	// A numeric amount is parsed to a long and reformatted with formatN12l, so 1250 is passed as
	// 1250L before formatting. A null or non-numeric amount leaves the C3 amount untouched.
	if (getAmount() != null && JC3ApiUtils.isN(getAmount())) {
	    c3Rspn.setcAmount(JC3ApiUtils.formatN12l(Long.parseLong(getAmount())));
	}
	
	c3Rspn.setcCurrencyCode(getCurrencyCode());
	
	// Ticket availability is always reported as false by this conversion.
	c3Rspn.setcTicketAvailable(false);
	
	c3Rspn.setcUserData1(getUserData1());

	// Private data, cut to the FFU field size.
	String strippedPrivateData = getPrivateData();
	
	if (strippedPrivateData != null) {
	    // The length of the FFU value already held by the new response sets the limit.
	    int rspnFFUSize = c3Rspn.getFFU().length();
		
	    if (strippedPrivateData.length() > rspnFFUSize) {
		// For example, with an FFU of length 4, the private data ABCDEFG is cut to ABCD. Shorter
		// data replaces the FFU unchanged, so the FFU may end up shorter than before.
		c3Rspn.setFFU(strippedPrivateData.substring(0, rspnFFUSize));
	    }
	    else {
		c3Rspn.setFFU(strippedPrivateData);
	    }
	}
	
	// When private data is null, the FFU keeps whatever the response was created with.
	return c3Rspn;
    }
}
