package com.bixolon.customerdisplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bixolon.printer.builder.BitmapBuilder;
import com.bixolon.usbserial.driver.UsbSerialDriver;

import java.nio.ByteBuffer;

/**
 * Customer Display(LCD) API class for Android.
 *
 */
public class BixolonCustomerDisplay
{
	/**
	 * Debug switch; the code shown never reads it.
	 */
	public static final boolean D = false;

	private static final String TAG = "BixolonCustomerDisplay";

	/**
	 * CP437 (USA / Standard Europe)
	 */
	public static final int CP_437_STANDARD_EUROPEAN = 0;

	/**
	 * Japanese Katakana
	 */
	public static final int CP_JAPANESE_KATAKANA = 1;

	/**
	 * CP850 (Multilingual)
	 */
	public static final int CP_850_MULTILINGUAL = 2;

	/**
	 * CP860 (Portuguese)
	 */
	public static final int CP_860_PORTUGUESE = 3;

	/**
	 * CP863 (Canadian-French)
	 */
	public static final int CP_863_CANADIAN_FRENCH = 4;

	/**
	 * CP865 (Nordic)
	 */
	public static final int CP_865_NORDIC = 5;
	
	/**
	 * CP1250 (Central Europe - Windows)
	 */
	public static final int CP_1250_CENTRAL_EUROPEAN_WINDOWS = 14;
	
	/**
	 * CP1251 (Cyrillic - Windows)
	 */
	public static final int CP_1251_CYRILLIC_WINDOWS = 15;
	
	/**
	 * CP1252 (Western Europe - Windows)
	 */
	public static final int CP_1252_WESTERN_EUROPEAN_WINDOWS = 16;


	/**
	 * CP866 (Cyrillic#2)
	 */
	public static final int CP_866_CYRILLIC2_RUSSIAN = 17;


	/**
	 * CP852 (Latin2 / Slavic)
	 */
	public static final int CP_852_LATIN2_SLAVONIC = 18;


	/**
	 * CP858 (Euro-simplified CP850 with the Euro symbol and additional western european characters)
	 */
	public static final int CP_858_EURO = 19;
	
	/**
	 * CP864(Arabic) 
	 */
	public static final int CP_864_ARABIC = 27;

	/**
	 * CP775 (Baltic) 
	 */
	public static final int CP_775_BALTIC = 28;

	/**
	 * CP737 (Greek) 
	 */
	public static final int CP_737_GREEK = 29;

	/**
	 * CP1253 (Greek) 
	 */
	public static final int CP_1253_GREEK_WINDOWS = 30;

	/**
	 * CP857 (Turkish)
	 */
	public static final int CP_857_TURKISH = 31;


	/**
	 * USA code set
	 */
	public static final int INTERNATIONAL_CODE_USA = 0;

	/**
	 * France code set
	 */
	public static final int INTERNATIONAL_CODE_FRANCE = 1;

	/**
	 * Germany code set
	 */
	public static final int INTERNATIONAL_CODE_GERMANY = 2;

	/**
	 * UK code set
	 */
	public static final int INTERNATIONAL_CODE_UK = 3;

	/**
	 * Denmark code set (set 1)
	 */
	public static final int INTERNATIONAL_CODE_DENMARK1 = 4;

	/**
	 * Sweden code set
	 */
	public static final int INTERNATIONAL_CODE_SWEDEN = 5;

	/**
	 * Italy code set
	 */
	public static final int INTERNATIONAL_CODE_ITALY = 6;

	/**
	 * Spain I code set
	 */
	public static final int INTERNATIONAL_CODE_SPAIN1 = 7;

	/**
	 * Japan code set
	 */
	public static final int INTERNATIONAL_CODE_JAPAN = 8;

	/**
	 * Norway code set
	 */
	public static final int INTERNATIONAL_CODE_NORWAY = 9;

	/**
	 * Denmark code set (set 2)
	 */
	public static final int INTERNATIONAL_CODE_DENMARK2 = 10;

	/**
	 * Spain II code set
	 */
	public static final int INTERNATIONAL_CODE_SPAIN2 = 11;

