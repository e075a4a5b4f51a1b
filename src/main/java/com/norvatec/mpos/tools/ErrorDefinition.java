/*
 * Defines the application error codes as enum constants, each with an integer code, a padded
 * string form from getStringCode, and a reverse lookup from integer back to constant. Callers
 * store the string form as responseCode and use it as the key into the code message bundle.
 */
package com.norvatec.mpos.tools;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ErrorDefinition
{
	OTHER(3), 
	SEND_SMS_FAILS(10), SEND_EMAIL_FAILS(20), BLUETOOTH_DEACTIVATE(100), NO_GSM(101), CONNECTION_INTERNET_FAILS(110), CONNECTION_READER_FAILS(120), CONNECTION_SERVER_FAILS(130), 
	LOGIN_PASSWORD_INCORRECT(200), APP_BAD_VERSION(201), INFORMATION_INCOMPLETE(210), FORMAT_INCORRECT(220), TRANSACTION_ALREADY_PROCESSED(230), 
	TRANSACTION_REFUSED(300), TRANSACTION_WAITING_STATE(399), LOGIN_FAILS(301), SESSION_EXPIRE(302), TRANSACTION_UNKNOWN(303), LOGIN_REQUIRED(304), 
	TRANSACTION_ALREADY_CANCEL(350); 

    private int code;
	private ErrorDefinition(int errorCode)
	{
		this.code = errorCode;
	}

	public int getCode() {
		return code;
	}
	public String getStringCode() {
		return StringUtils.lPadding(Integer.toString(code), '0', 3);
	}

    /**
     * Filled once when the class loads; get returns null for an integer that no constant carries.
     */
    private static final Map<Integer, ErrorDefinition> lookup = new HashMap<Integer, ErrorDefinition>();	

    static {
        for (ErrorDefinition s : EnumSet.allOf(ErrorDefinition.class))
             lookup.put(s.getCode(), s);
    }
    
    
    
    public static ErrorDefinition get(int code) { 
         return lookup.get(code); 
    }

	
}
