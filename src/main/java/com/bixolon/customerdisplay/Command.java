/*
 * Constants holding the byte sequences for a customer display's commands, grouped by feature, plus
 * image size limits for two display models. Every field of an interface is implicitly public,
 * static and final, so each class that implements or reads Command shares the same array
 * instances, and writing into one changes it for all users. Related commands share a prefix and
 * differ in one trailing byte, so a new variant usually means copying a neighbour and changing its
 * last byte.
 */
package com.bixolon.customerdisplay;

public interface Command {

	/**
	 * Plain single-byte flags, 0 and 1, unlike the byte-array commands that follow.
	 */
	final byte WINDOWS_IS_CANCELED = (byte) 0;
	final byte WINDOWS_IS_SELECTED = (byte) 1;

	/** Cursor control */
	final byte[] MOVE_CURSOR_LEFT = { (byte) 0x08 };
	final byte[] MOVE_CURSOR_RIGHT = { (byte) 0x09 };
	final byte[] MOVE_CURSOR_DOWN = { (byte) 0x0A }; // line feed
	/**
	 * Adds a 0x1F prefix to MOVE_CURSOR_DOWN's byte; MOVE_CURSOR_TO_RIGHT_MOST pairs with
	 * MOVE_CURSOR_TO_LEFT_MOST the same way.
	 */
	final byte[] MOVE_CURSOR_UP = { (byte) 0x1F, (byte) 0x0A };
	final byte[] CURSOR_HOME = { (byte) 0x0B };
	final byte[] MOVE_CURSOR_TO_LEFT_MOST = { (byte) 0x0D }; // carriage return
	final byte[] MOVE_CURSOR_TO_RIGHT_MOST = { (byte) 0x1F, (byte) 0x0D };
	final byte[] MOVE_CURSOR_TO_BOTTOM = { (byte) 0x1F, (byte) 0x42 };
	final byte[] MOVE_CURSOR_TO_SPECIFIED_POSITION = { (byte) 0x1F,
			(byte) 0x24 };
	final byte[] CLEAR_DISPLAY = { (byte) 0x0C };
	final byte[] CLEAR_LINE = { (byte) 0x18 };

	/** Others */
	final byte[] INITIALIZE_DISPLAY = { (byte) 0x1B, (byte) 0x40 };
	/**
	 * The two peripheral selections differ only in the third byte: 0x02 enables the display alone
	 * and 0x01 disables it.
	 */
	final byte[] SELECT_PERIPHERAL_DEVICE_ENABLE_DISPLAY_ONLY = { (byte) 0x1B,
			(byte) 0x3D, (byte) 0x02 };
	final byte[] SELECT_PERIPHERAL_DEVICE_DISABLE_DISPLAY = { (byte) 0x1B,
			(byte) 0x3D, (byte) 0x01 };

	/** User defined characters */
	final byte[] SELECT_USER_DEFINED_CHARACTERS = { (byte) 0x1B, (byte) 0x25,
			(byte) 0x01 };
	final byte[] CANCEL_USER_DEFINED_CHARACTERS = { (byte) 0x1B, (byte) 0x25,
			(byte) 0x00 };
	final byte[] DEFINE_USER_DEFINED_CHARACTERS = { (byte) 0x1B, (byte) 0x26,
			(byte) 0x01 };
	final byte[] DELETE_USER_DEFINED_CHARACTERS = { (byte) 0x1B, (byte) 0x3F };
	final byte[] STORE_USER_DEFINED_CHARACTERS = { (byte) 0x1B, (byte) 0x73,
			(byte) 0x01 };
	final byte[] RESTORE_USER_DEFINED_CHARACTERS = { (byte) 0x1B, (byte) 0x64,
			(byte) 0x01 };

	/** International mode */
	/** Character set selection */
	final byte[] SELECT_INTERNATIONAL_CODE_SET = { (byte) 0x1B, (byte) 0x52 };
	final byte[] SELECT_CHARACTER_FONT_TABLE = { (byte) 0x1B, (byte) 0x74 };

	/** Cancel window */
	final byte[] SELECT_CANCEL_WINDOW_RANGE = { (byte) 0x1B, (byte) 0x57 };

	/** Display modes */
	final byte[] OVERWRITE_MODE = { (byte) 0x1F, (byte) 0x01 };
	final byte[] VERTICAL_SCROLL_MODE = { (byte) 0x1F, (byte) 0x02 };
	final byte[] HORIZONTAL_SCROLL_MODE = { (byte) 0x1F, (byte) 0x03 };

	/** Set display blink */
	final byte[] SET_BLINK_INTERVAL = { (byte) 0x1F, (byte) 0x45 };

	/** Counter display */
	final byte[] SET_DISPLAY_COUNTER = { (byte) 0x1F, (byte) 0x54 };
	final byte[] DISPLAY_COUNTER = { (byte) 0x1F, (byte) 0x55 };

	final byte[] BRIGHTNESS_ADJUSTMENT = { (byte) 0x1F, (byte) 0x58 };