	/**
	 * Latin America code set
	 */
	public static final int INTERNATIONAL_CODE_LATIN_AMERICA = 12;

	/**
	 * Korea code set
	 */
	public static final int INTERNATIONAL_CODE_KOREA = 13;

	/**
	 * Slovenia and Croatia code set
	 */
	public static final int INTERNATIONAL_CODE_SLOVENIA_CROATIA = 14;

	/**
	 * China code set
	 */
	public static final int INTERNATIONAL_CODE_CHINA = 15;
	
	
	
	
	/**
	 * Overwrite mode
	 */
	public static final int MODE_OVERWRITE = 1;

	/**
	 * Vertical mode
	 */
	public static final int MODE_VERTICAL = 2;

	/**
	 * Horizontal mode
	 */
	public static final int MODE_HORIZONTAL = 3;

	
	
	
	
	/**
	 * brightness 20%
	 */
	public static final int BRIGHTNESS_20 = 1;

	/**
	 * brightness 40%
	 */
	public static final int BRIGHTNESS_40 = 2;

	/**
	 * brightness 60%
	 */
	public static final int BRIGHTNESS_60 = 3;

	/**
	 * brightness 100%
	 */
	public static final int BRIGHTNESS_100 = 4;
	
	
	
	
	/**
	 * Move the cursor left.
	 */
	public static final int POSITION_LEFT = 1;

	/**
	 * Move the cursor right.
	 */
	public static final int POSITION_RIGHT = 2;

	/**
	 * Move the cursor down.
	 */
	public static final int POSITION_DOWN = 3;

	/**
	 * Move the cursor up.
	 */
	public static final int POSITION_UP = 4;

	/**
	 * Move the cursor home.
	 */
	public static final int POSITION_HOME = 5;

	/**
	 * Move the cursor to left-most.
	 */
	public static final int POSITION_LEFT_MOST = 6;

	/**
	 * Move the cursor to right-most.
	 */
	public static final int POSITION_RIGHT_MOST = 7;

	/**
	 * Move the cursor to bottom.
	 */
	public static final int POSITION_BOTTOM = 8;
	
	
	
	
	/**
	 * The first line of LCD.
	 */
	public static final int UPPER_LINE = 49;
	
	/**
	 * The second line of LCD.
	 */
	public static final int LOWER_LINE = 50;
	
	
	/**
	 * Sends every command byte array to the display.
	 */
	private ConnectivityManager mConnectivityManager;

	/**
	 * The code page last chosen with setCharacterFontTable, -1 when none is set. Any value
	 * CodePageManager does not map makes it encode using the default locale.
	 */
	private int mCodePage = -1;

    /**
     * Creating the object does not connect; call open first.
     */
    public BixolonCustomerDisplay(Context context) {
        mConnectivityManager = new ConnectivityManager(context);
    }

	/**
	 * open connection.
	 */
	public boolean open() {
        return mConnectivityManager.open();
	}

	/**
	 * close connection.
	 */
	public void close() {
		// Reset so that after reopening, strings use locale encoding until a font table is chosen
		// again.
		mCodePage = -1;
        mConnectivityManager.close();
	}

	/**
	 * Move the cursor as it's position.
	 * @param position one of the POSITION_* values
	 */
	public void moveCursor(int position) {
		// Values outside POSITION_* are ignored and nothing is sent.
		switch (position) {
		case POSITION_LEFT:
			mConnectivityManager.write(Command.MOVE_CURSOR_LEFT);
			break;
		case POSITION_RIGHT:
			mConnectivityManager.write(Command.MOVE_CURSOR_RIGHT);
			break;
		case POSITION_DOWN:
			mConnectivityManager.write(Command.MOVE_CURSOR_DOWN);
			break;
		case POSITION_UP:
			mConnectivityManager.write(Command.MOVE_CURSOR_UP);
			break;
		case POSITION_HOME:
			mConnectivityManager.write(Command.CURSOR_HOME);
			break;
		case POSITION_LEFT_MOST:
			mConnectivityManager.write(Command.MOVE_CURSOR_TO_LEFT_MOST);
			break;
		case POSITION_RIGHT_MOST:
			mConnectivityManager.write(Command.MOVE_CURSOR_TO_RIGHT_MOST);
			break;
		case POSITION_BOTTOM:
			mConnectivityManager.write(Command.MOVE_CURSOR_TO_BOTTOM);
			break;
		default:
			break;
		}
	}

