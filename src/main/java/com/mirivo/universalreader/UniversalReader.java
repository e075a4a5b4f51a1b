package com.mirivo.universalreader;

import com.mirivo.smartcard.AnswerToReset;
import com.mirivo.smartcard.ResponseAPDU;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The UniversalReader is a remote control of a universal reader device.
 */
public final class UniversalReader {

	/** Debugging is supported */
    public static final int CAPABILITY_DEBUG = 		0x00000001;
	/** Smart card is installed */
    public static final int CAPABILITY_SMARTCARD = 	0x00000002;
    /** Bar code reader is installed */
    public static final int CAPABILITY_BARCODE = 	0x00000004;
    /** Touch screen is installed */
    public static final int CAPABILITY_TOUCHSCREEN = 0x00000008;
    
    public static final int CAPABILITY_GSM = 		0x00000010;
    public static final int CAPABILITY_MIFARE = 	0x00000020;
    public static final int CAPABILITY_BUTTON = 	0x00000040;
    public static final int CAPABILITY_LCD2X16 = 	0x00000080;
    /** Supports update firmware. */
    public static final int CAPABILITY_FIRMWARE = 	0x00000100;
    /** Supports reading of magnetic cards. */
    public static final int CAPABILITY_MAGNETIC = 	0x00000200;
    /** Supports sending of EV15 data. */
    public static final int CAPABILITY_EV15 = 	    0x00000400;
    
    /* Error codes */
    /** Success. */
    public static final int ERROR_0K = 				0;
    /** The data is invalid. */
    public static final int ERROR_INVALID = 		1;
    /** The command is not permitted. */
    public static final int ERROR_NOTPERMITTED = 	2;
    /** Smart card error. */
    public static final int ERROR_CARD = 			3;
    /** Syntax error. */
    public static final int ERROR_SYNTAX =			4;
    /** There is no response. */
    public static final int ERROR_NORESPONCE = 		5;
    /** There is no data to read. */
    public static final int ERROR_NODATA =			6;
    /** MIFARE - timeout error. */
    public static final int ERROR_MIFARE_TIMEOUT	= -1;
    /** MIFARE - collision error. */
    public static final int ERROR_MIFARE_COLLISION	= -2;
    /** MIFARE - Parity error. */
    public static final int ERROR_MIFARE_PARITY		= -3;
    /** MIFARE - Frame error. */
    public static final int ERROR_MIFARE_FRAME = -4;
    /** MIFARE - CRC error. */
    public static final int ERROR_MIFARE_CRC = -5;
    /** MIFARE - FIFO buffer error. */
    public static final int ERROR_MIFARE_FIFO = -6;
    /** MIFARE - EEPROM error */
    public static final int ERROR_MIFARE_EEPROM	= -7;
    /** MIFARE - Key error. */
    public static final int ERROR_MIFARE_KEY = -8;
    /** MIFARE - Generic error. */
    public static final int ERROR_MIFARE_GENERIC = -9;	
    /** MIFARE - Authentication fail. */
    public static final int ERROR_MIFARE_AUTHENTICATION	= -10;
    /** MIFARE - Code error. */
    public static final int ERROR_MIFARE_CODE = -11;
    /** MIFARE - Bit error. */
    public static final int ERROR_MIFARE_BIT = -12;
    /** MIFARE - Access error. */
    public static final int ERROR_MIFARE_ACCESS = -13;	
    /** MIFARE - Value error. */
    public static final int ERROR_MIFARE_VALUE = -14;
    
    public static final int ERROR_BARCODE = 16;
    public static final int ERROR_BARCODE_INVALID = 18;
    public static final int ERROR_BARCODE_NODATA = 17;
    public static final int ERROR_BARCODE_NOTPRESENT = 19;
    
    /** Non button mode */
    public static final int BUTTON_MODE_NONE = 	0;
    /** Work with the bar code reader */
    public static final int BUTTON_MODE_BARCODE = 1;
    /** Used for read the button state */
    public static final int BUTTON_MODE_STATUS = 2;
		
	private static final int IO_TIME = 5000;
	private static final int BARCODE_IO_TIME = 6000;
	
	private static final int PACKET_MAX_SIZE = 2048;
	
	private static final int COMMAND_IDENTIFICATION = 1;
	private static final int COMMAND_POWER = 2;
	private static final int COMMAND_GET_STATUS = 5;
	
	private static final int COMMAND_SMARTCARD_SELECT = 6;
    private static final int COMMAND_SMARTCARD_RESET = 0x10;
    private static final int COMMAND_SMARTCARD_AVAILABLE = 3;
    private static final int COMMAND_SMARTCARD_APDU_OUT = 0x11;
    private static final int COMMAND_SMARTCARD_APDU_IN = 0x12;
    private static final int COMMAND_SMARTCARD_C_APDU = 0x13;
    
    private static final int COMMAND_TOUCHSCREEN_GETCOORDS = 0x31;
    
    private static final int COMMAND_MIFARE = 0x39;
    
    private static final int COMMAND_BARCODE_READ = 33;
    
    /** Requests the device capabilities. */
    private static final int COMMAND_CAPABILITIES = 0xFE;
	
    private static final int STATUS_AUTO = 0x04;
    private static final int STATUS_MULTIFRAME = 0x08;
    private static final int STATUS_ERROR = 0x01;
    private static final int STATUS_PRESSED = 0x02;
    
    private static final int PACKET_HEADER_SIZE = 4;
    
	private InputStream mBaseInputStream;
	private OutputStream mBaseOutputStream;
	private byte[] mDataBuffer;
	private int mDataBufferLength;
	private IOException mLastError;
	private int mLastStatusByte1;
	private int mLastStatusByte2;
	
	private BarcodeListener mBarcodeListener;
	private CardListener mCardListener;
	private ButtonListener mButtonListener;
	private ConnectionListener mConnListener;
	
