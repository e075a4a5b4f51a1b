/*
 * Contract for cheque operations: implementers must handle messages, while the start, end and
 * MICR-read hooks default to doing nothing.
 */
package fr.zalritia.core.printer;

/**
 * callback pour le contrôle des chèques
 */
public interface CheckControlCallback {

	class AskDataException extends Exception {
		public AskDataException(String str) {
			super(str);
		}
	}

	void onMessage(String message);

	default void onStart() { }

	default void onEnd(boolean success) { }
	default void onMICRRead(String micr) { }

}