	/**
	 * Move the cursor to specified position of line and column.
	 * @param line 1 or 2
	 * @param column 1~20
	 */
	public void moveCursor(int line, int column) {
		// Out-of-range positions are dropped without sending or signalling.
		if (line >= 1 && line <= 2 && column >= 1 && column <= 20) {
			ByteBuffer buffer = ByteBuffer.allocate(Command.MOVE_CURSOR_TO_SPECIFIED_POSITION.length + 2);
	    	buffer.put(Command.MOVE_CURSOR_TO_SPECIFIED_POSITION);
	    	// Column goes before line, e.g. line 2, column 5 sends the command bytes then 5, 2.
	    	buffer.put((byte)column);
	    	buffer.put((byte)line);

	    	mConnectivityManager.write(buffer.array());
		}
	}

	/**
	 * Clear the characters in both lines and move the cursor to the home position.
	 */
	public void clearScreen() {
		mConnectivityManager.write(Command.CLEAR_DISPLAY);
	}

	/**
	 * Clear the characters in the line where the cursor is currently positioned, and then the cursor is moved to the home position.
	 */
	public void clearLine() {
		mConnectivityManager.write(Command.CLEAR_LINE);
	}

	/**
	 * Clears the overwrite area if the cust disp is in overwrite mode, clears the entire area if it is in horizontal or vertical mode, initializes parameters and then clears the area.
	 */
	public void initialize() {
		mConnectivityManager.write(Command.INITIALIZE_DISPLAY);
	}


	/**
	 * Enables or disables the display.
	 */
	public void selectPeripheralDevices(boolean enable) {
		if (enable) {
			mConnectivityManager.write(Command.SELECT_PERIPHERAL_DEVICE_ENABLE_DISPLAY_ONLY);
		} else {
			mConnectivityManager.write(Command.SELECT_PERIPHERAL_DEVICE_DISABLE_DISPLAY);
		}
	}

	/**
	 * <p>Description: Configures the symbol table and the character shapes in accordance with the country.</p>
	 * @param codeSet one of the INTERNATIONAL_CODE_* values from 0 to 13, except INTERNATIONAL_CODE_JAPAN
	 */
	public void setInternationalCodeSet(int codeSet) {
		// Only 0 to 13 are accepted and 8 (INTERNATIONAL_CODE_JAPAN) is excluded, so KOREA is the
		// highest accepted value and SLOVENIA_CROATIA and CHINA are ignored.
		if (codeSet >= 0 && codeSet <= 13 && codeSet != 8) {
			ByteBuffer buffer = ByteBuffer.allocate(Command.SELECT_INTERNATIONAL_CODE_SET.length + 1);
	    	buffer.put(Command.SELECT_INTERNATIONAL_CODE_SET);
	    	buffer.put((byte)codeSet);

	    	mConnectivityManager.write(buffer.array());
		}
	}

	/**
	 * <p>Description: Selects the character font table; the same code page is used to encode written strings.</p>
	 *
	 * @param codePage one of the CP_* values
	 */

	public void setCharacterFontTable(int codePage) {
    	// No range check here; the value is cut to its low byte.
    	ByteBuffer buffer = ByteBuffer.allocate(Command.SELECT_CHARACTER_FONT_TABLE.length + 1);
    	buffer.put(Command.SELECT_CHARACTER_FONT_TABLE);
    	buffer.put((byte)codePage);

    	mConnectivityManager.write(buffer.array());

		// Stored so writeString encodes text with the same code page the display now uses.
		mCodePage = codePage;
	}


