package teltato.printer.utility;

/**
 * Decoding of the printer's answer to the SDK check (PrinterHandler, process 90). The answer is
 * encrypted with the printer maker's key, which is not part of this tree (PrinterHandler only
 * holds a placeholder), so nothing can be decoded: every answer is refused, and PrinterHandler
 * reports "Check Printer Error" and starts the handshake again.
 */
public final class AES {

	private AES() {
	}

	/**
	 * @return always null: without the maker's key the answer cannot be decoded
	 */
	public static byte[] DecodeTgiiiCommand(byte[] encoded) {
		return null;
	}
}
