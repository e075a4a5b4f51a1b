/*
 * Turns failures reported by the touch chip reader into exceptions that carry a numeric error code
 * and a readable message. TouchChip.parseResponse reads the decimal status at the start of a reply
 * and, when it is not zero, throws this with the negated value. A reply starting with 1043
 * therefore becomes code -1043 with the message "Requested slot was not found". TouchChip also
 * throws it with a plain message for malformed replies it detects itself, such as a bad image
 * length. Because it extends IOException, a handler that wants the code must catch this type
 * before IOException.
 */
package com.mirivo.biometric;

import java.io.IOException;

/**
 * The class provides errors produced by the touch chip.
 * 
 */
public final class TouchChipException extends IOException {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the negative reader status code, or 0 when the exception was built from a message or
	 * with no arguments; each constructor sets it once.
	 */
	private int mErrorCode;

	/**
	 * Carries neither a message nor a code, so getErrorCode returns 0.
	 */
	public TouchChipException() {
		mErrorCode = 0;
	}

	/**
	 * Used for problems found on the host side rather than reported by the reader; the code stays
	 * 0 and the given text becomes the message.
	 */
	public TouchChipException(String detailMessage) {
		super(detailMessage);
		mErrorCode = 0;
	}

	/**
	 * The message comes from getDescription, evaluated in the super call before the field is
	 * assigned. The code is expected to be negative, since TouchChip passes the negated status
	 * digits.
	 */
	public TouchChipException(int errorCode) {
		super(getDescription(errorCode));
		mErrorCode = errorCode;
	}

	/**
	 * Returns the code exactly as stored, so a caller can compare it against the negative values
	 * listed in getDescription.
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Maps a code to text. The outer switch covers listed codes in the -30xxx and -10xx ranges,
	 * and anything it does not match drops to the default branch.
	 */
	private static String getDescription(int errorCode) {
		switch (errorCode) {
		case -30099:
			return "Internal error";
		case -30013:
			return "Templates or images cannot be combined";
		case -30012:
			return "Missing information";
		case -30011:
			return "Error in data format";
		case -30010:
			return "Error in output encoding";
		case -30009:
			return "Error in input decoding";
		case -30008:
			return "Unknown data type was provided or requested";
		case -30007:
			return "Unknown envelope type was provided or requested";
		case -30006:
			return "Provided buffer is too small";
		case -30005:
			return "Functionality is not supported by this library version";
		case -30003:
			return "Bad parameter was provided";
		case -30002:
			return "Memory allocation failure";
		case -30001:
			return "Generic error";
		case -1001:
			return "General or unknown error status";
		case -1002:
			return "PerfectTrust API wasn't initialized";
		case -1003:
			return "PerfectTrust API has been already initialized";
		case -1004:
			return "Invalid parameter error";
		case -1005:
			return "Invalid handle error";
		case -1006:
			return "Not enough memory to process given operation";
		case -1007:
			return "Failure of external memory allocation function";
		case -1008:
			return "Passed data are too large";
		case -1009:
			return "Not enough permanent memory to store data";
		case -1010:
			return "There is more data to return than the supplied buffer can contain";
		case -1033:
			return "Function failed";
		case -1036:
			return "Invalid form of PT_INPUT_BIR structure";
		case -1037:
			return "TFM has returned wrong or unexpected response";
		case -1038:
			return "Not enough memory on TFM to process given operation";
		case -1039:
			return "Connection is already opened";
		case -1040:
			return "Cannot connect to TFM";
		case -1041:
			return "Timeout elapsed";
		case -1042:
			return "Bad biometric template";
		case -1043:
			return "Requested slot was not found";
		case -1044:
			return " Attempt to export anti spoofing info from TFM";
		case -1045:
			return "Attempt to import anti spoofing info to TFM";
		case -1046:
			return "Access to operation is denied";
		case -1049:
			return "No template was captured in current session";
		case -1050:
			return "Timeout for biometric operation has expired";
		case -1051:
			return "Failure of template consolidation";
		case -1052:
			return "Biometric operation canceled";
		case -1053:
			return "Authentication failed";
		case -1054:
			return "Unknown command";
		case -1055:
			return "Power off attempt failed";
		case -1056:
			return "Function or service is not implemented";
		case -1057:
			return "General communication error";
		case -1058:
			return "Session was terminated";
		case -1059:
			return "Touch chip error occurred";
		case -1060:
			return "I2C EEPROM error occurred";
		case -1061:
			return "Purpose parameter or BIR's purpose is invalid for given operation";
		case -1062:
			return "Finger swipe is too bad for image reconstruction";

		case -1063:
			return "Requested functionality or value of parameter is not supported";
		case -1064:
			return "Calibration failed";
		case -1065:
			return "Anti spoofing data were not captured";
		case -1066:
			return "Sensor latch-up event detected";
		case -1067:
			return "Diagnostics failed";
		case -1068:
			return "Attempt to upgrade to same firmware version";
		case -1069:
			return "No sensor";
		case -1070:
			return "The measured values are out of allowable limits";
		case -1071:
			return "Too many bad lines";
		case -1072:
			return "Sensor is not repairable";
		case -1073:
			return "Gain offset calibration error";
		case -1074:
			return "Asynchronous power shut down";
		case -1075:
			return "Attempt to upgrade to older firmware version";
		case -1076:
			return "Connection interrupted because of suspend request";
		case -1077:
			return "Device not found";
		case -1078:
			return "Device doesn't work as expected";
		case -1079:
			return "Host hardware doesn't support requested communication speed";
		case -1080:
			return "Sensor is not calibrated";
		case -1081:
			return "Firmware is missing or corrupted, device is running in safe mode";
		case -1082:
			return "Sensor hardware error occurred";
		case -1083:
			return "Session was not authenticated yet";
		case -1084:
			return "Secure channel has been already established";
		case -1085:
			return "Overflow of One Time Password sequence number";
		case -1086:
			return "General NVM error";
		case -1087:
			return "NVM write operation failed";
		case -1088:
			return "NVM read operation failed";
		case -1089:
			return "Attempt to access non-existing internal NVM file";
		case -1090:
			return "General crypto error";
		case -1091:
			return "Requested cryptographic mechanism is not supported";
		case -1092:
			return "Padding error detected during crypto operation";
		case -1093:
			return "Key too long case probably due to the export regulations";
		case -1094:
			return "Bad symmetric key used";
		case -1095:
			return "HW random number generator initialization failed";
		case -1096:
			return "Device is already opened for exclusive access by somebody else";
		case -1097:
			return "Used wrong finger data access rights";
		case -1098:
			return "Last match data don't exist";
		case -1099:
			return "No data found";

		default:
			// Gives 0 and the small codes -1 to -7 a second chance. A code matched by neither
			// switch leaves this inner switch without returning.
			switch (errorCode) {

			case 0:
				return "Success return status";
			case -1:
				return "Invalid command";
			case -2:
				return "Invalid command length";
			case -3:
				return "Identify error";
			case -4:
				return "Invalid command parameter";
			case -5:
				return "No data";
			case -6:
				return "Not enough internal memory for the requested operation";
			case -7:
				return "Duplication error";
			}
		}

		// Reached for every unlisted code, including gaps inside the ranges: -1047, -30004 or a
		// positive 1043 each give "Unspecify error code" followed by the number.
		return "Unspecify error code " + errorCode;
	}
}