	/**
	 * @param mode MODE_OVERWRITE, MODE_VERTICAL or MODE_HORIZONTAL
	 */
	public void setScrollMode(int mode) {
		switch (mode) {
		case MODE_OVERWRITE:
			mConnectivityManager.write(Command.OVERWRITE_MODE);
			break;
		case MODE_VERTICAL:
			mConnectivityManager.write(Command.VERTICAL_SCROLL_MODE);
			break;
		case MODE_HORIZONTAL:
			mConnectivityManager.write(Command.HORIZONTAL_SCROLL_MODE);
			break;
		default:
			break;
		}
	}

	/**
	 * @param speed 0 ~ 255
	 */
	public void setBlinkInterval(int speed) {
		// The range check keeps the value inside a single unsigned byte.
		if (speed >= 0 && speed <= 255) {
			ByteBuffer buffer = ByteBuffer.allocate(Command.SET_BLINK_INTERVAL.length + 1);
	        buffer.put(Command.SET_BLINK_INTERVAL);
	        buffer.put((byte)speed);

			mConnectivityManager.write(buffer.array());
		}
	}

	/**
	 * @param hour 0 ~ 23
	 * @param minute 0 ~ 59
	 */
	public void setTime(int hour, int minute) {
		// Hour and minute are sent as raw binary bytes, e.g. 13:05 sends 13 then 5.
		if (hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59) {
			ByteBuffer buffer = ByteBuffer.allocate(Command.SET_DISPLAY_COUNTER.length + 2);
	    	buffer.put(Command.SET_DISPLAY_COUNTER);
	    	buffer.put((byte)hour);
	    	buffer.put((byte)minute);

	    	mConnectivityManager.write(buffer.array());
		}
	}

	/**
	 * Display the time set by setTime.
	 */
	public void displayTime() {
		mConnectivityManager.write(Command.DISPLAY_COUNTER);
	}


	/**
	 * Only applied when the connected USB device has product id 0x11.
	 * @param brightness BRIGHTNESS_20 ~ BRIGHTNESS_100
	 */
	public void setDimmingControl(int brightness) {
		// Sends only when the connected USB device has product id 0x11. This reads static driver
		// state, so a device must already be attached.
		if (UsbSerialDriver.mDevice.getProductId() == 0x11) {
			if (brightness >= 1 && brightness <= 4) {
				ByteBuffer buffer = ByteBuffer.allocate(Command.BRIGHTNESS_ADJUSTMENT.length + 1);
				buffer.put(Command.BRIGHTNESS_ADJUSTMENT);
				buffer.put((byte)brightness);

				mConnectivityManager.write(buffer.array());
			}
		}
	}


	/**
	 * Enable/Disable reversed character mode.
	 */
	public void setReversedCharacterMode(boolean enable) {
		if (enable) {
			mConnectivityManager.write(Command.TURN_REVERSED_CHARACTER_MODE_ON);
		} else {
			mConnectivityManager.write(Command.TURN_REVERSED_CHARACTER_MODE_OFF);
		}
	}


	/**
	 * Executes self-test.
	 *
	 */
	public void executeSelfTest() {
		mConnectivityManager.write(Command.EXECUTE_SELF_TEST);
	}


	/**
	 * Starts a macro definition.
	 */
	public void startMacroDefinition() {
		// Start and end send the same command: the device toggles macro definition on each call.
		mConnectivityManager.write(Command.START_END_MACRO_DEFINITION);
	}

	/**
	 * Ends a macro definition.
	 */
	public void endMacroDefinition() {
		mConnectivityManager.write(Command.START_END_MACRO_DEFINITION);
	}

	/**
	 * @param macroNumber 0 ~ 255
	 * @param duration 0 ~ 255
	 */
	public void executeDefinedMacro(int macroNumber, int duration) {
		// Values above 127 still fit, since they are sent as one unsigned byte each.
		if (macroNumber >= 0 && macroNumber <= 255 && duration >= 0 && duration <= 255) {
			ByteBuffer buffer = ByteBuffer.allocate(Command.EXECUTE_QUIT_DEFINED_MACRO.length + 2);
	    	buffer.put(Command.EXECUTE_QUIT_DEFINED_MACRO);
	    	buffer.put((byte)macroNumber);
	    	buffer.put((byte)duration);

	    	mConnectivityManager.write(buffer.array());
		}
	}






