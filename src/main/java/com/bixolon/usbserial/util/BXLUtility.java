package com.bixolon.usbserial.util;

/**
 * Byte array helpers of this SDK, as in com.fenvilia.util.BXLUtility.
 */
public final class BXLUtility {

	private BXLUtility() {
	}

	/**
	 * Copies original[from, to); past the end of original the copy is zero-filled.
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		return com.fenvilia.util.BXLUtility.copyOfRange(original, from, to);
	}
}
