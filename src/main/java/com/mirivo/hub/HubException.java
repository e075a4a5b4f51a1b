/*
 * An IOException carrying the device's nonzero reply status code. The message is picked from the
 * Hub.ERROR_* codes, and any other code falls back to a generic text.
 */
package com.mirivo.hub;

import java.io.IOException;

public class HubException extends IOException 
{    
    private static final long serialVersionUID = 4437570561412800014L;
    
    /**
     * Stored as passed; transmit supplies an unsigned value from 1 to 255.
     */
    private final int mErrorCode;

    public HubException(int errorCode) {
        super(getDescription(errorCode));
        mErrorCode = errorCode;
    }
    
    public int getErrorCode() {
        return mErrorCode;
    }
    
    /**
     * For example, 0x13 gives "Communication error" and 7 gives "Unknown error code 7".
     */
    private static String getDescription(int errorCode) 
    { 
        switch (errorCode) 
        {
        case Hub.ERROR_INVALID_LENGTH:
            return "Wrong data field length";

        case Hub.ERROR_SLAVE:
            return "Slave ID is not available";
            
        case Hub.ERROR_INVALID_COMMAND:
            return "Invalid command INS";

        case Hub.ERROR_TIMEOUT:        
            return "Timeout occurred during command reception";
            
        case Hub.ERROR_COMMUNICATION:
            return "Communication error";
         
        case Hub.ERROR_NVRAM:
            return "Error with NV memory";
        }
        
        return "Unknown error code " + errorCode; 
    }
}
