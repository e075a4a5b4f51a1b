package com.hp.android.possdk;

import android.os.DeadObjectException;
import android.os.RemoteException;

import jpos.JposConst;
import jpos.JposException;

/**
 * Turns the failures of a service call into JposExceptions. The service cannot send a
 * JposException across Binder, so it throws a SecurityException whose message carries the JavaPOS
 * codes as "errorCode[,errorCodeExtended]:description"; a message in another form becomes a
 * failure (JPOS_E_FAILURE). A RemoteException means the service could not be reached
 * (JPOS_E_NOSERVICE).
 */
public class CommonUtil {

	private CommonUtil() {
	}

	public static JposException convert2JposException(Exception e) {
		if (e instanceof JposException) {
			return (JposException) e;
		}
		if (e instanceof DeadObjectException || e instanceof RemoteException) {
			return new JposException(JposConst.JPOS_E_NOSERVICE, "POS service not available", e);
		}
		String message = (e == null) ? null : e.getMessage();
		if (message != null) {
			int colon = message.indexOf(':');
			if (colon > 0) {
				String codes = message.substring(0, colon).trim();
				String description = message.substring(colon + 1).trim();
				try {
					int comma = codes.indexOf(',');
					if (comma > 0) {
						return new JposException(Integer.parseInt(codes.substring(0, comma).trim()),
								Integer.parseInt(codes.substring(comma + 1).trim()), description, e);
					}
					return new JposException(Integer.parseInt(codes), description, e);
				} catch (NumberFormatException notCodes) {
					// Not the coded form: a plain failure below.
				}
			}
		}
		return new JposException(JposConst.JPOS_E_FAILURE, message == null ? "Service call failed" : message, e);
	}

	public static JposException generateUnknownJposException(Exception e) {
		return new JposException(JposConst.JPOS_E_FAILURE, "Unknown error: " + (e == null ? "" : e.toString()), e);
	}

	public static JposException generateNoOpenJposException() {
		return new JposException(JposConst.JPOS_E_CLOSED, "Control not opened");
	}
}