	/**
	 * @param show whether the cursor is shown
	 */
	public void setCursor(boolean show) {
		if (show) {
			mConnectivityManager.write(Command.SET_CURSOR_ON);
		} else {
			mConnectivityManager.write(Command.SET_CURSOR_OFF);
		}
	}

	/**
	 * @param line UPPER_LINE or LOWER_LINE
	 */
	public void setLineBlinking(int line) {
		// Takes UPPER_LINE (49) or LOWER_LINE (50), not 1 or 2; other values send nothing.
		if (line == UPPER_LINE) {
			mConnectivityManager.write(Command.SET_UPPER_LINE_BLINKING);
		} else if (line == LOWER_LINE) {
			mConnectivityManager.write(Command.SET_LOWER_LINE_BLINKING);
		}
	}

	/**
	 * @param line UPPER_LINE or LOWER_LINE
	 */
	public void clearLineBlinking(int line) {
		if (line == UPPER_LINE) {
			mConnectivityManager.write(Command.CLEAR_UPPER_LINE_BLINKING);
		} else if (line == LOWER_LINE) {
			mConnectivityManager.write(Command.CLEAR_LOWER_LINE_BLINKING);
		}
	}

	/**
	 * Writes string to the given line, then moves the cursor to left-most.<br>
	 * @param data
	 * @param line UPPER_LINE or LOWER_LINE
	 */
	public void writeString(String data, int line) {
		// Empty or null text, or a line other than UPPER_LINE/LOWER_LINE, sends nothing.
		if (data != null && data.length() > 0 && (line == UPPER_LINE || line == LOWER_LINE)) {
			byte[] bytes = CodePageManager.getBytes(data, mCodePage);
			// Sized with the upper-line prefix length, which only works if the lower-line prefix
			// is the same length.
			ByteBuffer buffer = ByteBuffer.allocate(Command.WRITE_STRING_TO_UPPER_LINE.length + bytes.length + Command.MOVE_CURSOR_TO_LEFT_MOST.length);
			if (line == UPPER_LINE) {
				buffer.put(Command.WRITE_STRING_TO_UPPER_LINE);
			} else {
				buffer.put(Command.WRITE_STRING_TO_LOWER_LINE);
			}
			buffer.put(bytes);
			// The cursor is sent to the left-most position after the text in the same write.
			buffer.put(Command.MOVE_CURSOR_TO_LEFT_MOST);
	    	mConnectivityManager.write(buffer.array());
		}
	}

	/**
	 * Writes string encoded with the selected code page.
	 * @param data
	 */
	public void writeString(String data) {
		if(data != null && data.length() > 0) {
			// Written at the current cursor, with no line prefix and no cursor move afterwards.
			byte[] bytes = CodePageManager.getBytes(data, mCodePage);
			mConnectivityManager.write(bytes);
		}
	}

	/**
	 * @param bitmap
	 * @param width
	 * @param alignment
	 * @param imageNumber 1 ~ 5
	 * @throws Exception
	 */
	public void storeImage(Bitmap bitmap, int width, int alignment, int imageNumber) throws Exception {
		// Only the upper bound of imageNumber is checked, so 0 or negative values get through.
		// Width is limited to 0..160 pixels.
		if (width < 0 || width > 160 || imageNumber > 5) {
			throw new Exception(BXLConst.ERROR_INVALID_PARAMETER);
		}
		if (bitmap == null) {
			throw new Exception(BXLConst.ERROR_TEXT_NULL_OR_LENGTH_ZERO);
		}

		// Null comes back when bitmap conversion throws a RuntimeException.
		byte[] data = getDisplayBitmapData(bitmap, width, alignment, imageNumber);
		if (data == null) {
			throw new Exception(BXLConst.ERROR_INVALID_PARAMETER);
		}

		mConnectivityManager.write(data);
	}

