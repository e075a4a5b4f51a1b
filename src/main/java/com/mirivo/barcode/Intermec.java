/*
 * Base class for an Intermec scanning engine whose transport comes from subclasses through write,
 * read, init and updateMode. Setting methods queue command bytes in mSettings, and saveSymbology
 * hands the queue to init in one batch. Incoming bytes collect in mReadBuffer, and the private
 * read(length, timeout) drains them. updateFirmware checks the file signature and enters download
 * mode. It then loads the loader, erases flash, matches the engine version against the file's ID
 * table and streams the payload in checksummed frames through updateMode. It leaves download mode
 * in every case.
 */
package com.mirivo.barcode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Class representing Intermec barcode scanning engine.
 */
public abstract class Intermec {

	/**
	 * Single-byte replies checked by the framed sendCommand: ACK after every frame, DONE only when
	 * a completion reply is requested.
	 */
	private static final int INTERMEC_ACK = 0x32;
	private static final int INTERMEC_DONE = 0x31;

	/**
	 * Bytes received from read() but not yet consumed. mReadBufferLen counts the valid bytes at
	 * the front.
	 */
	byte[] mReadBuffer = new byte[1024];
	int mReadBufferLen = 0; 

	/**
	 * Callback interface
	 */
	public interface ProgressListener {
		
		/**
		 * progress is a percentage: 0 at start, rising while writing, and 100 on completion.
		 */
		void onProgressUpdate(String message, int progress);
	}
	
	/**
	 * Send command to barcode engine.
	 * 
	 * @param settings
	 *        command
	 */
	public void sendCommand(byte[] settings) throws IOException {
		// The first command after an empty queue gets a 0x41 lead byte. E.g. enableAztec(true)
		// then enableQRCode(false) queues 41 53 40 01 55 40 00.
		if (mSettings.size() == 0) {
			mSettings.write(0x41);
		}
		mSettings.write(settings);
	}

	/**
	 * 
	 * @param mode
	 * @throws IOException
	 */
	public void setPredefinedImagerSettings(int mode) throws IOException {
		byte[] settings = new byte[] {
				0x40,
				0x50,
				(byte) mode,
		};
		sendCommand(settings);
	}
	/**
	 * Enable or disable to enable Glare Detection.
	 * 
	 * @param flag
	 * @throws IOException
	 */
	public void enableGlareDetection(boolean flag) throws IOException {
		// The flag is inverted on the wire: true sends 0x00 and false sends 0x01.
		byte[] settings = new byte[] {
				0x7b,
				0x58,
				(byte) (flag ? 0x00 : 0x01),
		};
		sendCommand(settings);
	}

	/**
	 * Sets the illumination level.
	 * 
	 * @param level
	 * @throws IOException
	 */
	public void setIlluminationLevel(int level) throws IOException {
		byte[] settings = new byte[] {
				0x7b,
				0x46,
				(byte) level,
		};
		// Levels above 60 are rejected before anything is queued.
		if (level > 60)
			throw new IllegalArgumentException("Value is outside limits");
		sendCommand(settings);
	}
	
	/**
	 * Enable or disable the selected symbology.
	 *  
	 *  Or you can send symbology specific commands by sending them in a byte[] using the sendCommand() command.
	 * 
	 * @param symbology1
	 * @param symbology2
	 * @param flag
	 * @throws IOException
	 */
	public void enableSymbology(int symbology1, int symbology2, boolean flag) throws IOException {
		// Three bytes are queued: two selector bytes, then 0x01 to enable or 0x00 to disable.
		byte[] settings = new byte[] {
			(byte)symbology1,
			(byte)symbology2,
			(byte) (flag ? 0x01 : 0x00),
		};
		
		sendCommand(settings);	  
	}
	/**
	 * Each wrapper below passes a fixed selector pair. The second byte picks a variant of the
	 * first, e.g. 0x4b with 0x40, 0x41, 0x42, 0x43 for UPC-A, UPC-E, EAN-8 and EAN-13.
	 */
	public void enableAustralianPost(boolean enabled) throws IOException {
		enableSymbology(0x34, 0x40, enabled);
	}
	public void enableAztec(boolean enabled) throws IOException {
		enableSymbology(0x53, 0x40, enabled);
	}
	
