/*
 * IOException subtype carrying an optional numeric reader error code. The int constructor both
 * stores the code and turns it into a fixed English message through getDescription, while the
 * other constructors leave the code at 0.
 */
package com.mirivo.universalreader;

import java.io.IOException;

/**
 * The exception will be thrown by Universal Reader when some error occurs.
 * 
 */
public final class UniversalReaderException extends IOException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays 0 unless the int constructor is used, and 0 is also the code whose description reads
	 * as success, so callers cannot tell the two apart by code alone.
	 */
	private int mErrorCode = 0;
	
	public UniversalReaderException() {
	}
	
	public UniversalReaderException(String message) {
		super(message);
	}
	
	/**
	 * Code -5 gives the Mifare CRC message; an unlisted code such as 42 gives "Unspecify error
	 * code 42".
	 */
	public UniversalReaderException(int errorCode) {
		super(getDescription(errorCode));
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
	
	/**
	 * Codes 0..6 and 16..19 cover general and barcode reader results, and -1..-14 cover Mifare
	 * errors; any other value falls to the default text, which embeds the number.
	 */
	private static String getDescription(int errorCode) {
		String description = "";
		
		switch (errorCode) {
		case 0: description = "Operation sucessful"; break;
		case 1: description = "Invalid command code"; break;
		case 2: description = "Command not permitted"; break;
		case 3: description = "Card error"; break;
		case 4: description = "Syntax error"; break;
		case 5: description = "No response from device"; break;
		case 6: description = "No data available"; break;
		case 16: description = "Barcode reader communication error"; break;
		case 17: description = "No barcode read"; break;
		case 18: description = "Barcode reader invalid command"; break;
		case 19: description = "Barcode reader not present"; break;
		case -1: description = "Mifare timeout error"; break;
		case -2: description = "Mifare collision error"; break;
		case -3: description = "Mifare parity error"; break;
		case -4: description = "Mifare frame error"; break;
		case -5: description = "Mifare CRC error"; break;
		case -6: description = "Mifare FIFO overflow"; break;
		case -7: description = "Mifare EEPROM error"; break;
		case -8: description = "Mifare invalid key"; break;
		case -9: description = "Mifare generic error"; break;
		case -10: description = "Mifare authentication error"; break;
		case -11: description = "Mifare code error"; break;
		case -12: description = "Mifare bit count error"; break;
		case -13: description = "Mifare access error"; break;
		case -14: description = "Mifare value error"; break;
		default: description = "Unspecify error code " + errorCode; break;
		}
		
		return description;
	}
}