	/**
	 * @param path
	 * @param width
	 * @param alignment
	 * @param imageNumber 1 ~ 5
	 * @throws Exception
	 */
	public void storeImageFile(String path, int width, int alignment, int imageNumber) throws Exception {
		if (width < 0 || width > 160 || imageNumber > 5) {
			throw new Exception(BXLConst.ERROR_INVALID_PARAMETER);
		}
		if (path == null || path.length() == 0) {
			throw new Exception(BXLConst.ERROR_TEXT_NULL_OR_LENGTH_ZERO);
		}

		// Null here can also mean the file could not be decoded or memory ran out.
		byte[] data = getDisplayBitmapData(path, width, alignment, imageNumber);
		if (data == null) {
			throw new Exception(BXLConst.ERROR_ILLEGAL_PARAMETER);
		}

		mConnectivityManager.write(data);
	}

	/**
	 * @param imageNumber 1 ~ 5
	 * @param x 0 ~ 159 (pixel)
	 * @param y 0 ~ 4 (line)
	 */
	public void displayImage(int imageNumber, int x, int y) {
		// No range checks; values are cut to one byte each.
		mConnectivityManager.write(getDisplayImageData(imageNumber, x, y));
	}

	/**
	 * @param clearAll
	 * @param imageNumber 1 ~ 5
	 */
	public void clearImage(boolean clearAll, int imageNumber) {
		mConnectivityManager.write(getDisplayImageClearData(clearAll, imageNumber));
	}

	private byte[] getDisplayBitmapData(Bitmap bitmap, int width, int alignment, int imageNumber) {
		byte[] dataBitmap;
		try {
			// The arguments 80 and 0 are passed straight to BitmapBuilder.
			dataBitmap = BitmapBuilder.bitmap2printerData(bitmap, width, alignment, 80, 0);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}

		ByteBuffer buffer = ByteBuffer.allocate(Command.BCD_IMAGE_STORE.length + 3 + dataBitmap.length);
		buffer.put(Command.BCD_IMAGE_STORE);
		buffer.put((byte)imageNumber);
		// Width goes as whole bytes of 8 pixels, e.g. 160 pixels sends 20; the remainder is
		// dropped.
		buffer.put((byte)(width / 8));
		// The layout is image number, width in bytes, alignment, then the bitmap bytes.
		buffer.put((byte)alignment);
		buffer.put(dataBitmap);

		return buffer.array();
	}

	private byte[] getDisplayBitmapData(String path, int width, int alignment, int imageNumber) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Full decode rather than bounds only, at full scale in RGB_565 to halve memory compared
		// to ARGB_8888.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		byte[] data = null;
		try {
			// decodeFile gives null for a missing or unreadable file, which then fails inside
			// conversion and returns null.
			data = getDisplayBitmapData(BitmapFactory.decodeFile(path, options), width, alignment, imageNumber);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return data;
	}

	private byte[] getDisplayImageData(int imageNumber, int x, int y) {
		ByteBuffer buffer = ByteBuffer.allocate(Command.BCD_IMAGE_DISPLAY.length + 3);
		buffer.put(Command.BCD_IMAGE_DISPLAY);
		// The order on the wire is x, y, then image number, unlike the parameter order.
		buffer.put((byte)x);
		buffer.put((byte)y);
		buffer.put((byte)imageNumber);

		return buffer.array();
	}

	private byte[] getDisplayImageClearData(boolean clearAll, int imageNumber) {
		// Sized from BCD_IMAGE_REMOVE, so the remove-all prefix must be the same length.
		ByteBuffer buffer = ByteBuffer.allocate(Command.BCD_IMAGE_REMOVE.length + 1);
		if (clearAll) {
			buffer.put(Command.BCD_IMAGE_REMOVE_ALL);
			// Remove-all always sends 5 as its argument byte, whatever imageNumber is.
			buffer.put((byte)5);
		} else {
			buffer.put(Command.BCD_IMAGE_REMOVE);
			buffer.put((byte)imageNumber);
		}

		return buffer.array();
	}
}