	public void enableInfomail(boolean enabled) throws IOException {
		enableSymbology(0x39, 0x40, enabled);
	}
	
	public void enableCodabarl(boolean enabled) throws IOException {
		enableSymbology(0x40, 0x40, enabled);
	}
	public void enableCodablockA(boolean enabled) throws IOException {
		enableSymbology(0x4d, 0x40, enabled);
	}
	public void enableCodablockF(boolean enabled) throws IOException {
		enableSymbology(0x4d, 0x41, enabled);
	}
	
	public void enableCode11(boolean enabled) throws IOException {
		enableSymbology(0x4a, 0x40, enabled);
	}
	public void enableCode39(boolean enabled) throws IOException {
		enableSymbology(0x42, 0x40, enabled);
	}
	public void enableCode93(boolean enabled) throws IOException {
		enableSymbology(0x41, 0x40, enabled);
	}
	public void enableCode128(boolean enabled) throws IOException {
		enableSymbology(0x43, 0x40, enabled);
	}
	public void enableGS1(boolean enabled) throws IOException {
		enableSymbology(0x43, 0x42, enabled);
	}
	public void enableISBT(boolean enabled) throws IOException {
		enableSymbology(0x43, 0x41, enabled);
	}
	public void enableDataMatrix(boolean enabled) throws IOException {
		enableSymbology(0x54, 0x40, enabled);
	}
	public void enableDutchPost(boolean enabled) throws IOException {
		enableSymbology(0x36, 0x40, enabled);
	}
	public void enableUPCA(boolean enabled) throws IOException {
		enableSymbology(0x4b, 0x40, enabled);
	}
	public void enableUPCE(boolean enabled) throws IOException {
		enableSymbology(0x4b, 0x41, enabled);
	}
	public void enableEAN13(boolean enabled) throws IOException {
		enableSymbology(0x4b, 0x43, enabled);
	}
	public void enableEAN8(boolean enabled) throws IOException {
		enableSymbology(0x4b, 0x42, enabled);
	}
	
	public void enableGS1CompositeAorB(boolean enabled) throws IOException {
		enableSymbology(0x56, 0x40, enabled);
	}
	public void enableGS1CompositeC(boolean enabled) throws IOException {
		enableSymbology(0x56, 0x41, enabled);
	}
	
	public void enableRSS14(boolean enabled) throws IOException {
		enableSymbology(0x4f, 0x40, enabled);
	}
	
	public void enableGS1DatabarLimited(boolean enabled) throws IOException {
		enableSymbology(0x4f, 0x41, enabled);
	}
	public void enableGS1DatabarExpanded(boolean enabled) throws IOException {
		enableSymbology(0x4f, 0x42, enabled);
	}	
	