	private static boolean sDebug = false;
	
	/**
	 * The <code>ConnectionListener</code> it's an interface of a callback that 
	 * called when disconnect event are occurred.
	 */
	public interface ConnectionListener {
		/**
		 * Called when the port is disconnected.
	     */
		void onDisconnect();
	}
	
	/**
	 * The <code>ButtonListener</code> it's an interface of a callback that 
	 * called when the state of the button on the product is changed.
	 */
	public interface ButtonListener {
		/**
		 * Called when the state of the button is changed.
		 * 
		 * @param state - The current state of the button. 
		 * 				 If the value is <code>false<code/> the button is 
		 * 				 released otherwise it is pressed.
	     */
		void OnButtonStateChanged(boolean state);
	}
	
	/**
	 * The <code>CardListener</code> it's an interface of a callback that 
	 * called when a magnetic card is read.
	 */
	public interface CardListener {
		/**
		 * Called when the magnetic card is read. 
		 * 
		 * @param hasData - The flag reported with the event.
	     */
		void onReadCard(boolean hasData);
	}
	
	/**
	 * The <code>BarcodeListener</code> it's an interface of a callback that 
	 * called when a bar code is read.
	 */
	public interface BarcodeListener {
		/**
		 * Called when bar code data is received.
		 * 
		 * @param type - type of data (symbology id).
		 * @param data - data buffer.
		 */
		void onReadBarcode(int type, byte[] data);
	}
	
	/**
	 * Construct the <code>UniversalReader</code> with a specified InputStream and OutputStream.
	 * 
	 * @param in - the specified the InputStream.
	 * @param out - the specified the OutputStream.
	 * 
	 * @throws NullPointerException - If one of the specified parameters is null.
	 */
	public UniversalReader(InputStream in, OutputStream out) {		
		if(in == null) {
			throw new NullPointerException("The in is null.");
		}
				
		mBaseInputStream = in;
		
		if (out == null) {
			throw new NullPointerException("The out is null.");
		}
				
		mBaseOutputStream = out;
		mDataBuffer = new byte[16384];		
		
		new Thread(new Runnable() {

			public void run() {
				readDataThreadProc();
			}})
		.start();
	}
	
	/**
	 * Closes this object and releases the port.
	 */
	public synchronized void close() {
		mLastError = new IOException("The object is closed");
		
		try {
			if (mBaseInputStream != null) {
				mBaseInputStream.close();
			}
		} catch (IOException e) {}
		
		try {
			if (mBaseOutputStream != null) {
				mBaseOutputStream.close();
			}
		} catch (IOException e) {}
	}
	
	/**
	 * Sets the flag that specify the debugging is enabled.
	 * 
	 * @param debug - The flag that specify the debugging is enabled.
	 */
	public static void setDebug(boolean debug) {
		sDebug = debug;
	}
	