	/** reversed character mode 0x01 : ON 0x00 : OFF */
	final byte[] TURN_REVERSED_CHARACTER_MODE_ON = { (byte) 0x1F, (byte) 0x72,
			(byte) 0x01 };
	final byte[] TURN_REVERSED_CHARACTER_MODE_OFF = { (byte) 0x1F, (byte) 0x72,
			(byte) 0x00 };

	/** Execute self test */
	final byte[] EXECUTE_SELF_TEST = { (byte) 0x1F, (byte) 0x40 };

	/** Macro */
	final byte[] START_END_MACRO_DEFINITION = { (byte) 0x1F, (byte) 0x3A };
	final byte[] EXECUTE_QUIT_DEFINED_MACRO = { (byte) 0x1F, (byte) 0x5E };

	/**
	 * The third byte sets the state: 0x01 turns the cursor on and 0x00 turns it off.
	 */
	final byte[] SET_CURSOR_ON = { (byte) 0x1F, (byte) 0x43, (byte) 0x01 };
	final byte[] SET_CURSOR_OFF = { (byte) 0x1F, (byte) 0x43, (byte) 0x00 };

	/** Blinking */
	final byte[] SET_UPPER_LINE_BLINKING = { (byte) 0x1F, (byte) 0x11,
			(byte) 0x31 };
	final byte[] SET_LOWER_LINE_BLINKING = { (byte) 0x1F, (byte) 0x11,
			(byte) 0x32 };
	final byte[] CLEAR_UPPER_LINE_BLINKING = { (byte) 0x1F, (byte) 0x12,
			(byte) 0x31 };
	final byte[] CLEAR_LOWER_LINE_BLINKING = { (byte) 0x1F, (byte) 0x12,
			(byte) 0x32 };

	/**
	 * Both writes share the 0x1B 0x51 prefix and pick the line with the third byte, 0x41 upper and
	 * 0x42 lower; the continuous-scroll commands below reuse the prefix with 0x44 and 0x4F.
	 */
	final byte[] WRITE_STRING_TO_UPPER_LINE = { (byte) 0x1B, (byte) 0x51,
			(byte) 0x41 };
	final byte[] WRITE_STRING_TO_LOWER_LINE = { (byte) 0x1B, (byte) 0x51,
			(byte) 0x42 };

	/** Continuous message scrolling */
	final byte[] UPPER_LINE_MESSAGE_SCROLL_CONTINUOUSLY = { (byte) 0x1B,
			(byte) 0x51, (byte) 0x44 };
	final byte[] LOWER_LINE_MESSAGE_SCROLL_CONTINUOUSLY = { (byte) 0x1B,
			(byte) 0x51, (byte) 0x4F };

	/** Alignment */
	final byte[] LEFT_ALIGNMENT = { (byte) 0x1B, (byte) 0x61, (byte) 0x00 };
	final byte[] CENTER_ALIGNMENT = { (byte) 0x1B, (byte) 0x61, (byte) 0x01 };
	final byte[] RIGHT_ALIGNMENT = { (byte) 0x1B, (byte) 0x61, (byte) 0x02 };

	/** image */
	final byte[] PRINT_RASTER_BIT_IMAGE_NORMAL = { (byte) 0x1D, (byte) 0x76,
			(byte) 0x30, (byte) 0x00 };

	/**
	 * BCD_2000 allows a wider display image than stored image (240 versus 160), BCD_3000 the
	 * reverse (160 versus 240); heights match within each model, 64 and 32.
	 */
	final int BCD_2000_DISPLAY_IMAGE_MAX_WIDTH_ = 240;
	final int BCD_2000_DISPLAY_IMAGE_MAX_HEIGHT_ = 64;
	final int BCD_2000_STORE_IMAGE_MAX_WIDTH = 160;
	final int BCD_2000_STORE_IMAGE_MAX_HEIGHT = 64;

	final int BCD_3000_DISPLAY_IMAGE_MAX_WIDTH_ = 160;
	final int BCD_3000_DISPLAY_IMAGE_MAX_HEIGHT_ = 32;
	final int BCD_3000_STORE_IMAGE_MAX_WIDTH = 240;
	final int BCD_3000_STORE_IMAGE_MAX_HEIGHT = 32;

	/**
	 * The four image commands share the 0x1B 0x49 prefix and choose the operation with the third
	 * byte: 0 store, 1 remove, 2 remove all, 3 display.
	 */
	final byte[] BCD_IMAGE_STORE = { (byte) 0x1B, (byte) 0x49, (byte) 0x00 };
	final byte[] BCD_IMAGE_REMOVE = { (byte) 0x1B, (byte) 0x49, (byte) 0x01 };
	final byte[] BCD_IMAGE_REMOVE_ALL = { (byte) 0x1B, (byte) 0x49,
			(byte) 0x02 };
	final byte[] BCD_IMAGE_DISPLAY = { (byte) 0x1B, (byte) 0x49, (byte) 0x03 };
}