	public void enableInterleaved2of5(boolean enabled) throws IOException {
		enableSymbology(0x44, 0x40, enabled);
	}
	public void enableJapanPost(boolean enabled) throws IOException {
		enableSymbology(0x38, 0x40, enabled);
	}
	public void enableMatrix2of5(boolean enabled) throws IOException {
		enableSymbology(0x45, 0x40, enabled);
	}
	public void enableMaxicode(boolean enabled) throws IOException {
		enableSymbology(0x52, 0x40, enabled);
	}	
	public void enableMSICode(boolean enabled) throws IOException {
		enableSymbology(0x46, 0x40, enabled);
	}	
	public void enableMulticode(boolean enabled) throws IOException {
		enableSymbology(0x59, 0x40, enabled);
	}
	public void enablePDF417(boolean enabled) throws IOException {
		enableSymbology(0x4c, 0x40, enabled);
	}
	public void enableMicroPDF417(boolean enabled) throws IOException {
		enableSymbology(0x4c, 0x42, enabled);
	}
	public void enablePlanet(boolean enabled) throws IOException {
		enableSymbology(0x31, 0x40, enabled);
	}
	public void enablePlesseyCode(boolean enabled) throws IOException {
		enableSymbology(0x47, 0x40, enabled);
	}
	public void enablePostnet(boolean enabled) throws IOException {
		enableSymbology(0x30, 0x40, enabled);
	}
	public void enableQRCode(boolean enabled) throws IOException {
		enableSymbology(0x55, 0x40, enabled);
	}
	public void enableStandard2of5(boolean enabled) throws IOException {
		enableSymbology(0x48, 0x40, enabled);
	}
	public void enableTelepen(boolean enabled) throws IOException {
		enableSymbology(0x49, 0x40, enabled);
	}
	public void enableTLC39(boolean enabled) throws IOException {
		enableSymbology(0x4e, 0x40, enabled);
	}
		
	/**
	 * Save the symbology changed to barcode engine.
	 */

	public void saveSymbology() throws IOException {
		 // The queue is cleared only after init returns, so if init throws the queued commands
		 // stay for the next attempt.
		 init(mSettings.toByteArray());
		 mSettings.reset();
	}

	/**
	 * Command queue shared by sendCommand(byte[]) and saveSymbology.
	 */
	ByteArrayOutputStream mSettings = new ByteArrayOutputStream();
	
	/**
	 * Write data to barcode engine.
	 */
	protected abstract void write(byte[] data) throws IOException;
	
	/**
	 * Read response from the engine.
	 */
	protected abstract byte[] read() throws IOException;

	/**
	 * Send init commands to barcode engine.
	 */
	protected abstract void init(byte[] settings) throws IOException;

	/**
	 * Update firmware mode.
	 */
	protected abstract void updateMode(byte[] data) throws IOException;
	
	private void write(byte[] data, int offset, int length) throws IOException {
		byte[] tmp = new byte[length];
		
		System.arraycopy(data, offset, tmp, 0, length);
		write(tmp);
	}
	
	/**
	 * Polls until the deadline. A positive length waits for that many buffered bytes; 0 returns
	 * everything buffered once anything has arrived. The unconsumed rest is shifted to the front,
	 * e.g. 5 buffered and length 2 returns 2 and leaves 3.
	 */
	private byte[] read(int length, int timeout) throws IOException {
		long t = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() <= t) {

			if ((mReadBufferLen >= length && length > 0) || mReadBufferLen > 0 && length == 0) {
				// A length of 0 takes everything buffered
				if (!(mReadBufferLen > length && length > 0)) {
					length = mReadBufferLen;
				}
				byte[] tmp = new byte[length];
				System.arraycopy(mReadBuffer, 0, tmp, 0, length);
				System.arraycopy(mReadBuffer, length, mReadBuffer, 0, (mReadBufferLen - length));
				mReadBufferLen -= length;
				return tmp;
			} else {
				try {					
					byte[] tmp;
					// IOExceptions from the transport are swallowed, so polling continues until
					// the deadline instead of failing early.
					tmp = read();
					System.arraycopy(tmp, 0, mReadBuffer, mReadBufferLen, tmp.length);
					mReadBufferLen += tmp.length;					
				} catch (IOException e) {
				}
			}			
		}
		
