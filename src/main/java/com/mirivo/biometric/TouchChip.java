package com.mirivo.biometric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This is base class for all readers support touch chips. It provides methods
 * for all available touch chip commands.
 */
public abstract class TouchChip {
	/**
	 * Biometric record format which must be used with image operations.
	 */
	public static final int IMAGE_FORMAT_ANSI = 0;

	/**
	 * Biometric record format which must be used with image operations.
	 */
	public static final int IMAGE_FORMAT_ISO = 1;

	/**
	 * Biometric record format which must be used with image operations.
	 */
	public static final int IMAGE_FORMAT_RAW = 2;

	/**
	 * Biometric record compression algorithm which must be used with image
	 * operations.
	 */
	public static final int IMAGE_COMPRESSION_NONE = 0;

	/**
	 * Biometric record compression algorithm which must be used with image
	 * operations.
	 */
	public static final int IMAGE_COMPRESSION_WSQ = 1;

	/**
	 * Biometric record image size which must be used with image operations.
	 */
	public static final int IMAGE_SIZE_SMALL = 0;

	/**
	 * Biometric record image size which must be used with image operations.
	 */
	public static final int IMAGE_SIZE_LARGE = 1;

	/**
	 * Biometric record format which must be used with template operations.
	 */
	public static final int TEMPLATE_FORMAT_NATIVE = 0;

	/**
	 * Biometric record format which must be used with template operations.
	 */
	public static final int TEMPLATE_FORMAT_ANSI = 1;

	/**
	 * Biometric record format which must be used with template operations.
	 */
	public static final int TEMPLATE_FORMAT_ISO_FMR = 2;

	/**
	 * Biometric record format which must be used with template operations.
	 */
	public static final int TEMPLATE_FORMAT_ISO_FMC_N = 3;

	/**
	 * Biometric record format which must be used with template operations.
	 */
	public static final int TEMPLATE_FORMAT_ISO_FMC_C = 4;

	/**
	 * Called to send a command and receives response from the reader.
	 */
	protected abstract byte[] transmit(byte[] data) throws IOException;

	/**
	 * Parse response buffer and return received data as bytes or throw an
	 * exception in case of appropriate negative result is received from the
	 * reader.
	 * 
	 * @param data
	 *            Buffer to parse
	 * @return Response data as bytes
	 * @throws TouchChipException
	 *             if error response received from the reader
	 * @throws IOException
	 */
	private byte[] parseResponse(byte[] data) throws TouchChipException,
			IOException {
		int i, code = 0;

		for (i = 0; i < data.length; i++) {
			int c = data[i] & 0xFF;
			if ((c >= '0') && (c <= '9')) {
				break;
			}
		}

		for (; i < data.length; i++) {
			int c = data[i] & 0xFF;
			if ((c >= '0') && (c <= '9')) {
				code = code * 10 + (c - '0');
			} else {
				// Steps past the one separator byte after the digits. If the data ends right after
				// the digits, i equals data.length and the payload is empty.
				i++;
				break;
			}
		}

		// A response with no digits at all leaves code at 0 and i at data.length, so it counts as
		// success with an empty payload.
		if (code != 0) {
			throw new TouchChipException(-code);
		}

		byte[] buf = new byte[data.length - i];

		System.arraycopy(data, i, buf, 0, buf.length);

		return buf;
	}

	/**
	 * Parse response buffer and return received data as string or throw an
	 * exception in case of appropriate negative result is received from the
	 * reader.
	 * 
	 * @param data
	 *            Buffer to parse
	 * @return Response data as string
	 * @throws TouchChipException
	 *             if error response received from the reader
	 * @throws IOException
	 */
	private String parseResponseAsString(byte[] data) throws TouchChipException,
			IOException {
		return new String(parseResponse(data));
	}

	/**
	 * Enroll identity. Enroll the identity with your personal label/descriptor
	 * into (PerfectTrust) PT library storage. Identity is label/descriptor
	 * (max. 100 bytes long) of the new identity.
	 * 
	 * @param identity
	 *            User provided identity as byte array.
	 * @return Slot ID of the enrolled identity
	 * @throws TouchChipException
	 *             if operation is failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public int enrolIdentity(byte[] identity) throws TouchChipException,
			IOException {
		// The length is sent in one byte, and the reader accepts at most 100 identity bytes.
		if (identity.length > 100) {
			throw new IllegalArgumentException(
					"The parameter 'identity' contains too much data");
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0xA1);
		os.write(identity.length);
		os.write(identity);

		return Integer.parseInt(parseResponseAsString(transmit(os
				.toByteArray())));
	}

	/**
	 * Enroll identity. Enroll the identity with your personal label/descriptor
	 * into (PerfectTrust) PT library storage. Identity is label/descriptor
	 * (max. 100 bytes long) of the new identity.
	 * 
	 * @param identity
	 *            User provided identity as string.
	 * @return Slot ID of the enrolled identity
	 * @throws TouchChipException
	 *             if operation is failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public int enrolIdentity(String identity) throws TouchChipException,
			IOException {
		// Uses the platform default charset, so the byte count checked against 100 can exceed the
		// number of characters.
		return enrolIdentity(identity.getBytes());
	}

	/**
	 * Delete identity from storage slot. Delete the identity from specified
	 * slot of (PerfectTrust) PT library storage.
	 * 
	 * @param slot
	 *            Slot ID of the enroled identity
	 * @throws TouchChipException
	 *             if operation failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public void deleteIdentity(int slot) throws TouchChipException, IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0xA2);
		// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so slot numbers above 255
		// wrap around.
		os.write(slot);

		parseResponse(transmit(os.toByteArray()));
	}

	/**
	 * Identity description class.
	 */
	public static class Identity {
		private int mSlot;
		private byte[] mIdentity;

