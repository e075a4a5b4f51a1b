package com.mirivo.smartcard;

/**
 * Provides response command APDU exchanged with the ICC.
 * For more details about response APDU see "ISO/ICE 7816-4" spec.
 * 
 */
public final class ResponseAPDU {

	/**
	 * Always at least two bytes: the last two are SW1 and SW2, and anything before them is data.
	 */
	private byte[] mAPDU = null;

	/**
	 * Creates new object with the specified bytes.
	 * @param apdu - The response result of execution of command APDU.
	 */
	public ResponseAPDU(byte[] apdu) {		
		if (apdu == null) {
			throw new NullPointerException("The apdu is null");
		}
		
		if (apdu.length < 2) {
			throw new IllegalArgumentException("The apdu.length is less than 2");
		}
		
		mAPDU = new byte[apdu.length];
		System.arraycopy(apdu, 0, mAPDU, 0, mAPDU.length);
	}
	
	/**
	 * Gets response data of the ICC.
	 * @return the response data of the ICC.
	 */
	public byte[] getData() {
		// Data is everything except the last two bytes, so a two-byte response gives an empty
		// array.
		byte[] buffer = new byte[mAPDU.length - 2];
		System.arraycopy(mAPDU, 0, buffer, 0, buffer.length);		
		return buffer;
	}
	
	/**
	 * Gets SW1 status byte. 
	 * @return the SW1 status byte.
	 */
	public int getSW1() {
		return mAPDU[mAPDU.length - 2] & 0xFF;
	}
	
	/**
	 * Gets SW2 status byte.
	 * @return the SW2 status byte.
	 */
	public int getSW2() {
		return mAPDU[mAPDU.length - 1] & 0xFF;
	}
	
	/**
	 * Gets status word.
	 * @return the status word.
	 */
	public int getSW() {
		// SW1 is the high byte, e.g. SW1 0x90 and SW2 0x00 give 0x9000.
		return (getSW1() << 8) + getSW2(); 
	}
	
	/**
	 * Gets response result of execution of command APDU.
	 * @return the response result of execution of command APDU.
	 */
	public byte[] getBytes() {
		byte[] buffer = new byte[mAPDU.length];
		System.arraycopy(mAPDU, 0, buffer, 0, buffer.length);		
		return buffer;
	}
	
	/**
	 * Returns the string representation of this object.
	 * @return string representation of this object. 
	 */
	public String toString() {
		StringBuffer res = new StringBuffer();
		// Adding 0x10000 and then dropping the first digit pads the status word to four hex
		// digits, e.g. 0x0100 becomes "0100".
		res.append("SW=" + Integer.toHexString(0x10000 + (getSW() & 0xFFFF)).toUpperCase().substring(1));
		
		if (mAPDU.length > 2) {
			res.append(",ADPU=");
		
			for (int i = 0; i < mAPDU.length - 2; i++) {
				res.append(Integer.toHexString((0x100 + (mAPDU[i] & 0xFF))).toUpperCase().substring(1));
			}
		}
		
		return res.toString();
	}
}