	/**
	 * Converts a byte array to a hexadecimal string for debug logs.
	 * 
	 * @param buffer - The buffer to convert in a string.
	 * @param off - The start position for conversion.
	 * @param len - The number of bytes to convert.
	 * 
	 * @return A hexadecimal string that represents the byte array.
	 */
	private static final String byteArrayToHexString(byte[] buffer, int off, int len) {
        final char[] ProcessMap = {'0', '1', '2', '3', '4', '5', '6', '7', 
        							'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] tmp = new char[len * 3];
        int j = 0;

        for (int i = 0; i < len; ++i) {
            byte byteVal = buffer[off + i];
            tmp[j++] = ProcessMap[(byteVal >> 4) & 0x0F];
            tmp[j++] = ProcessMap[byteVal & 0x0F];
            tmp[j++] = ' ';
        }

        return new String(tmp, 0, j);
    }
	
	/**
	 * Write a debug message.
	 * @param msg the debug message.
	 */
	private void debug(String msg) {
		if (sDebug) {
			System.out.println(msg);
		}
	}
	
	/**
	 * Write a debug message with buffer.
	 * 
	 * @param msg - The debug message.
	 * @param buffer - The buffer to log.
	 * @param off - The start position for conversion.
	 * @param len - The number of bytes to log.
	 */
	private void debug(String msg, byte[] buffer, int off, int len) {
		if (sDebug) {
			debug(msg + byteArrayToHexString(buffer, off, len) + "(" + len + ")");
		}
	}
	
	/**
	 * Use internally to send data to the port.
	 * 
	 * @param buffer - The buffer to send.
	 * @param offset - The start position to send in the <code>buffer</code> array.
	 * @param length - The length of the data to send.
	 * 
	 * @throws IOException - If the streaming fail.
	 */
	private void write(byte[] buffer, int offset, int length) throws IOException {
		mBaseOutputStream.write(buffer, offset, length);
		mBaseOutputStream.flush();
		debug("<UniversalReader> >> ", buffer, offset, length);
	}
	
	/**
	 * Use internally to read data from the port.
	 * 
	 * @param buffer - The buffer to write the data.
	 * @param off - The start position in array <code>buffer</code> at which 
	 * 				the data will be written.
	 * @param len - The number maximum bytes to read.
	 * 
	 * @return The number of bytes read.
	 * 
	 * @throws IOException - If the streaming fail.
	 */
	private int read(byte[] buffer, int off, int len) throws IOException {
		int bytesRead = mBaseInputStream.read(buffer, off, len);
		
		if (bytesRead == -1) {
			throw new IOException("The end of the stream is reached");
		}
		
		if (bytesRead > 0) {
			debug("<UniversalReader> << ", buffer, off, bytesRead);
		}
		
		return bytesRead;
	}
	
	/**
	 * Executes the onReadBarcode method of BarcodeListener in a new Thread.
	 * 
	 * @param type - the bar code type (symbology id).
	 * 
	 * @param data - the data that reads from a bar code reader.
	 */
	private void raiseReadBarcode(final int type, final byte[] data) {
		final BarcodeListener listener = mBarcodeListener;
		
		if (listener != null) {
			new Thread(new Runnable() {

				public void run() {
					listener.onReadBarcode(type, data);					
				}
			}).start();
		}
	}
	
	/**
	 * Executes the onReadCard method of CardListener in new Thread.
	 * 
	 * @param hasData - the flag passed to the listener.
	 */
	private void raiseReadCard(final boolean hasData) {
		final CardListener listener = mCardListener;
		
		if (listener != null) {
			new Thread(new Runnable() {

				public void run() {
					listener.onReadCard(hasData);					
				}				
			}).start();
		}
	}
	
	/**
	 * Executes the OnButtonStateChanged method of ButtonListener in new Thread.
	 * 
	 * @param state - the current state of the button.
	 */
	private void raiseButtonStateChanged(final boolean state) {
		final ButtonListener listener = mButtonListener;
		
		if (listener != null) {
			new Thread(new Runnable() {

				public void run() {
					listener.OnButtonStateChanged(state);					
				}			
			}).start();
		}
	}
	
	/**
	 * Executes the onDisconnect method of ConnectionListener in new Thread.
	 */
	private void raiseDisconnect() {
		final ConnectionListener listener = mConnListener;
		
		if (listener != null) {
			new Thread(new Runnable() {
			
				public void run() {
					listener.onDisconnect();					
				}			
			}).start();
		}
	}

	/**
	 * Internal method that reads packets from the base stream in a separate
	 * thread, dispatches events and buffers the responses.
	 */
	private void readDataThreadProc() {
		int dataBufferLength = 0;
		
		byte[] buffer = new byte[PACKET_MAX_SIZE];
		
		try {
			while (mLastError == null) {
				// Read data from base stream
				int bytesRead = read(buffer, dataBufferLength, PACKET_MAX_SIZE - dataBufferLength);
				dataBufferLength += bytesRead;
				
				while (dataBufferLength >= PACKET_HEADER_SIZE) {
					// Get body size (2 bytes)
					int bodyLength = ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);
					// Get packet size
					int size = PACKET_HEADER_SIZE + bodyLength;
					
					if (size > PACKET_MAX_SIZE) {
						throw new IOException("Invalid packet size");
					}
					
					if (dataBufferLength < size) {
						// If not all packet data is available. Wait to read.
						break;
					}					
					
					if ((buffer[0] & STATUS_AUTO) != 0) {
						processEvent(buffer, size);
					}
					else {
						synchronized (mDataBuffer) {
							if (mDataBufferLength + size > mDataBuffer.length) {
								mDataBufferLength = 0;
							}
								
							System.arraycopy(buffer, 0, mDataBuffer, mDataBufferLength, size);
							mDataBufferLength += size;
						}
					}
					
					dataBufferLength -= size;
					System.arraycopy(buffer, size, buffer, 0, dataBufferLength);
				}
								
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
		} catch (IOException e) {
			if (mLastError == null) {
				mLastError = e;
			}
		}
		finally {
			raiseDisconnect();
		}
	}

	/**
	 * Parses the event and calls the appropriate Listeners.
	 * 
	 * @param buffer - The array that contains the event data.
	 * @param size - The size of the event data.
	 * 
	 * @see BarcodeListener
	 * @see ButtonListener
	 * @see CardListener
	 */
	private void processEvent(byte[] buffer, int size) {
		// Status flags in buffer[0]:
		//	1	error
		//	2	the button is pressed.
		//	4	auto status.
		//	8	multiframe data (not use for events)
		
		// cmd:
		switch (buffer[1] & 0xFF) {
		case 0:
			// 0 - barcode event if there is a body, otherwise button event
			if (size > PACKET_HEADER_SIZE) {
				int barcodeType = buffer[4] & 0xFF;
				byte[] data = new byte[size - (PACKET_HEADER_SIZE + 1)];
				System.arraycopy(buffer, PACKET_HEADER_SIZE + 1, data, 0, data.length);
				
				raiseReadBarcode(barcodeType, data);				
			}
			else {
				raiseButtonStateChanged((buffer[0] & STATUS_PRESSED) != 0);
			}		
			break;
					
		case 0x82:
			// 130 - magnetic card
			raiseReadCard(false);
			break;
		}
	}

	/**
	 * Clears the data from the data buffer.
	 */
	private void clear() {		
		synchronized (mDataBuffer) {
			mDataBufferLength = 0;
		}
	}
	
	/**
	 * Sends a request to the reader.
	 * 
	 * @param cmd - command byte.
	 * @param data - command payload.
	 * 
	 * @throws IOException - if communication error occurred.
	 * @throws IllegalArgumentException - If the data length is big than 2044 bytes.
	 */
	private void request(int cmd, byte[] data) throws IOException {
		// Set packet header
		byte[] packet = new byte[PACKET_HEADER_SIZE + data.length];

		if (data.length > PACKET_MAX_SIZE - PACKET_HEADER_SIZE) {
			throw new IllegalArgumentException("Invalid packet size");
		}

		packet[0] = (byte) cmd;
		packet[1] = (byte) 0x00;
		packet[2] = (byte) (data.length >> 8);
		packet[3] = (byte) data.length;
		
		// Set packet body (data is limited to 2044 bytes)
		System.arraycopy(data, 0, packet, PACKET_HEADER_SIZE, data.length);

		// Send request        	
		write(packet, 0, packet.length);
	}

	/**
	 * Gets a response from the device into the data buffer for the specified timeout.
	 * 
	 * @param timeout - in milliseconds, method wait for this time, if no data is received.
	 * 
	 * @return The received data.
	 * 
	 * @throws IOException - if a basic I/O error occurred or the timeout expired.
	 */
	private byte[] response(int timeout) throws IOException {		
		ByteArrayOutputStream result = new ByteArrayOutputStream(PACKET_MAX_SIZE);
		
		long expires = System.currentTimeMillis() + timeout;
		
		while (true) {
			if (mDataBufferLength > 0) {
				synchronized (mDataBuffer) {					
					mLastStatusByte1 = mDataBuffer[0] & 0xFF;
					mLastStatusByte2 = mDataBuffer[1] & 0xFF;
					int bodyLength = ((mDataBuffer[2] & 0xFF) << 8) | (mDataBuffer[3] & 0xFF);
					int packetSize = PACKET_HEADER_SIZE + bodyLength;
					
					result.write(mDataBuffer, PACKET_HEADER_SIZE, bodyLength);

					mDataBufferLength -= packetSize;
					System.arraycopy(mDataBuffer, packetSize, mDataBuffer, 0, mDataBufferLength);
					
					if ((mLastStatusByte1 & STATUS_MULTIFRAME) == 0) {
						// If is not multi packet, 
						// breaks from the cycle.
						break;
					}					
				}
				// Multi packet, read the next frame at once.
				continue;
			}
			
			if (expires < System.currentTimeMillis()) {
				throw new IOException("Timeout");
			}
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {}
		}
		
		return result.toByteArray();
	}
	
	/**
	 * Calls the connected reader with a specified cammand and payload data 
	 * for the specified timeout.
	 * 
	 * @param cmd - The command to execute.
	 * @param data - The payload of the command.
	 * @param timeout - In milliseconds, the time that the method wait for the operation.
	 * 
	 * @return The response data.
	 * 
	 * @throws IOException - if a basic I/O error occurred.
	 * @throws UniversalReaderException - if the operation is failed.
	 */
	private synchronized byte[] executeCmd(int cmd, byte[] data, int timeout) 
														throws IOException, UniversalReaderException {		
		clear();
		request(cmd, data);
		byte[] result = response(timeout);
		
		if ((mLastStatusByte1 & STATUS_ERROR) != 0) {
			throw new UniversalReaderException(mLastStatusByte2);
		}
				
		return result;
	}
	
	/**
	 * Calls the connected reader with a specified cammand and payload data.
	 *  
	 * @param cmd - The command to execute.
	 * @param data - The payload of the command.
	 * 
	 * @return The response data.
	 * 
	 * @throws IOException - if a basic I/O error occurred.
	 * @throws UniversalReaderException - if the operation is failed.
	 */
	private synchronized byte[] executeCmd(int cmd, byte[] data) 
														throws IOException, UniversalReaderException {
		return executeCmd(cmd, data, IO_TIME);
	}
	
	/**
	 * Calls the connected reader with a specified cammand.
	 *  
	 * @param cmd - The command to execute.
	 * 
	 * @return The response data.
	 * 
	 * @throws IOException - if a basic I/O error occurred.
	 * @throws UniversalReaderException - if the operation is failed.
	 */
	private synchronized byte[] executeCmd(int cmd) throws IOException, UniversalReaderException {
		return executeCmd(cmd, new byte[0]);
	}
	
	/**
	 * Sets a listener for received barcode events.
	 * 
	 * @param value - The specified the barcode listener.
	 */
	public void setBarcodeListener(BarcodeListener value) {
		mBarcodeListener = value;
	}
	
	/**
	 * Sets the magnetic card events listener.
	 * 
	 * @param value - The specified the magnetic card listener.
	 */
	public void setCardListener(CardListener value) {
		mCardListener = value;
	}

	/**
	 * Sets the button event listener.
	 * 
	 * @param value - The specified the button listener.
	 */
	public void setButtonListener(ButtonListener value) {
		mButtonListener = value;
	}

	/**
	 * Sets the connection event listener.
	 * 
	 * @param value - The specified connection listener.
	 */
	public void setConnectionListener(ConnectionListener value) {
		mConnListener = value;
	}

	/**
	 * Sends the magnetic card reader command with an empty payload.
	 */
	public void enableMagneticCardReader(boolean value) throws IOException, UniversalReaderException {
		executeCmd(0x49, new byte[]{});
	}

	/**
	 * Sends the magnetic card reader command with an empty payload.
	 */
	public void enableMagneticCardReaderEvents(boolean value) throws IOException, UniversalReaderException {
		executeCmd(0x49, new byte[]{});
	}

	public void setButton(int mode) throws IOException, UniversalReaderException {
		executeCmd(2, new byte[] {8, (byte) mode});
	}
	
	public byte[] readTrackData(int track) throws IOException, UniversalReaderException {
		return executeCmd(0x49, new byte[] { 3, (byte) track });
	}
	
	/**
	 * Returns the identification string of the connected device.
	 * 
	 * @return The identification string of the connected device.
	 */
	public String getIdentification() throws IOException, UniversalReaderException {		
		byte[] result = executeCmd(COMMAND_IDENTIFICATION);			
		return new String(result, 0, result.length - 2);
	}

	/**
	 * Returns the current state of the button on the device.
	 * 
	 * @return If the device button is pressed returns <code>true</code>, 
	 * 		   otherwise <code>false</code>.
	 * 
	 * @throws IOException - if a basic I/O error occurred.
	 * @throws UniversalReaderException - if the operation is failed.
	 * 
	 * @see #isButtonPressed(boolean)
	 */
	public boolean isButtonPressed() throws IOException, UniversalReaderException {
		return isButtonPressed(true);
	}
	
	/**
	 * Returns the current state of the button on the device.
	 * 
	 * @param isLiveBuffer - if is <code>true</code> process the request 
	 * 						 to the device to update the product button 
	 * 						 state before return the current state 
	 * 						 otherwise return data from the cache.
	 * 
	 * @return If device button is pressed returns <code>true</code>, 
	 * 		   otherwise <code>false</code>.
	 * 
	 * @throws IOException - if a basic I/O error occurred.
	 * @throws UniversalReaderException - if the operation is failed.
	 * 
	 * @see #isButtonPressed()
	 */
	public boolean isButtonPressed(boolean isLiveBuffer) throws IOException, UniversalReaderException {
		if (isLiveBuffer) {
			executeCmd(COMMAND_GET_STATUS);
		}
		
		return (mLastStatusByte1 & STATUS_PRESSED) != 0;
	}
	
	/**
	 * Turning off the power device.
	 */
	public void turnOff() throws IOException, UniversalReaderException {
		executeCmd(COMMAND_POWER, new byte[] { 3 });
	}
	
	/**
	 * Sets the period in seconds after that the device is switched off automatically.
	 * 
	 * @param timeInSeconds - In seconds, the time that the device remains in working mode.
	 */
	public void setAutoOff(int timeInSeconds) throws IOException, UniversalReaderException {
		byte[] param = new byte[3];
		
		param[0] = 0x04;
		param[1] = (byte) (timeInSeconds >> 8);
		param[2] = (byte) timeInSeconds;
		
		executeCmd(COMMAND_POWER, param);
	}
	
	/**
	 * Plays a frequency for the specified time on the device speaker.
	 * 
	 * @param freqHz - The frequency in Hz to play.
	 * @param durationMs - The duration in milliseconds.
	 */
	public void playSound(int freqHz, int durationMs) throws IOException, UniversalReaderException {
		byte[] param = new byte[6];
		
		param[0] = 0x09; // Command
		param[1] = 0x00; // Sub command
		param[2] = (byte) (freqHz >> 8); // Frequency, hi byte
		param[3] = (byte) freqHz; // Frequency, lo byte
		param[4] = (byte) (durationMs >> 8); // Duration, hi byte
		param[5] = (byte) durationMs; // Duration, lo byte
		
		executeCmd(COMMAND_POWER, param);
	}
	
	/**
	 * Set display text.
	 * 
	 * @param line1 - The text on first line (Maximum 16 characters).
	 * @param line2 - The text on second line (Maximum 16 characters).
	 */
	public void displayText(String line1, String line2) throws IOException, UniversalReaderException {
		byte[] line1Data = line1.getBytes();
		byte[] line2Data = line2.getBytes();
		byte[] param = new byte[1 + 16 + 1 + 16];
		
		param[0] = 0x0A; // Command
		
		for (int i = 0; i < 16 && i < line1Data.length; i++) {
			param[1 + i] = line1Data[i];
		}
				
		for (int i = 0; i < 16 && i < line2Data.length; i++) {
			param[17 + i] = line2Data[i];
		}
		
		executeCmd(COMMAND_POWER, param);
	}
	
	/**
	 * Returns the serial number of the device.
	 * 
	 * @return the serial number of the device, up to the first zero byte.
	 * 
	 * @throws IOException - if a basic I/O error occurred.
	 * @throws UniversalReaderException - if the operation is failed.
	 */
	public String getSerialNumber() throws IOException, UniversalReaderException {
		byte[] response = executeCmd(COMMAND_POWER, new byte[] { 12 });
		StringBuffer result = new StringBuffer(16);
		
		for (int i = 0; i < response.length; i++) {
			if (response[i] == 0) {
				break;
			}
			
			result.append((char) response[i]);
		}
		
		 return result.toString();
	}
		
	public int getCapabilities() throws IOException, UniversalReaderException {
		byte[] response = executeCmd(COMMAND_CAPABILITIES, new byte[0]);
		return ((response[0] & 0xFF) << 24) | (response[1] & 0xFF) << 16 |
			   ((response[2] & 0xFF) << 8) | (response[3] & 0xFF);
	}
	
	public BarcodeReader getBarcodeReader() {
		return new BarcodeReader();
	}
	
	public SmartCardReader getSmartCardReader() {
		return new SmartCardReader();
	}
	
	public TouchScreen getTouchScreen() {
		return new TouchScreen();
	}
	
	public MifareReader getMifareReader() {
		return new MifareReader();
	}
		
	/**
     * MIFARE card reader implementation.
     */
    public final class MifareReader {
    	
    	private MifareReader() {}
    	
    	/**
    	 * Switches power for MIFARE card on/off.
    	 * 
    	 * @param enable - if is <code>true<code/> turns on the power 
    	 * 				   otherwise turns off it.
    	 */
    	public void setPower(boolean enable) throws IOException, UniversalReaderException {
    		byte[] param = enable ? new byte[] { 0, 1 } : new byte[] { 0, 0 };
    		executeCmd(COMMAND_MIFARE, param);
    	}
    	
    	private void checkMifareStatus(byte status) throws UniversalReaderException {
    		if (status != 0) {    			
    			throw new UniversalReaderException(status);
    		}
    	}
    	
        /**
         * Makes configuration for MIFARE card.
         */
        public void config() throws IOException, UniversalReaderException {        	
        	byte[] data = { 1 };
        	byte status = executeCmd(COMMAND_MIFARE, data)[0];
        	checkMifareStatus(status);
        }

        /**
         * Request new card in MIFARE reader field.
         * @param value If is true all cards in field must be fetched, otherwise in
         * idle state only.
         * @return The card type.
         */
        public int request(boolean value) throws IOException, UniversalReaderException {
        	byte[] data = { 2, (byte) (value ? 1 : 0) };
        	byte[] response = executeCmd(COMMAND_MIFARE, data);
        	checkMifareStatus(response[0]);
        	return ((response[1] & 0xFF) << 8) + (response[2] & 0xFF);
        }

        /**
         * Gets the identification of the card.
         * @return Card id.
         */
        public int anticollision() throws IOException, UniversalReaderException {
        	byte[] data = { 3 };
        	byte[] response = executeCmd(COMMAND_MIFARE, data);
        	checkMifareStatus(response[0]);
        	return ((response[1] & 0xFF) << 24) + 
        		   ((response[2] & 0xFF) << 16) + 
        		   ((response[3] & 0xFF) << 8) + 
        			(response[4] & 0xFF);
        }

        /**
         * Selects card with specified serial number.
         * @param serialNumber Serial number of card to be selected.
         * @return Card's (SAK) Select acknowledge.
         */
        public int select(int serialNumber) throws IOException, UniversalReaderException {
        	byte[] data = { };
        	byte[] response = executeCmd(COMMAND_MIFARE, data);
        	checkMifareStatus(response[0]);
        	return response[1] & 0xFF;
        }

        /**
         * Provides authentication by sector key and card serial number.
         * @param serialNumber Card serial number.
         * @param sector Sector index.
         * @param keyType Key type.
         * @param key Key for sector authentication.
         */
        public void authenticate(int serialNumber, int sector, int keyType, byte[] key) throws IOException, UniversalReaderException {
        	if (key == null) {
        		throw new NullPointerException("The key is null");
        	}
        	
        	if (key.length != 6) {
        		throw new IllegalArgumentException("The key.length is invalid");
        	}
       
        	byte[] data = new byte[] { 5, key[0], key[1], key[2], key[3], key[4], key[5], 
        							   (byte) (keyType & 0xFF), 
        							   (byte) (serialNumber >> 24), 
        							   (byte) (serialNumber >> 16), 
        							   (byte) (serialNumber >> 8), 
        							   (byte) (serialNumber & 0xFF),
        							   (byte) (sector & 0xFF) };
        	
        	checkMifareStatus(executeCmd(COMMAND_MIFARE, data)[0]);
        }

        /**
         * Reads block.
         * @param block Absolute block index.
         * @return Readed data.
         */
        public byte[] read(int block) throws IOException, UniversalReaderException {
        	byte[] data = new byte[] { 6, (byte) (block & 0xFF) };
        	byte[] response = executeCmd(COMMAND_MIFARE, data);
        	checkMifareStatus(response[0]);
        	byte[] result = new byte[response.length - 1];
        	System.arraycopy(response, 1, result, 0, result.length);
        	return result;
        }

        /**
         * Writes data to block.
         * @param block Absolute block index.
         * @param data Data to write by block. Must be 16 bytes length.
         */
        public void write(int block, byte[] data) throws IOException, UniversalReaderException {
        	if (data == null) {
        		throw new NullPointerException("The data is null");
        	}
        	
        	if (data.length != 16) {
        		throw new IllegalArgumentException("The data.length is invalid");
        	}
        	
        	byte[] paramData = new byte[16 + 1];        	
       
        	paramData[0] = 7;
        	System.arraycopy(data, 0, paramData, 1, data.length); 
        	
        	checkMifareStatus(executeCmd(COMMAND_MIFARE, paramData)[0]);
        }

        /**
         * Increment block by the specified value.
         * @param block Absolute block index.
         * @param value Value.
         * @param toBlock To target block.
         */
        public void increment(int block, int value, int toBlock) throws IOException, UniversalReaderException {
        	byte[] data = { };
        	checkMifareStatus(executeCmd(COMMAND_MIFARE, data)[0]);
        }

        /**
         * Decrement block by the specified value.
         * @param block Absolute block index.
         * @param value Value.
         * @param toBlock To target block.
         */
        public void decrement(int block, int value, int toBlock) throws IOException, UniversalReaderException {
        	byte[] data = { };
        	checkMifareStatus(executeCmd(COMMAND_MIFARE, data)[0]);
        }

        /**
         * This operation is to prepare the copy operation.
         * @param block Absolute block index.
         * @param value Value.
         * @param toBlock To target block.
         */
        public void restore(int block, int value, int toBlock) throws IOException, UniversalReaderException {
        	byte[] data = { };
        	checkMifareStatus(executeCmd(COMMAND_MIFARE, data)[0]);
        }

        /**
         * Switches the MIFARE card to idle state.
         */
        public void halt() throws IOException, UniversalReaderException {
        	byte[] data = { 9 };
        	checkMifareStatus(executeCmd(COMMAND_MIFARE, data)[0]);
        }

        /**
         * Gets card serial number.
         * @return Card serial number.
         */
        public int getSerialNumber() throws IOException, UniversalReaderException {
        	byte[] data = { 10 };
        	byte[] response = executeCmd(COMMAND_MIFARE, data);
        	checkMifareStatus(response[0]);
        	return ((response[1] & 0xFF) << 24) + 
    		   ((response[2] & 0xFF) << 16) + 
    		   ((response[3] & 0xFF) << 8) + 
    			(response[4] & 0xFF);
        }

        /**
         * Writes data to continuous addresses address + byte[0], address + byte[1] etc.
         * @param address Address in EEPROM.
         * @param data Data to write. 
         */
        public void writeEeprom(int address, byte[] data) throws IOException, UniversalReaderException {
        	if (data == null) {
        		throw new NullPointerException("The data is null");
        	}
        	
        	if (data.length < 1 || data.length > 255) {
        		throw new IllegalArgumentException("The data.length is invalid");
        	}
        	
        	byte[] paramData = new byte[data.length + 3];
        	paramData[0] = 11;
        	paramData[1] = (byte) (address >> 8);
        	paramData[2] = (byte) (address & 0xFF);
        	System.arraycopy(data, 0, paramData, 3, data.length);
        	checkMifareStatus(executeCmd(COMMAND_MIFARE, paramData)[0]);
        }

        /**
         * Writes data to block by the specified address parameter.
         * @param address Address byte to write.
         * @param value Value to write. 
         */
        public void write(int address, int value) throws IOException, UniversalReaderException {
        	byte[] data = { };
        	checkMifareStatus(executeCmd(COMMAND_MIFARE, data)[0]);
        }

        /**
         * Loads authentication key.
         * @param keyType Key type.
         * @param key Key to store in key storage.
         */
        public void loadKey(int keyType, byte[] key) throws IOException, UniversalReaderException {
        	if (key == null) {
        		throw new NullPointerException("The key is null");
        	}
        	
        	if (key.length != 6) {
        		throw new IllegalArgumentException("The key.length is invalid");
        	}
       
        	byte[] data = new byte[] { 13, (byte) (keyType & 0xFF), key[0], key[1], key[2], key[3], key[4], key[5] };
        	checkMifareStatus(executeCmd(COMMAND_MIFARE, data)[0]);
        }

        /**
         * Authenticates with key parameter.
         * @param value Value.
         * @param sectorIndex Sector index.
         * @param serialNumber Card serial number.
         * @param key Key number.
         */
        public void authenticate(int value, int sectorIndex, int serialNumber, int key) throws IOException, UniversalReaderException {
        	byte[] data = { };
        	checkMifareStatus(executeCmd(COMMAND_MIFARE, data)[0]);
        }

        /**
         * Reads data from continuous addresses address + byte[0], address + byte[1] etc.
         * @param address Address in EEPROM.
         * @param bytesCount How many bytes to read.
         * @return Data.
         */
        public byte[] readEeprom(int address, int bytesCount) throws IOException, UniversalReaderException {
        	byte[] data = { };
        	byte[] response = executeCmd(COMMAND_MIFARE, data);
        	checkMifareStatus(response[0]);
        	byte[] result = new byte[response.length - 1];
        	System.arraycopy(response, 1, result, 0, result.length);
        	return result;
        }
    }
	
	/**
	 * Touch screen implementation.
	 */
	public final class TouchScreen {
		
		private TouchScreen() {}
		
		/**
		 * Get the collection of touched points by user on the screen.
		 * 
		 * @return A array of TouchEvent points or null if no touch points.
		 * 
		 * @throws IOException - if a basic I/O error occurred.
		 * @throws UniversalReaderException - if the operation is failed.
		 * 
		 * @see TouchEvent
		 */
		public TouchEvent[] getEvents() throws IOException, UniversalReaderException {
			byte[] response = executeCmd(COMMAND_TOUCHSCREEN_GETCOORDS);
			
			if (response.length == 0) {
				return null;
			}
			
			return TouchEvent.obtainArray(response);
		}
	}
	
	/**
	 * SmartCard reader implementation.
	 */
	public final class SmartCardReader {
		
		private SmartCardReader() {}

		/**
		 * Switches power for the smart card on/off.
		 * 
		 * @param value - if the parameter is true turns on the power,
		 * 				  otherwise turns off it.
		 * 
		 * @throws IOException - if a basic I/O error occurred.
		 * @throws UniversalReaderException - if the operation is failed.
		 */
		public void setPower(boolean value) throws IOException, UniversalReaderException {
			byte[] param = value ? new byte[] { 1 } : new byte[] { 0 };			
			executeCmd(COMMAND_POWER, param);
		}
		
		/**
		 * Signals SmartCardReader object to reset state of the card.
		 * 
		 * @exception IOException - If some communication error occurs.
		 */
		public AnswerToReset reset() throws IOException, UniversalReaderException {
			byte[] response = executeCmd(COMMAND_SMARTCARD_RESET);
			return new AnswerToReset(response);
		}

		/**
		 * Transmits a command APDU.
		 * 
		 * @param cla - a message class byte.
		 * @param ins - an instruction byte, which command to do.
		 * @param p1 - parameters for the commands.
		 * @param p2 - parameters for the commands.
		 * @param data - an array of data byte.
		 * 
		 * @throws IOException - if a basic I/O error occurred.
		 * @throws UniversalReaderException - if the operation is failed.
		 * 
		 * @return apdu response received from smart card.
		 */
		public ResponseAPDU write(int cla, int ins, int p1, int p2, byte[] data) throws IOException, UniversalReaderException {
			int paramLength = data != null ? data.length : 0; 
			byte[] param = new byte[5 + paramLength];
			
			param[0] = (byte) (cla & 0xFF);
			param[1] = (byte) (ins & 0xFF);
			param[2] = (byte) (p1 & 0xFF);
			param[3] = (byte) (p2 & 0xFF);
			param[4] = (byte) (paramLength & 0xFF);
			
			if (paramLength > 0) {
				for (int i = 0; i < paramLength; i++) {
					param[5 + i] = data[i];
				}
			}
			
			return write(param);
		}	
		
		/**
		 * Transmits a command APDU.
		 * 
		 * @param data - an array of data byte.
		 * 
		 * @return apdu response received from smart card.
		 * 
		 * @throws IOException - if a basic I/O error occurred.
		 * @throws UniversalReaderException - if the operation is failed.
		 */
		public ResponseAPDU write(byte[] data) throws IOException, UniversalReaderException {
			if (data == null) {
				throw new NullPointerException("The data is null.");
			}
			
			byte[] response = executeCmd(COMMAND_SMARTCARD_APDU_OUT, data);
			return new ResponseAPDU(response);
		}
		
		/**
		 * Asks an information from smart card using APDU command.
		 * 
		 * @param cla - a message class byte.
		 * @param ins - an instruction byte, which command to do.
		 * @param p1 - parameters for the commands.
		 * @param p2 - parameters for the commands.
		 * @param le - expected data length.
		 * 
		 * @return apdu response received from smart card.
		 * 
		 * @throws IOException - if a basic I/O error occurred.
		 * @throws UniversalReaderException - if the operation is failed.
		 */
		public ResponseAPDU read(int cla, int ins, int p1, int p2, int le) throws IOException, UniversalReaderException {
			byte[] param = new byte[5];
			
			param[0] = (byte) (cla & 0xFF);
			param[1] = (byte) (ins & 0xFF);
			param[2] = (byte) (p1 & 0xFF);
			param[3] = (byte) (p2 & 0xFF);
			param[4] = (byte) (le & 0xFF);
			
			return read(param);
		}
		
		/**
		 * Asks an information from smart card using APDU command.
		 * 
		 * @param data - an array of data byte.
		 * 
		 * @return apdu response received from smart card.
		 * 
		 * @throws IOException - if a basic I/O error occurred.
		 * @throws UniversalReaderException - if the operation is failed.
		 */
		public ResponseAPDU read(byte[] data) throws IOException, UniversalReaderException {
			if (data == null) {
				throw new NullPointerException("The data is null.");
			}
			
			byte[] response = executeCmd(COMMAND_SMARTCARD_APDU_IN, data);
			return new ResponseAPDU(response);
		}
		
		/**
		 * Transmits a command APDU and wait for response.
		 * 
		 * @param cla - a message class byte.
		 * @param ins - an instruction byte, which command to do.
		 * @param p1 - parameters for the commands.
		 * @param p2 - parameters for the commands.
		 * @param data - an array of data byte.
		 * 
		 * @return apdu response received from smart card.
		 * 
		 * @throws IOException - if a basic I/O error occurred.
		 * @throws UniversalReaderException - if the operation is failed.
		 */
		public ResponseAPDU transmit(int cla, int ins, int p1, int p2, byte[] data) throws IOException, UniversalReaderException {
			int paramLength = data != null ? data.length : -1; 
			byte[] param = new byte[5 + paramLength];
			
			param[0] = (byte) (cla & 0xFF);
			param[1] = (byte) (ins & 0xFF);
			param[2] = (byte) (p1 & 0xFF);
			param[3] = (byte) (p2 & 0xFF);
			
			if (paramLength > -1) {
				param[4] = (byte) (paramLength & 0xFF);
				for (int i = 0; i < paramLength; i++) {
					param[5 + i] = data[i];
				}
			}
			
			return transmit(param);
		}
		
		/**
		 * Transmits a command APDU and wait for response.
		 * 
		 * @param data - an array of data byte.
		 * 
		 * @return apdu response received from smart card.
		 * 
		 * @throws IOException - if a basic I/O error occurred.
		 * @throws UniversalReaderException - if the operation is failed.
		 */
		public ResponseAPDU transmit(byte[] data) throws IOException, UniversalReaderException  {
			if (data == null) {
				throw new NullPointerException("The data is null.");
			}
			
			byte[] response = executeCmd(COMMAND_SMARTCARD_C_APDU, data);
			return new ResponseAPDU(response);
		}
		
		/**
		 * Parallel transmit a V-APDU.
		 * 
		 * @param data - an array of data.
		 * 
		 * @return apdu response received from smart card.
		 * 
		 * @throws IOException - if a basic I/O error occurred.
		 * @throws UniversalReaderException - if the operation is failed.
		 */
		public List<ResponseAPDU> transmit(List<byte[]> data) throws IOException, UniversalReaderException {
			ByteArrayOutputStream request = new ByteArrayOutputStream(PACKET_MAX_SIZE);
			List<ResponseAPDU> response = new ArrayList<ResponseAPDU>(data.size());
			int responseCount = 0;
			
			synchronized (UniversalReader.this) {
				clear();
				for (byte[] item : data) {
					request.write(COMMAND_SMARTCARD_C_APDU);
					request.write(0x00);
					request.write(item.length >> 8);
					request.write(item.length);
					request.write(item);
					responseCount++;
				}
				
				byte[] buffer = request.toByteArray();
				UniversalReader.this.write(buffer, 0, buffer.length);
				
				for (int i = 0; i < responseCount; i++) {
					byte[] responseApdu = response(IO_TIME);
					
					if ((mLastStatusByte1 & STATUS_ERROR) != 0) {
						throw new UniversalReaderException(mLastStatusByte2);
					}
					
					response.add(new ResponseAPDU(responseApdu));
				}
			}
			
			return response;
		}
		
		/**
		 * Returns if the card is present.
		 * 
		 * @return <code>true</code> if the card is present, otherwise <code>false</code>.
		 * 
		 * @throws IOException - if a basic I/O error occurred.
		 * @throws UniversalReaderException - if the operation is failed.
		 */
		public boolean isCardPresent() throws IOException, UniversalReaderException {
			byte[] response = executeCmd(COMMAND_SMARTCARD_AVAILABLE);
			return response[0] != 0;
		}		

		/**
		 * Selects a card by index number.
		 * 
		 * @param index - is a number of card.
		 * 
		 * @throws IOException - if a basic I/O error occurred.
		 * @throws UniversalReaderException - if the operation is failed.
		 */
		public void select(int index) throws IOException, UniversalReaderException {
			byte[] param = new byte[] { (byte)(index & 0xFF) };			
			executeCmd(COMMAND_SMARTCARD_SELECT, param);
		}
	}
	
	/**
	 * Bar code reader implementation.
	 */
	public final class BarcodeReader {
		
		private BarcodeReader() {}
				
		/**
		 * Starts scan and waits for read barcode.
		 * 
		 * @return The bar code data.
		 * 
		 * @throws IOException if a basic I/O error occurred.
		 * @throws UniversalReaderException if the operation is failed.
		 */
		public String read() throws IOException, UniversalReaderException {
			byte[] data = executeCmd(COMMAND_BARCODE_READ, new byte[0], BARCODE_IO_TIME);
			return new String(data);
		}		
	}
}