		/**
		 * The payload is a decimal slot number, one separator byte, and then the identity bytes.
		 * If there is no separator, the identity is empty.
		 */
		Identity(byte[] buf) {
			int i;

			for (i = 0; i < buf.length; i++) {
				int c = buf[i] & 0xFF;
				if ((c >= '0') && (c <= '9')) {
					mSlot = mSlot * 10 + (c - '0');
				} else {
					i++;
					break;
				}
			}

			mIdentity = new byte[buf.length - i];

			System.arraycopy(buf, i, mIdentity, 0, mIdentity.length);
		}

		/**
		 * Get the slot number
		 * 
		 * @return Slot number
		 */
		public int getSlot() {
			return mSlot;
		}

		/**
		 * Get identity as byte array.
		 * 
		 * @return Identity as byte array.
		 */
		public byte[] getIdentity() {
			return mIdentity;
		}

		/**
		 * Get identity as string.
		 * 
		 * @return Identity as string.
		 */
		public String getIdentityAsString() {
			return new String(mIdentity);
		}

		@Override
		public String toString() {
			return "Identity [slot=" + getSlot() + ",identity="
					+ getIdentityAsString() + "]";
		}
	}

	/**
	 * Check user identity and if valid, return user's slot number and personal
	 * identity.
	 * 
	 * @return User identity description
	 * @throws TouchChipException
	 *             if operation failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public Identity checkIdentity() throws TouchChipException, IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0xA3);

		byte[] buf = parseResponse(transmit(os.toByteArray()));

		return new Identity(buf);
	}

	/**
	 * List all available (PerfectTrust) PT library storage slot numbers.
	 * 
	 * @return List of all available PT library storage slot numbers.
	 * @throws TouchChipException
	 *             if operation failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public int[] listSlots() throws TouchChipException, IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0xA4);

		String str = parseResponseAsString(transmit(os.toByteArray()));
		// An empty payload would split into one empty string, so it means no slots.
		if (str.length() == 0) {
			return new int[0];
		}
		String[] numberStr = str.split(",");

		int[] slots = new int[numberStr.length];
		for (int i = 0; i < numberStr.length; i++) {
			slots[i] = Integer.parseInt(numberStr[i]);
		}

		return slots;
	}

	/**
	 * Retrieve the biometric image of a slot with the given slot ID, reading it
	 * in blocks.
	 * 
	 * @param slot
	 *            Slot ID of the enroled identity
	 * @param dataFormatId
	 *            Data format ID (ANSI/ISO)
	 * @param compressionAlg
	 *            Compression algorithm ID
	 * @param receiver
	 *            Device for receiving the image data with progress
	 * @return The operation returns complete biometric image packet(ANSI/ISO)
	 *         having requested compression algorithm.
	 * @throws TouchChipException
	 *             if operation failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public AnsiIso getIdentity(int slot, int dataFormatId, int compressionAlg,
			ImageReceiver receiver) throws TouchChipException, IOException {
		// The image is read in two stages. First the length is requested, which also tells the
		// reader which slot, format and compression to prepare. Then the data is fetched in chunks
		// of at most 2044 bytes. Swapping these steps would request blocks before the reader knows
		// the source.
		int dataLen = getIdentity(slot, dataFormatId, compressionAlg);

		byte[] imageData = new byte[dataLen];
		int readed = 0;

		if (receiver != null) {
			// The first callback reports the total size with 0 bytes done, even when the image is
			// empty.
			receiver.onDataReceived(dataLen, 0, new byte[] {});
		}

		while (readed < dataLen) {
			int len = Math.min(dataLen - readed, 2044);

			byte[] buf = getImageData(readed, len);

			// An empty block would make this loop run forever, and an oversized block would
			// overflow imageData, so both end the transfer.
			if (buf.length == 0 || buf.length > dataLen - readed) {
				throw new TouchChipException("Invalid image data block length");
			}

			System.arraycopy(buf, 0, imageData, readed, buf.length);

			readed += buf.length;

			if (receiver != null) {
				receiver.onDataReceived(dataLen, readed, buf);
			}
		}

		// Any format other than IMAGE_FORMAT_ISO, including RAW, is parsed with the ANSI layout.
		return new AnsiIso(imageData, dataFormatId == IMAGE_FORMAT_ISO);
	}

	/**
	 * Used for retrieving the data length of a slot with the given slot ID.
	 */
	private int getIdentity(int slot, int dataFormatId, int compressionAlg)
			throws TouchChipException, IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0xA6);
		os.write(slot);
		os.write(dataFormatId);
		os.write(compressionAlg);

		byte[] buf = parseResponse(transmit(os.toByteArray()));

		if (buf.length < 4) {
			throw new TouchChipException("Invalid image length response");
		}

		// Big-endian 32-bit length. Values with the top bit set come out negative and are rejected
		// below.
		int dataLen = ((buf[0] & 0xFF) << 24) | ((buf[1] & 0xFF) << 16)
				| ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF);

		if (dataLen < 0) {
			throw new TouchChipException("Invalid image length " + dataLen);
		}

		return dataLen;
	}

	/**
	 * Used for retrieving image data block from a slot.
	 */
	private byte[] getImageData(int offset, int dataSize)
			throws TouchChipException, IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0xA7);
		// The offset and the size are each sent as 4 big-endian bytes; write keeps only the low 8
		// bits of every shifted value.
		os.write(offset >> 24);
		os.write(offset >> 16);
		os.write(offset >> 8);
		os.write(offset);
		os.write(dataSize >> 24);
		os.write(dataSize >> 16);
		os.write(dataSize >> 8);
		os.write(dataSize);

		return parseResponse(transmit(os.toByteArray()));
	}

	/**
	 * Erase all identities from the storage.
	 * 
	 * @throws TouchChipException
	 *             if operation failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public void wipeIdentity() throws TouchChipException, IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0xA8);

		parseResponse(transmit(os.toByteArray()));
	}

	/**
	 * Get Library information.
	 * 
	 * @return Library information as string
	 * @throws TouchChipException
	 *             if operation failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public String getLibraryInformation() throws TouchChipException,
			IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0xA9);

		byte[] buf = parseResponse(transmit(os.toByteArray()));

		return new String(buf);
	}

	/**
	 * Retrieve template from a specific slot and return it as binary stream.
	 * 
	 * @param slot
	 *            Slot number
	 * @return Biometric template as array of bytes
	 * @throws TouchChipException
	 *             if operation failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public byte[] getTemplate(int slot) throws TouchChipException, IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0xAA);
		os.write(slot);

		return parseResponse(transmit(os.toByteArray()));
	}

	/**
	 * Get template. Retrieve template in specified format from slot and return
	 * it as binary stream.
	 * 
	 * @param slot
	 *            Slot number
	 * @param format
	 *            Template format
	 * @return Biometric template as array of bytes
	 * @throws TouchChipException
	 *             if operation failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public byte[] getTemplate(int slot, int format) throws TouchChipException,
			IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The format byte comes before the slot here, the reverse of the order used by the other
		// slot commands.
		os.write(0xAB);
		os.write(format);
		os.write(slot);

		return parseResponse(transmit(os.toByteArray()));
	}

	/**
	 * Set template to a specific slot.
	 * 
	 * @param slot
	 *            Slot number
	 * @param data
	 *            Biometric template as array of bytes
	 * @return Numeric result returned by the reader.
	 * @throws TouchChipException
	 *             if operation failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public int setTemplate(int slot, byte[] data) throws TouchChipException,
			IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0xAC);
		os.write(slot);
		os.write(data.length >> 24);
		os.write(data.length >> 16);
		os.write(data.length >> 8);
		os.write(data.length);
		os.write(data);

		return Integer.parseInt(parseResponseAsString(transmit(os
				.toByteArray())));
	}

	/**
	 * Combine templates taken from different sources. The request contains the
	 * requested format (1 byte), the number of templates (1 byte) and for each
	 * template its format, 4-byte length and data.
	 * 
	 * @param slot
	 *            Requested template format
	 * @param data
	 *            Array of templates
	 * @return Operation returns the new template, formatted as requested.
	 * @throws TouchChipException
	 *             if operation failed
	 * @throws IOException
	 *             if I/O exceptions occurred
	 */
	public byte[] getTemplate(int slot, Template[] data)
			throws TouchChipException, IOException {
		// The request is the target format, then a one-byte template count (so only the low 8 bits
		// of the count are sent), then for each template its format byte, its 4-byte big-endian
		// length and its data.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0xAD);
		os.write(slot);
		os.write(data.length);

		for (int i = 0; i < data.length; i++) {
			os.write(data[i].getFormat());
			os.write(data[i].getData().length >> 24);
			os.write(data[i].getData().length >> 16);
			os.write(data[i].getData().length >> 8);
			os.write(data[i].getData().length);
			os.write(data[i].getData());
		}

		return parseResponse(transmit(os.toByteArray()));
	}

	public static class Template {
		private final int mFormat;
		private final byte[] mData;

		public Template(int format, byte[] data) {
			mFormat = format;
			mData = data;
		}

		public int getFormat() {
			return mFormat;
		}

		public byte[] getData() {
			return mData;
		}
	}

	/**
	 * The callback receives the total length, the bytes received so far, and the block that just
	 * arrived.
	 */
	public static interface ImageReceiver {
		void onDataReceived(int totalSize, int completeSize, byte[] data);
	}
}
