package com.mirivo.smartcard;

/**
 * Provides Answer To Reset of the ICC.
 * For more details about answer of reset see "ISO/ICE 7816-3" and "ISO/ICE 7816-4" specs. 
 *
 */
public final class AnswerToReset {

	/**
	 * The type of RESET is performed.
	 * @see #getProtocol()
	 */
	public static final int PROTOCOL_T0 = 0;
	
	/**
	 * The type of RESET is performed.
	 * @see #getProtocol()
	 */
	public static final int PROTOCOL_T1 = 1;
	
	/**
	 * Always holds at least one byte: byte 0 is the protocol, and the rest is the answer data.
	 */
	private byte[] mATR;
	
	/**
	 * Creates new object with the specified bytes. 
	 * @param atr The answer to reset.
	 */
	public AnswerToReset(byte[] atr) {
		if (atr == null) {
			throw new NullPointerException("The atr is null");
		}
		
		if (atr.length < 1) {
			throw new IllegalArgumentException("The atr.length is less than 1");
		}
	
		// Copied so that later changes to the caller's array do not alter this object.
		mATR = new byte[atr.length];
		System.arraycopy(atr, 0, mATR, 0, mATR.length);
	}

	/**
	 * Gets RESET type. 
	 * @return the type of RESET is performed.
	 * @see #PROTOCOL_T0
	 * @see #PROTOCOL_T1
	 */
	public int getProtocol() {
		// Masked so that byte values above 0x7F come back as 128..255 rather than as negative
		// numbers.
		return mATR[0] & 0xFF;
	}
	
	/**
	 * Gets answer to reset execution for the ICC.
	 * @return the answer of the ICC.
	 */
	public byte[] getData() {
		// One byte shorter than the stored answer, so a one-byte answer gives an empty array.
		byte[] buffer = new byte[mATR.length - 1];
		System.arraycopy(mATR, 1, buffer, 0, buffer.length);		
		return buffer;
	}
	
	/**
	 * Gets answer to reset execution for the ICC. 
	 * @return the complete answer to reset, including the protocol byte.
	 */
	public byte[] getBytes() {
		byte[] buffer = new byte[mATR.length];
		System.arraycopy(mATR, 0, buffer, 0, buffer.length);		
		return buffer;
	}

	/**
	 * Returns the string representation of this object.
	 * @return string representation of this object. 
	 */
	public String toString() {
		StringBuffer res = new StringBuffer();
		res.append("Protocol=" + getProtocol());
		
		if (mATR.length > 1) {
			res.append(",ATR=");
			
			for (int i = 1; i < mATR.length; i++) {
				// Adding 0x100 and then dropping the first digit pads each byte to two hex digits,
				// e.g. 0x0A gives "10A", then "0A".
				res.append(Integer.toHexString((0x100 + (mATR[i] & 0xFF))).toUpperCase().substring(1));
			}
		}
		
		return res.toString();
	}
}