		throw new IOException("Timeout");
	}

	/**
	 * Send query command to barcode engine.
	 * 
	 * @param data the command bytes.
	 */
	public byte[] query(byte[] data) throws IOException {
		// Returns whatever has arrived within one second, which can be only the first part of a
		// longer reply.
		write(data);		
		return read(0, 1000);
	}

	/**
	 * Calculate CRC of buffer.
	 * 
	 * @param buffer the target buffer
	 * @param start the start position
	 * @param len the crc length
	 */
	private int calcCRC(byte[] buffer, int start, int len) {
		// Each byte is weighted by its distance from the end: bytes {1, 2} over length 2 give 1*2
		// + 2*1 = 4.
		int crc = 0;
		
		for (int i = 0; i < len; i++) {
			crc += (buffer[start + i] & 0xff) * (len - i);
		}
		
		return crc;
	}
	
	/**
	 * Download firmware to barcode engine.
	 * 
	 * @param firmware the byte stream of firmware.
	 */
	private void downloadDriver(byte[] firmware) throws IOException {
		// Command
		byte[] cmd = new byte[] { (byte) 0xaa };
		// Handshake: the engine must answer 0x88 within one second before the packet count is
		// sent.
		write(cmd);
		
		byte[] resp = read(1, 1000);
		if ((resp[0] & 0xFF) != 0x88) {
			// Loader does not respond
			throw new IOException("Invalid data received from engine");
		}

		// Number of packets
		int npckt = firmware.length / 0x100;
		// Rounds up to whole 256-byte packets, e.g. 600 bytes gives 2 full packets plus one
		// partial, so 3.
		if ((firmware.length % 0x100) > 0) {
			npckt++;
		}
		
		cmd = new byte[] { (byte) npckt };
		write(cmd);

		// Write code; the engine tells which packet it wants next
		int num = 1;
		// The engine drives the order. Each round it sends 0x80 and a 1-based packet number,
		// receives that packet zero-padded to 256 bytes, acks 0x7f, and then gets a big-endian
		// checksum. The loop ends once packet npckt has been requested.
		while (num < npckt) {

			resp = read(2, 1000);
			if ((resp[0] & 0xff) != 0x80) {
				// Invalid response code
				throw new IOException("Invalid data received from engine");
			}

			num = resp[1] & 0xff;

			byte[] data = new byte[0x100];
			// E.g. packet 3 starts at offset 0x200.
			int offs = (num - 1) * 0x100;
			int len = firmware.length - offs;
			if (len > 0x100) {
				len = 0x100;
			}
			
			System.arraycopy(firmware, offs, data, 0, len);
			write(data);

			resp = read(1, 1000);
			if ((resp[0] & 0xff) != 0x7f) {
				throw new IOException("Invalid data received from engine");			
			}

			// CRC
			int crc = calcCRC(data, 0, 0x100);
			// The packet has already been sent, so its first four bytes are reused to hold the
			// checksum of all 256 bytes.
			data[0] = (byte) (crc >> 24);
			data[1] = (byte) (crc >> 16);
			data[2] = (byte) (crc >> 8);
			data[3] = (byte) crc;
			write(data, 0, 4);
		}
		
		resp = read(1, 1000);
		if ((resp[0] & 0xFF) != 0xbb) {
			// Invalid or no response
			throw new IOException("Invalid data received from engine");
		}
	}

	/**
	 * Send command to barcode engine.
	 * 
	 * @param cmd the command byte.
	 * @param data the additional data bytes.
	 * @param isResp the flag indicate need response
	 */
	private void sendCommand(int cmd, byte[] data, boolean isResp) throws IOException {
		// Frame layout: byte 0 is zero, byte 1 the command, bytes 2–9 the data, and bytes 10–13
		// the big-endian checksum of the first ten bytes. Only these 14 bytes are written.
		byte[] buffer = new byte[512];

		buffer[0] = 0;
		buffer[1] = (byte) cmd;
		if (data != null && data.length != 0) {
			System.arraycopy(data, 0, buffer, 2, data.length);
		}

		int crc = calcCRC(buffer, 0, 10);
		buffer[10] = (byte) (crc >> 24);
		buffer[11] = (byte) (crc >> 16);
		buffer[12] = (byte) (crc >> 8);
		buffer[13] = (byte) (crc >> 0);

		// Send
		write(buffer, 0, 14);

		// Read acknowledge from data
		byte[] temp_buffer = read(1, 1000);
		

		if ((temp_buffer[0] & 0xFF) != INTERMEC_ACK) {
			throw new IOException("Invalid data received from engine");
		}

		// A completion reply can take up to 30 seconds, e.g. for the flash erase.
		if (isResp) {
			// Read acknowledge from data
			temp_buffer = read(1, 30000);
			
			if ((temp_buffer[0] & 0xFF) != INTERMEC_DONE) {
				throw new IOException("Invalid data received from engine");
			}
		}
	}
	
	/**
	 * Set the download driver mode.
	 * 
	 * @param mode
	 *        True if download mode is in progress.
	 */
	private void setDownloadMode(boolean mode) throws IOException {
		
		if (mode) {
			updateMode(new byte[] { (byte) 0x01 });
		} else {
			updateMode(new byte[] { (byte) 0x00 });
		}
	}
	
	/**
	 * Update firmware to barcode engine.
	 */
	public void updateFirmware(byte[] mFirmware, ProgressListener listener) throws IOException {
		
		byte[] resp;
		int offs;
		int len;
		
		int off = 0;
		int size = mFirmware.length;	
		// The file must begin with a fixed six-byte signature. off ends at 6, where the table
		// count is read later.
		if (((mFirmware[off++] & 0xFF) != 0x33) || ((mFirmware[off++] & 0xFF) != 0x05)
			|| ((mFirmware[off++] & 0xFF) != 0x61) || ((mFirmware[off++] & 0xFF) != 0x39)
			|| ((mFirmware[off++] & 0xFF) != 0x98) || ((mFirmware[off++] & 0xFF) != 0x58)
			) {
			// Invalid firmware file
			throw new IllegalArgumentException("Firmware file wrong");
		}

		if (listener != null) {
			listener.onProgressUpdate("Initializing", 0);
		}

		// Set download mode
		setDownloadMode(true);
		// The finally block leaves download mode on success or failure. IOExceptions are printed
		// and rethrown.
		try {			
			// Download loader code
			downloadDriver(IntermecBF4.LOADER);

			// Erase flash data
			byte[] eraseData = new byte[1];
			
			// Set erase mode
			eraseData[0] = (byte) 1;
			sendCommand(0x10, eraseData, true);
			
			// Initialize download data
			sendCommand(0x11, null, false);

			// Wait for completion
			resp = read(4, 1000);
			
			// Big-endian 32-bit value from the loader. Zero rejects the loader, and otherwise it
			// bounds the payload size checked below.
			int len2 = ((resp[0] & 0xff) << 24) | ((resp[1] & 0xff) << 16) 
					  | ((resp[2] & 0xff) << 8) | ((resp[3] & 0xff) << 0);

			if (len2 == 0) {
				throw new IOException("Incorrect loader for engine");
			}

			// Clear read buffer to flush firmware data
			try {
				// Drains stray bytes. The Timeout thrown when nothing is pending is expected and
				// ignored.
				read(0, 100);
			} catch (IOException e) {				
			}
						
			// bcnt, big-endian at bytes 6–7, counts 4-byte IDs stored from offset 8. The payload
			// starts at 16 + 4*bcnt, e.g. 24 when bcnt is 2.
			int bcnt = ((mFirmware[off++] & 0xff) << 8) | (mFirmware[off++] & 0xff);

			len = 16 + (4 * bcnt);
			// The payload (file length minus header) must fit within the size the loader reported.
			if ((mFirmware.length - len) > len2) {
				throw new IOException("Firmware file wrong");
			}

			sendCommand(0x13, null, false);
						
			resp = read(8, 1000);

			if (resp.length < 8) {
				throw new IOException("Firmware version unable to read");
			}
			
			off = 4;
			// Bytes 4–7 of the 8-byte reply, big-endian, give the engine ID matched against the
			// file's table.
			long ver = ((resp[off++] & 0xff) << 24) | ((resp[off++] & 0xff) << 16) | ((resp[off++] & 0xff) << 8) | ((resp[off++] & 0xff) << 0);
						
			try {
				read(0, 100);
			} catch (IOException e) {				
			}
			
			// Update module
			boolean found = false;
			// The update proceeds only if some table entry equals the engine's ID.
			for (int i = 0; i < bcnt; i++) {
				
				off = 8 + (4 * i);
				int id = ((mFirmware[off++] & 0xff) << 24) 
					   | ((mFirmware[off++] & 0xff) << 16) 
					   | ((mFirmware[off++] & 0xff) << 8);
						
				id = id | ((mFirmware[off++] & 0xff) << 0);

				if (ver == id) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				throw new IOException("Device not found");
			}
			
			sendCommand(0x14, null, true);

			// Initialize download
			int dataOffs = len;
			len  = size - dataOffs;

			sendCommand(0x18, null, false);
			
			// The 4-byte reply is consumed but not examined.
			resp = read(4, 1000);
			
			offs = 0;
			// Payload is sent in chunks of at most 256 bytes. Each frame has 0x02, 0, 0x16, the
			// chunk length (2 bytes) and payload offset (4 bytes), two zeros, the checksum of
			// bytes 1–10, the chunk, then the chunk's checksum. A 100-byte last chunk gives a
			// 119-byte frame.
			while (offs < len) {
				int plen = len - offs;
				if (plen > 256) {
					plen = 256;
				}

				// Send
				byte[] data = new byte[275];
				data[0] = (byte) 0x02;
				data[1] = 0;
				data[2] = (byte) 0x16;
				data[3] = (byte) (plen >> 8);
				data[4] = (byte) plen;
				
				data[5] = (byte) (offs >> 24);
				data[6] = (byte) (offs >> 16);
				data[7] = (byte) (offs >> 8);
				data[8] = (byte) offs;
				
				data[9] = 0;
				data[10] = 0;
				
				int crc = calcCRC(data, 1, 10);
				data[11] = (byte) (crc >> 24);					
				data[12] = (byte) (crc >> 16);
				data[13] = (byte) (crc >> 8);
				data[14] = (byte) crc;
				
				System.arraycopy(mFirmware, (dataOffs + offs),
								 data, 15, plen);
				
				crc = calcCRC(data, 15, plen);
				
				data[15 + plen] = (byte) (crc >> 24);
				data[16 + plen] = (byte) (crc >> 16);
				data[17 + plen] = (byte) (crc >> 8);
				data[18 + plen] = (byte) crc;

				byte[] sendData = new byte[plen+19];
				System.arraycopy(data, 0, sendData, 0, sendData.length);
				// Data frames go through updateMode rather than write.
				updateMode(sendData);
				
				offs += plen;
				
				if (listener != null) {
					// Divides by the whole file length including the header, so this stays below
					// 100 until the final Complete report.
					listener.onProgressUpdate("Writing", (offs * 100) / mFirmware.length);
				}
			}

			sendCommand(0x12, null, true);
			
		} catch (IOException e) {			
			e.printStackTrace();
			throw e;
		} finally {

			// Disable download mode
			try {
				setDownloadMode(false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Delay for reset in loader
		
		try {
			// Waits one second after download mode is left before completion is reported.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (listener != null) {
			listener.onProgressUpdate("Complete", 100);
		}
	}
	
	/**
	 * Get barcode engine identification string.
	 */
	public String getIdent() throws IOException {
		// Reply: a 5-byte header with a big-endian length in bytes 3–4, then that many text bytes,
		// e.g. 00 0c means 12 more bytes. A zero length yields an empty string.
		byte[] cmd = new byte[] { 'C', '0', (byte) 0xc0 };

		write(cmd);
		byte[] resp = read(5, 1000);
		
		int newLen= ((resp[3] & 0xFF) << 8) | (resp[4] & 0xFF);
		if (newLen == 0) {
			return new String(resp, 5, 0);
		}
		byte[] text = read(newLen, 1000);
		return new String(text, 0, newLen);
	}
}
