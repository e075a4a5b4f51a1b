package com.mirivo.biometric;

/**
 * The class provides availability to open the fingerprint image in data formats
 * ANSI or ISO.
 * 
 */
public class AnsiIso {

	private byte[] data;
	private boolean iso;

	AnsiIso(byte[] data, boolean iso) {
		this.data = data;
		this.iso = iso;
	}

	/**
	 * Renders each byte as two uppercase hex digits, high nibble first; for example bytes {0x1A,
	 * 0xF0} give "1AF0". Sign extension of negative bytes is removed by the 0xF masks.
	 */
	private static final String byteArrayToHexString(byte[] data, int offs,
			int len) {
		final char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] buf = new char[len * 2];
		int pos = 0;
		for (int i = 0; i < len; i++) {
			int c = data[offs + i];
			buf[pos++] = digits[(c >> 4) & 0xF];
			buf[pos++] = digits[(c) & 0xF];
		}
		return new String(buf, 0, pos);
	}

	/**
	 * Offsets are given in ANSI layout. For ISO records every offset of 18 or more moves back 4
	 * bytes, so offset 20 reads ISO byte 16, while offsets below 18 are used unchanged.
	 */
	private byte[] subArray(int offset, int length) {
		// The ISO header has no 4-byte product identifier, so later fields are shifted
		if (iso) {
			if (offset >= 18) {
				offset -= 4;
			}
		}

		// The bounds check runs after the ISO shift, so it tests the real position in the array.
		// The subtraction form avoids the int overflow that offset + length could cause.
		if (offset < 0 || length < 0 || offset > data.length
				|| length > data.length - offset) {
			throw new IndexOutOfBoundsException("Field at offset " + offset
					+ " with length " + length + " exceeds record length "
					+ data.length);
		}

		byte[] buf = new byte[length];
		System.arraycopy(data, offset, buf, 0, length);

		return buf;
	}

	/**
	 * Reads the field as an unsigned big-endian number. Fields longer than 4 bytes keep only their
	 * last 4 bytes, because earlier bytes are shifted out of the int; for example the 6-byte
	 * record length 00 00 00 00 01 2C gives 300.
	 */
	private int subArrayToInt(int offset, int length) {
		byte[] buf = subArray(offset, length);
		int value = 0;

		for (int i = 0; i < buf.length; i++) {
			value <<= 8;
			value |= buf[i] & 0x000000FF;
		}

		return value;
	}

	/**
	 * Uses the platform default charset and trims surrounding whitespace and control bytes, such
	 * as a trailing zero byte.
	 */
	private String subArrayToString(int offset, int length) {
		byte[] buf = subArray(offset, length);
		return new String(buf).trim();
	}

	/**
	 * Get all image as a byte array.
	 * 
	 * @return Image as a byte array
	 */
	public byte[] getData() {
		// Returns the internal array itself, so changes made by a caller are seen by every later
		// getter.
		return this.data;
	}

	/**
	 * Get the general header record of all records as byte array.
	 * 
	 * @return Array of byte containing the general header
	 */
	public byte[] getHeader() {
		// The ISO general header is 4 bytes shorter than the ANSI one (46 against 50) because it
		// has no product identifier field.
		if (iso) {
			return subArray(0, 46);
		}

		return subArray(0, 50);
	}

	/**
	 * Get the general header record of all records as hex-string.
	 * 
	 * @return hex-string representing general header.
	 */
	public String getHeaderAsHexString() {
		byte[] buf = getHeader();
		return byteArrayToHexString(buf, 0, buf.length);
	}

	/**
	 * Get Format Identifier as a string.
	 * 
	 * @return String representing Format Identifier.
	 */
	public String getFormatIdentifierAsString() {
		return subArrayToString(0, 4);
	}

	/**
	 * Get Format Identifier as a byte array.
	 * 
	 * @return Byte array representing Format Identifier.
	 */
	public byte[] getFormatIdentifier() {
		return subArray(0, 4);
	}

	/**
	 * Get Version number of standard as trimmed string.
	 * 
	 * @return String representing the Version number.
	 */
	public String getVersionNumberAsString() {
		return subArrayToString(4, 4);
	}

	/**
	 * Get Version number of standard as byte array.
	 * 
	 * @return Byte array representing the Version number.
	 */
	public byte[] getVersionNumber() {
		return subArray(4, 4);
	}

	/**
	 * Get Length of the total record data block in bytes.
	 * 
	 * @return Length of the total record data block in bytes.
	 */
	public int getRecordLength() {
		return subArrayToInt(8, 6);
	}

	/**
	 * Get Product identifier, uniquely identifying the firmware/hardware pair.
	 * For ISO records an all-zero array is returned.
	 * 
	 * @return Array of byte representing the Product Identifier.
	 */
	public byte[] getProductIdentifier() {
		// ISO records have no such field, so a fresh 4-byte zero array is returned instead of
		// reading the data.
		if (iso) {
			return new byte[4];
		}

		return subArray(14, 4);
	}

	/**
	 * Get Product identifier, uniquely identifying the firmware/hardware pair
	 * as hex-string.
	 * 
	 * @return hex-string representing the Product Identifier.
	 */
	public String getProductIdentifierAsHexString() {
		byte[] buf = getProductIdentifier();
		return byteArrayToHexString(buf, 0, buf.length);
	}

	/**
	 * Get Capture Device ID.
	 * 
	 * @return Array of bytes representing the the capture device ID.
	 */
	public byte[] getCaptureDeviceID() {
		return subArray(18, 2);
	}

	/**
	 * Get Capture Device ID as hex-string.
	 * 
	 * @return hex-string representing the the capture device ID.
	 */
	public String getCaptureDeviceIDAsHexString() {
		byte[] buf = getCaptureDeviceID();
		return byteArrayToHexString(buf, 0, buf.length);
	}

	/**
	 * Get Image Acquisition Level.
	 * 
	 * @return Image Acquisition Level representing as integer.
	 */
	public int getImageAsquisionLevel() {
		return subArrayToInt(20, 2);
	}

	/**
	 * Get Number of Fingers images in the record.
	 * 
	 * @return Integer representing the Number of Fingers images.
	 */
	public int getNumberOfFingers() {
		return subArrayToInt(22, 1);
	}

	/**
	 * Get Scale units — the units used in the generic header record fields.
	 * 
	 * @return Scale units representing as integer.
	 */
	public int getScaleUnits() {
		return subArrayToInt(23, 1);
	}

	/**
	 * Get Scan resolution, horizontal — pixels/cm or pixels/inch.
	 * 
	 * @return Scan resolution, horizontal.
	 */
	public int getScanResolutionHorz() {
		return subArrayToInt(24, 2);
	}

	/**
	 * Get Scan resolution, vertical — pixels/cm or pixels/inch.
	 * 
	 * @return Scan resolution, vertical
	 */
	public int getScanResolutionVert() {
		return subArrayToInt(26, 2);
	}

	/**
	 * Get Image resolution, horizontal — pixels/cm or pixels/inch.
	 * 
	 * @return Image resolution, horizontal
	 */
	public int getImageResolutionHorz() {
		return subArrayToInt(28, 2);
	}

	/**
	 * Get Image resolution, vertical — pixels/cm or pixels/inch.
	 * 
	 * @return Image resolution, vertical
	 */
	public int getImageResolutionVert() {
		return subArrayToInt(30, 2);
	}

	/**
	 * Get Pixel depth.
	 * 
	 * @return Pixel depth in bits per pixel.
	 */
	public int getPixelDepth() {
		return subArrayToInt(32, 1);
	}

	/**
	 * Get Image Compression Algorithm.
	 * 
	 * @return Image Compression Algorithm.
	 */
	public int getImageCompressionAlgorithm() {
		return subArrayToInt(33, 1);
	}

	/**
	 * Get Length of the block including Fingerprint Image Data Block Header.
	 * 
	 * @return Length of the block including Fingerprint Image Data Block
	 *         Header.
	 */
	public int getFingerDataBlockLength() {
		// This 4-byte length counts the finger block header as well, which getImageData subtracts.
		return subArrayToInt(36, 4);
	}

	/**
	 * Get Finger Position.
	 * 
	 * @return Finger Position as integer.
	 */
	public int getFingerPosition() {
		return subArrayToInt(40, 1);
	}

	/**
	 * Get Count of views.
	 * 
	 * @return Count of views.
	 */
	public int getCountOfViews() {
		return subArrayToInt(41, 1);
	}

	/**
	 * Get View number.
	 * 
	 * @return View number.
	 */
	public int getViewNumber() {
		return subArrayToInt(42, 1);
	}

	/**
	 * Get Finger Image Quality.
	 * 
	 * @return Finger Image Quality.
	 */
	public int getFingerImageQuality() {
		return subArrayToInt(43, 1);
	}

	/**
	 * Get Impression Type.
	 * 
	 * @return Impression Type.
	 */
	public int getImpressionType() {
		return subArrayToInt(44, 1);
	}

	/**
	 * Get Horizontal line length in pixels (pixels per row, width).
	 * 
	 * @return Horizontal line length in pixels (pixels per row, width).
	 */
	public int getHorizontalLineLength() {
		return subArrayToInt(45, 2);
	}

	/**
	 * Get Vertical line length in pixels (columns per paralel line, height).
	 * 
	 * @return Vertical line length in pixels (columns per paralel line, height).
	 */
	public int getVerticalLineLength() {
		return subArrayToInt(47, 2);
	}

	/**
	 * Get image data as a array of bytes.
	 * 
	 * @return array of bytes, containing the image data.
	 */
	public byte[] getImageData() {
		// Image bytes start after the 50-byte ANSI header; subArray moves this offset to 46 for
		// ISO. The length is the block length minus its 14-byte header; for example a block length
		// of 1014 gives 1000 image bytes. A block length below 14 gives a negative length, and
		// subArray throws IndexOutOfBoundsException.
		return subArray(50, getFingerDataBlockLength() - 14);
	}

	/**
	 * Get string representation of the class type.
	 */
	@Override
	public String toString() {
		if (iso) {
			return "ISO/IEC 19794-4-2005 Finger Image-Based Data Interchange Format Record";
		}

		return "ANSI INCITS 381-2004 Finger Image-Based Data Interchange Format Record";
	}
}
