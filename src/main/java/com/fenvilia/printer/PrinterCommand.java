package com.fenvilia.printer;

/**
 * Constants only. Each array is one shared instance, and its elements can still be written even
 * though the field is final. Writing into one changes that command for every user, so copy an
 * array before editing it. Many arrays are only a command prefix, for example PRINT_FEED_PAPER,
 * SET_LINE_SPACING and the GS ( k / GS ( L heads. The caller must append the parameter bytes the
 * command expects, or the printer reads the next bytes sent as those parameters.
 */
public interface PrinterCommand
{
	
	/*---------------------------------------------------------*/
	/*　　　                 水平方向制御                       */
	/*---------------------------------------------------------*/

	/**
	 * 	HT(Horizontal Tab
	 */
	public static final byte[] HORIZONTAL_TAB = {
				0x09
			};

	


	/*---------------------------------------------------------*/
	/*　　　                 垂直方向制御                       */
	/*---------------------------------------------------------*/

	/**
	 * 	LF(Print Line Feed
	 */
	public static final byte[] PRINT_LINE_FEED = {
				0x0A
			};

	
	/**
	 * 	CR(Print Carriage Return
	 */
	public static final byte[] PRINT_CARRIAGE_RETURN = {
				0x0D
			};

	
	/**
	 * 	ESC =(Select peripheral device Enable printer
	 */
	public static final byte[] SELECT_PERIPHERAL_DEVICE_ENABLE_PRINTER = {
				0x1B, 0x3D, 0x01
			};

	
	/**
	 * 	ESC =(Select peripheral device Disable printer
	 */
	public static final byte[] SELECT_PERIPHERAL_DEVICE_DISABLE_PRINTER = {
				0x1B, 0x3D, 0x02
			};


	/*---------------------------------------------------------*/
	/*　　                   プリンタ制御                     */
	/*---------------------------------------------------------*/

	/**
	 * 	ESC @(Initialize Printer
	 */
	public static final byte[] INITIALIZE_PRINTER = {
				0x1B, 0x40
			};


	/**
	 * 	ESC J(Print/Feed Paper
	 */
	public static final byte[] PRINT_FEED_PAPER = {
				0x1B, 0x4A
			};

	
	/**
	 * 	ESC a(Select justification Left
	 */
	public static final byte[] LEFT_ALIGNMENT = new byte[]{
				0x1B, 0x61, 0x00
			};

	
	/**
	 * 	ESC a(Select justification Center
	 */
	public static final byte[] CENTER_ALIGNMENT = {
				0x1B, 0x61, 0x01
			};

	
	/**
	 * 	ESC a(Select justification Right
	 */
	public static final byte[] RIGHT_ALIGNMENT = {
				0x1B, 0x61, 0x02
			};

	
	/**
	 * 	ESC d(Print and feed lines
	 */
	public static final byte[] PRINT_FEED_LINES = {
				0x1B, 0x64
			};

	
	/**
	 * 	GS ( A(Execute Test Print Hexadecimal Dump
	 */
	public static final byte[] EXECUTE_TEST_PRINT_HEXADECIMAL_DUMP = new byte[]{
				0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x01
			};

	
	/**
	 * 	GS ( A(Execute Test Print Printer Status Printing
	 */
	public static final byte[] EXECUTE_TEST_PRINT_PRINTER_STATUS_PRINTING = new byte[]{
				0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02
			};

	
	/**
	 * 	GS :(Start/End Macro Definition
	 */
	public static final byte[] START_END_MACRO_DEFINITION = {
				0x1D, 0x3A
			};

	
	/**
	 * 	GS ^(Execute Macro
	 */
	public static final byte[] EXECUTE_MACRO = {
				0x1D, 0x5E
			};

	
	/**
	 * 	GS L(Set Left Margin
	 */
	public static final byte[] SET_LEFT_MARGIN = {
				0x1D, 0x4C
			};

	
	/**
	 * 	GS W(Set Print Area Width
	 */
	public static final byte[] SET_PRINT_AREA_WIDTH = {
				0x1D, 0x57
			};

	
	/**
	 * 	BS ^ P 0(Set Power Saving Mode Disable
	 */
	public static final byte[] SET_POWER_SAVING_MODE_DISABLE = new byte[]{
				0x08, 0x5E, 0x50, 0x30, 0x00
			};

	
	/**
	 * 	BS ^ P 0(Set Power Saving Mode Enable
	 */
	public static final byte[] SET_POWER_SAVING_MODE_ENABLE = {
				0x08, 0x5E, 0x50, 0x30, 0x01
			};

	
	/**
	 * 	BS ^ P 1(Read Power Saving Mode
	 */
	public static final byte[] READ_POWER_SAVING_MODE = {
				0x08, 0x5E, 0x50, 0x31
			};

	
	/**************************************************/
	/*　　　           PDF417コマンド                  */
	/**************************************************/

	/**
	 * 	GS ( k(PDF417 Set Column Number
	 */
	public static final byte[] PDF417_SET_COLUMN_NUMBER = new byte[] {
				0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41
		};

	
	/**
	 * 	GS ( k(PDF417 Set Row Number
	 */
	public static final byte[] PDF417_SET_ROW_NUMBER = new byte[] {
				0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42
		};

	
	/**
	 * 	GS ( k(PDF417 Set Module Width
	 */
	public static final byte[] PDF417_SET_MODULE_WIDTH = new byte[] {
				0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x43
		};

	
	/**
	 * 	GS ( k(PDF417 Set Module Height
	 */
	public static final byte[] PDF417_SET_MODULE_HEIGHT = new byte[] {
				0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x44
		};

	
	/**
	 * 	GS ( k(PDF417 Set Error Correction Level0
	 */
	public static final byte[] PDF417_SET_ERROR_CORRECTION_LEVEL0 = new byte[] {
				0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, 0x02
		};

	
	/**
	 * 	GS ( k(PDF417 Set Error Correction Level1
	 */
	public static final byte[] PDF417_SET_ERROR_CORRECTION_LEVEL1 = new byte[] {
				0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, 0x04
		};

	
	/**
	 * 	GS ( k(PDF417 Set Error Correction Level2
	 */
	public static final byte[] PDF417_SET_ERROR_CORRECTION_LEVEL2 = new byte[] {
				0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, 0x08
		};

	
	/**
	 * 	GS ( k(PDF417 Set Error Correction Level3
	 */
	public static final byte[] PDF417_SET_ERROR_CORRECTION_LEVEL3 = new byte[] {
				0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, 0x10
		};

	
	/**
	 * 	GS ( k(PDF417 Set Error Correction Level4
	 */
	public static final byte[] PDF417_SET_ERROR_CORRECTION_LEVEL4 = new byte[] {
				0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, 0x20
		};

	
	/**
	 * 	GS ( k(PDF417 Set Error Correction Level5
	 */
	public static final byte[] PDF417_SET_ERROR_CORRECTION_LEVEL5 = new byte[] {
				0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, 0x40
		};

	
	/**
	 * 	GS ( k(PDF417 Set Error Correction Level6
	 */
	public static final byte[] PDF417_SET_ERROR_CORRECTION_LEVEL6 = new byte[] {
			0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, (byte)0x80
		};

	
	/**
	 * 	GS ( k(PDF417 Set Error Correction Level7
	 */
	public static final byte[] PDF417_SET_ERROR_CORRECTION_LEVEL7 = new byte[] {
				0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, 0x00
		};

	
	/**
	 * 	GS ( k(PDF417 Set Error Correction Level8
	 */
	public static final byte[] PDF417_SET_ERROR_CORRECTION_LEVEL8 = new byte[] {
				0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, 0x00
		};

	
	/**
	 * 	GS ( k(PDF417 Select Option Standard
	 */
	public static final byte[] PDF417_SELECT_OPTION_STANDARD = new byte[] {
				0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x46, 0x00
		};

	
	/**
	 * 	GS ( k(PDF417 Select Option Truncated
	 */
	public static final byte[] PDF417_SELECT_OPTION_TRUNCATED = new byte[] {
				0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x46, 0x01
		};

	
	/**
	 * 	GS ( k
	 */
	public static final byte[] PDF417_STORE_DATA_IN_SYMBOL_STORAGE_AREA = new byte[] {
				0x1D, 0x28, 0x6B
		};

	
	/**
	 * 	GS ( k
	 */
	public static final byte[] PDF417_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = new byte[] {
					0x30, 0x50, 0x30
			};

	
	/**
	 * 	GS ( k
	 */
	public static final byte[] PDF417_PRINT_SYMBOL_DATA = new byte[] {
				0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x51, 0x30
		};


    /**************************************************/
    /*　　　           QR コードコマンド                  */
    /**************************************************/

    /**
     *  GS ( k(QR Code Select Model 1
     */
    public static final byte[] QR_CODE_SELECT_MODEL1 = new byte[] {
            0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x31, 0x00
    };

    /**
     *  GS ( k(QR Code Select Model 2
     */
    public static final byte[] QR_CODE_SELECT_MODEL2 = new byte[] {
            0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00
    };
    /**
     *  GS ( k(QR Code Set Module Size
     */
    public static final byte[] QR_CODE_SET_MODULE_SIZE = new byte[] {
            0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43
    };

    /**
     *  GS ( k(QR Code Select Error Correction Level L
     */
    public static final byte[] QR_CODE_SELECT_ERROR_CORRECTION_LEVEL_L = new byte[] {
            0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x30
    };

    /**
     *  GS ( k(QR Code Select Error Correction Level M
     */
    public static final byte[] QR_CODE_SELECT_ERROR_CORRECTION_LEVEL_M = new byte[] {
            0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31
    };

    /**
     *  GS ( k(QR Code Select Error Correction Level Q
     */
    public static final byte[] QR_CODE_SELECT_ERROR_CORRECTION_LEVEL_Q = new byte[] {
            0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x32
    };

    /**
     *  GS ( k(QR Code Select Error Correction Level H
     */
    public static final byte[] QR_CODE_SELECT_ERROR_CORRECTION_LEVEL_H = new byte[] {
            0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x33
    };

    /**
     *  GS ( k
     */
    public static final byte[] QR_CODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA = new byte[] {
            0x1D, 0x28, 0x6B
    };

    /**
     *  GS ( k
     */
    public static final byte[] QR_CODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = new byte[] {
            0x31, 0x50, 0x30
    };

    /**
     *  GS ( k
     */
    public static final byte[] QR_CODE_PRINT_SYMBOL_DATA = new byte[] {
            0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30
    };


	/**************************************************/
	/*　　                   ステータス制御                     */
	/**************************************************/

	/**
	 * 	GS a(Set Automatic Status Back: Enable
	 */
	public static final byte[] AUTOMATIC_STATUS_BACK_ENABLED = {
				0x1D, 0x61, (byte)0xFF
			};

	
	/**
	 * 	GS a(Set Automatic Status Back: Disable
	 */
	public static final byte[] AUTOMATIC_STATUS_BACK_DISABLED = {
				0x1D, 0x61, 0x00
			};

	
	/**
	 * 	1 0100 0000 0000 1111(Set Automatic Status Back: Initial Value
	 */
	public static final byte[] AUTOMATIC_STATUS_BACK_INITIAL_VALUE = {
				0x14, 0x00, 0x00, 0x0F
			};

	
	/**
	 * Drawer kick-out pin high
	 */
	public static final byte AUTOMATIC_STATUS_BACK_1ST_DRAWER_PIN3_HIGH = 0x04;

	
	/**
	 * Offline
	 */
	public static final byte AUTOMATIC_STATUS_BACK_1ST_BYTE_OFFLINE = 0x08;

	
	/**
	 * Cover Open
	 */
	public static final byte AUTOMATIC_STATUS_BACK_1ST_BYTE_COVER_OPEN = 0x20;

	
	/**
	 * Fed by FEED button
	 */
	public static final byte AUTOMATIC_STATUS_BACK_1ST_BYTE_FED_BY_FEED_BUTTON = 0x40;

	
	/**
	 * Paper near end
	 */
	public static final byte AUTOMATIC_STATUS_BACK_3RD_BYTE_PAPER_NEAR_END = 0x03;

	
	/**
	 * Paper Not present
	 */
	public static final byte AUTOMATIC_STATUS_BACK_3RD_BYTE_PAPER_NOT_PRESENT = 0x0C;

	
	/**
	 * 4th byte
	 */
	public static final byte AUTOMATIC_STATUS_BACK_4TH_BYTE = 0x0F;


	/**
	 * 	Mechanical error
	 */
	public static final byte AUTOMATIC_STATUS_BACK_2ND_MECHANICAL_ERROR = 0x04;


	/**
	 * 	Auto-cutter error
	 */
	public static final byte AUTOMATIC_STATUS_BACK_2ND_AUTO_CUTTER_ERROR = 0x08;

	
	/**
	 * 	Unrecoverable error
	 */
	public static final byte AUTOMATIC_STATUS_BACK_2ND_UNRECOVERABLE_ERROR = 0x20;

	
	/**
	 * 	Auto-recoverable error
	 */
	public static final byte AUTOMATIC_STATUS_BACK_2ND_RECOVERABLE_ERROR = 0x40;

	
	/**
	 * 	Battery low
	 */
	public static final byte AUTOMATIC_STATUS_BACK_2ND_BATTERY_LOW = 0x01;

	
	/**
	 * 	Battery normal
	 */
	public static final byte AUTOMATIC_STATUS_BACK_2ND_BATTERY_NORMAL = 0x00;

	
	/**************************************************/
	/*　　            デバイス制御                      */
	/**************************************************/

	/**
	 * 	GS H(Select HRI characters Print position Not printed
	 */
	public static final byte[] SELECT_HRI_CHARACTERS_PRINT_POSITION_NOT_PRINTED = new byte[] {
				0x1D, 0x48, 0x00
			};

	
	/**
	 * 	GS H(Select HRI characters Print position Above bar code
	 */
	public static final byte[] SELECT_HRI_CHARACTERS_PRINT_POSITION_ABOVE_BAR_CODE = new byte[] {
				0x1D, 0x48, 0x01
			};

	
	/**
	 * 	GS H(Select HRI characters Print position Below bar code
	 */
	public static final byte[] SELECT_HRI_CHARACTERS_PRINT_POSITION_BELOW_BAR_CODE = new byte[] {
				0x1D, 0x48, 0x02
			};

	
	/**
	 * 	GS H(Select HRI characters Print position Above/below bar code
	 */
	public static final byte[] SELECT_HRI_CHARACTERS_PRINT_POSITION_ABOVE_BELOW_BAR_CODE = new byte[] {
				0x1D, 0x48, 0x03
			};

	
	/**
	 * 	GS f(Select HRI characters character font A
	 */
	public static final byte[] SELECT_HRI_CHARACTER_FONT_A = new byte[] {
				0x1D, 0x66, 0x00
			};

	
	/**
	 * 	GS f(Select HRI characters character font B
	 */
	public static final byte[] SELECT_HRI_CHARACTER_FONT_B = new byte[] {
				0x1D, 0x66, 0x01
			};

	
	/**
	 * 	GS h(Set bar code height
	 */
	public static final byte[] SET_BAR_CODE_HEIGHT = new byte[] {
				0x1D, 0x68
			};

	
	/**
	 * 	GS k(Print bar code UPC-A
	 */
	public static final byte[] PRINT_BAR_CODE_UPC_A = new byte[] {
				0x1D, 0x6B, 0x41
			};

	
	/**
	 * 	GS k(Print bar code UPC-E
	 */
	public static final byte[] PRINT_BAR_CODE_UPC_E = new byte[] {
				0x1D, 0x6B, 0x42
			};

	
	/**
	 * 	GS k(Print bar code EAN13
	 */
	public static final byte[] PRINT_BAR_CODE_EAN13 = new byte[] {
				0x1D, 0x6B, 0x43
			};

	
	/**
	 * 	GS k(Print bar code EAN8
	 */
	public static final byte[] PRINT_BAR_CODE_EAN8 = new byte[] {
				0x1D, 0x6B, 0x44
			};

	
	/**
	 * 	GS k(Print bar code CODE39
	 */
	public static final byte[] PRINT_BAR_CODE_CODE39 = new byte[] {
				0x1D, 0x6B, 0x45
			};

	
	/**
	 * 	GS k(Print bar code ITF
	 */
	public static final byte[] PRINT_BAR_CODE_ITF = new byte[] {
				0x1D, 0x6B, 0x46
			};

	
	/**
	 * 	GS k(Print bar code CODABAR
	 */
	public static final byte[] PRINT_BAR_CODE_CODABAR = new byte[] {
				0x1D, 0x6B, 0x47
			};

	
	/**
	 * 	GS k(Print bar code CODE93
	 */
	public static final byte[] PRINT_BAR_CODE_CODE93 = new byte[] {
				0x1D, 0x6B, 0x48
			};

	
	/**
	 * 	GS k(Print bar code CODE128
	 */
	public static final byte[] PRINT_BAR_CODE_CODE128 = new byte[] {
				0x1D, 0x6B, 0x49
			};

	
	/**
	 * 	GS w(Set bar code width
	 */
	public static final byte[] SET_BAR_CODE_WIDTH = new byte[] {
				0x1D, 0x77
			};

	
	/*---------------------------------------------------------*/
	/*　　                  BIT IMAGE                    */
	/*---------------------------------------------------------*/

	/**
	 * 	ESC *(Select bit image mode 8-DOT single-density
	 */
	public static final byte[] SELECT_BIT_IMAGE_MODE_8DOT_SINGLE_DENSITY = new byte[] {
				0x1B, 0x2A, 0x00
			};

	
	/**
	 * 	ESC *(Select bit image mode 8-DOT double-density
	 */
	public static final byte[] SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY = new byte[] {
				0x1B, 0x2A, 0x01
			};

	
	/**
	 * 	ESC *(Select bit image mode 24-DOT single-density
	 */
	public static final byte[] SELECT_BIT_IMAGE_MODE_24DOT_SINGLE_DENSITY = new byte[] {
				0x1B, 0x2A, 0x20
			};

	
	/**
	 * 	ESC *(Select bit image mode 24-DOT double-density
	 */
	public static final byte[] SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY = new byte[] {
				0x1B, 0x2A, 0x21
			};


	/*---------------------------------------------------------*/
	/*　　　              ダウンロードBIT IMAGE       */
	/*---------------------------------------------------------*/

	/**
	 * 	GS *(Define downloaded bit image
	 */
	public static final byte[] DEFINE_DOWNLOADED_BIT_IMAGE = new byte[] {
				0x1D, 0x2A
			};

	
	/**
	 * 	GS /(Print downloaded bit image
	 */
	public static final byte[] PRINT_DOWNLOADED_BIT_IMAGE_NORMAL = new byte[] {
				0x1D, 0x2F, 0x00
			};

	
	/**
	 * 	GS /(Print downloaded bit image
	 */
	public static final byte[] PRINT_DOWNLOADED_BIT_IMAGE_DOUBLE_WIDTH = new byte[] {
				0x1D, 0x2F, 0x01
			};

	
	/**
	 * 	GS /(Print downloaded bit image 
	 */
	public static final byte[] PRINT_DOWNLOADED_BIT_IMAGE_DOUBLE_HEIGHT = new byte[] {
				0x1D, 0x2F, 0x02
			};

	
	/**
	 * 	GS /(Print downloaded bit image 
	 */
	public static final byte[] PRINT_DOWNLOADED_BIT_IMAGE_QUADRUPLE = new byte[] {
				0x1D, 0x2F, 0x03
			};


	/*---------------------------------------------------------*/
	/*　　　       Raster format BIT IMAGE             */
	/*---------------------------------------------------------*/

	/**
	 * 	GS v 0
	 */
	public static final byte[] PRINT_RASTER_BIT_IMAGE_NORMAL = new byte[] {
				0x1D, 0x76, 0x30, 0x00
			};

	
	/**
	 * 	GS v 0
	 */
	public static final byte[] PRINT_RASTER_BIT_IMAGE_DOUBLE_WIDTH = new byte[] {
				0x1D, 0x76, 0x30, 0x01
			};

	
	/**
	 * 	GS v 0
	 */
	public static final byte[] PRINT_RASTER_BIT_IMAGE_DOUBLE_HEIGHT = new byte[] {
				0x1D, 0x76, 0x30, 0x02
			};

	
	/**
	 * 	GS v 0
	 */
	public static final byte[] PRINT_RASTER_BIT_IMAGE_QUADRUPLE = new byte[] {
				0x1D, 0x76, 0x30, 0x03
			};

	
	/**************************************************/
	/*　　                   文字制御                     */
	/**************************************************/

	/**
	 * 	ESC SP(Set right side character spacing
	 */
	public static final byte[] SET_RIGH_SIDE_CHARACTER_SPACING = {
				0x1B, 0x20
			};

	
	/**
	 * 	ESC 2(Select default line spasing
	 */
	public static final byte[] SELECT_DEFAULT_LINE_SPACING = {
				0x1B, 0x32
			};

	
	/**
	 * 	ESC 3(Set line spasing
	 */
	public static final byte[] SET_LINE_SPACING = {
				0x1B, 0x33
			};

	
	/**
	 * 	ESC !(Set print mode
	 */
	public static final byte[] SET_PRINT_MODE = {
				0x1B, 0x21
			};

	
	/**
	 * 	ESC %(Cancel user-defined character set
	 */
	public static final byte[] CANCEL_USER_DEFINED_CHARACTER_SET = new byte[] {
				0x1B, 0x25, 0x00
			};

	
	/**
	 * 	ESC %(Select user-defined character set
	 */
	public static final byte[] SELECT_USER_DEFINED_CHARACTER_SET = new byte[] {
				0x1B, 0x25, 0x01
			};

	
	/**
	 * 	ESC &(Define user-defined characters
	 */
	public static final byte[] DEFINE_USER_DEFINED_CHARACTERS = new byte[] {
				0x1B, 0x26, 0x03
			};

	
	/**
	 * 	ESC ?(Cancel user-defined characters
	 */
	public static final byte[] CANCEL_USER_DEFINED_CHARAACTERS = {
				0x1B, 0x3F
			};

	
	/**
	 * 	ESC -(Turn underline mode Off
	 */
	public static final byte[] TURN_UNDERLINE_MODE_OFF = new byte[] {
				0x1B, 0x2D, 0x00
			};

	
	/**
	 * 	ESC -(Turn underline mode On 1-dot thick
	 */
	public static final byte[] TURN_UNDERLINE_MODE_ON_1DOT_THICK = new byte[] {
				0x1B, 0x2D, 0x01
			};

	
	/**
	 * 	ESC -(Turn underline mode On 2-dot thick
	 */
	public static final byte[] TURN_UNDERLINE_MODE_ON_2DOT_THICK = new byte[] {
				0x1B, 0x2D, 0x02
			};

	
	/**
	 * 	ESC D(Set horizontal tab positions
	 */
	public static final byte[] SET_HORIZONTAL_TAB_POSITION = {
				0x1B, 0x44
			};

	
	/**
	 * 	ESC E(Turn emphasized mode Off
	 */
	public static final byte[] TURN_EMPHASIZED_MODE_OFF = new byte[] {
				0x1B, 0x45, 0x00
			};

	
	/**
	 * 	ESC E(Turn emphasized mode On
	 */
	public static final byte[] TURN_EMPHASIZED_MODE_ON = new byte[] {
				0x1B, 0x45, 0x01
			};

	
	/**
	 * 	ESC G(Turn double-strike mode Off
	 */
	public static final byte[] TURN_DOUBLE_STRIKE_MODE_OFF = new byte[] {
				0x1B, 0x47, 0x00
			};

	
	/**
	 * 	ESC G(Turn double-strike mode On
	 */
	public static final byte[] TURN_DOUBLE_STRIKE_MODE_ON = new byte[] {
				0x1B, 0x47, 0x01
			};

	
	/**
	 * 	ESC M(Select character font A
	 */
	public static final byte[] SELECT_CHARACTER_FONT_A = new byte[] {
				0x1B, 0x4D, 0x00
			};

	
	/**
	 * 	ESC M(Select character font B
	 */
	public static final byte[] SELECT_CHARACTER_FONT_B = new byte[] {
				0x1B, 0x4D, 0x01
			};

	
	/**
	 * 	ESC M(Select character font C
	 */
	public static final byte[] SELECT_CHARACTER_FONT_C = new byte[] {
				0x1B, 0x4D, 0x02
			};

	
	/**
	 * 	ESC R(Select international character set U.S.A
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_USA = new byte[] {
				0x1B, 0x52, 0x00
			};

	
	/**
	 * 	ESC R(Select international character set France
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_FRANCE = new byte[] {
				0x1B, 0x52, 0x01
			};

	
	/**
	 * 	ESC R(Select international character set Germany
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_GERMANY = new byte[] {
				0x1B, 0x52, 0x02
			};

	
	/**
	 * 	ESC R(Select international character set U.K
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_UK = new byte[] {
				0x1B, 0x52, 0x03
			};

	
	/**
	 * 	ESC R(Select international character set Denmark
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_DENMARK1 = new byte[] {
				0x1B, 0x52, 0x04
			};

	
	/**
	 * 	ESC R(Select international character set Sweden
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_SWEDEN = new byte[] {
				0x1B, 0x52, 0x05
			};

	
	/**
	 * 	ESC R(Select international character set Italy
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_ITALY = new byte[] {
				0x1B, 0x52, 0x06
			};

	
	/**
	 * 	ESC R(Select international character set Spain
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_SPAIN = new byte[] {
				0x1B, 0x52, 0x07
			};

	
	/**
	 * 	ESC R(Select international character set Japan
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_JAPAN = new byte[] {
				0x1B, 0x52, 0x08
			};

	
	/**
	 * 	ESC R(Select international character set Norway
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_NORWAY = new byte[] {
				0x1B, 0x52, 0x09
			};

	
	/**
	 * 	ESC R(Select international character set Denmark
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_DENMARK2 = new byte[] {
				0x1B, 0x52, 0x0a
			};

	
	/**
	 * 	ESC R(Select international character set Spain
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_SPAIN2 = new byte[] {
				0x1B, 0x52, 0x0b
			};

	
	/**
	 * 	ESC R(Select international character set Latin America
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_LATIN_AMERICA = new byte[] {
				0x1B, 0x52, 0x0c
			};

	
	/**
	 * 	ESC R(Select international character set korean
	 */
	public static final byte[] SELECT_INTERNATIONAL_CHARACTER_SET_KOREAN = new byte[] {
				0x1B, 0x52, 0x0d
			};

	
	/**
	 * 	ESC V(Turn 90-degree clockwise rotation mode Off
	 */
	public static final byte[] TURN_90_CLOCKWISE_ROTATION_MODE_OFF = new byte[] {
				0x1B, 0x56, 0x00
			};

	
	/**
	 * 	ESC V(Turn 90-degree clockwise rotation mode On 1-dot character spacing
	 */
	public static final byte[] TURN_90_CLOCKWISE_ROTATION_MODE_ON_1DOT_CHARACTER_SPACING = new byte[] {
				0x1B, 0x56, 0x01
			};

	
	/**
	 * 	ESC V(Turn 90-degree clockwise rotation mode On 1.5-dot character spacing
	 */
	public static final byte[] TURN_90_CLOCKWISE_ROTATION_MODE_ON_1_5DOT_CHARACTER_SPACING = new byte[] {
				0x1B, 0x56, 0x02
			};

	
	/**
	 * 	ESC t(Select character code table U.S.A
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_USA = new byte[] {
				0x1B, 0x74, 0x00
			};

	
	/**
	 * 	ESC t(Select character code table Katakana
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_KATAKANA = new byte[] {
				0x1B, 0x74, 0x01
			};

	
	/**
	 * 	ESC t(Select character code table 850 (Multilingual
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_850_MULTILINGUAL = new byte[] {
				0x1B, 0x74, 0x02
			};

	
	/**
	 * 	ESC t(Select character code table 860 (Portuguese
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_860_PORTUGUESE = new byte[] {
				0x1B, 0x74, 0x03
			};

	
	/**
	 * 	ESC t(Select character code table 863 (Canadian French
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_863_CANADIAN_FRENCH = new byte[] {
				0x1B, 0x74, 0x04
			};

	
	/**
	 * 	ESC t(Select character code table 865 (Nordic
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_865_NORDIC = new byte[] {
				0x1B, 0x74, 0x05
			};

	
	/**
	 * 	ESC t(Select character code table 1252 Latin1
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1252_LATIN1 = new byte[] {
				0x1B, 0x74, 0x10
			};

	
	/**
	 * 	ESC t(Select character code table 866 Cyrillic #2
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_866_CYRILLIC2 = new byte[] {
				0x1B, 0x74, 0x11
			};

	
	/**
	 * 	ESC t(Select character code table 852 Latin 2
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_852_LATIN2 = new byte[] {
				0x1B, 0x74, 0x12
			};

	
	/**
	 * 	ESC t(Select character code table 858 Euro
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_858_EURO = new byte[] {
				0x1B, 0x74, 0x13
			};

	
	/**
	 * 	ESC t(Select character code table 862 Hebrew DOS code
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_862_HEBREW_DOS_CODE = new byte[] {
				0x1B, 0x74, 0x15
			};

	
	/**
	 * 	ESC t(Select character code table 864 Arabic
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_864_ARABIC = new byte[] {
				0x1B, 0x74, 0x16
			};

	
	/**
	 * 	ESC t(Select character code table Thai42
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_THAI42 = new byte[] {
				0x1B, 0x74, 0x17
			};

	
	/**
	 * 	ESC t(Select character code table 1253 Greek
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1253_GREEK = new byte[] {
				0x1B, 0x74, 0x18
			};

	
	/**
	 * 	ESC t(Select character code table 1254 Turkish
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1254_TURKISH = new byte[] {
				0x1B, 0x74, 0x19
			};

	
	/**
	 * 	ESC t(Select character code table 1257 Baltic
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1257_BALTIC = new byte[] {
				0x1B, 0x74, 0x1A
			};

	
	/**
	 * 	ESC t(Select character code table Farsi
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_FARSI = new byte[] {
				0x1B, 0x74, 0x1B
			};

	
	/**
	 * 	ESC t(Select character code table 1251 Cyrillic
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1251_CYRILLIC = new byte[] {
				0x1B, 0x74, 0x1C
			};

	
	/**
	 * 	ESC t(Select character code table 737 Greek
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_737_GREEK = new byte[] {
				0x1B, 0x74, 0x1D
			};

	
	/**
	 * 	ESC t(Select character code table 775 Baltic
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_775_BALTIC = new byte[] {
				0x1B, 0x74, 0x1E
			};

	
	/**
	 * 	ESC t(Select character code table Thai14
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_THAI14 = new byte[] {
				0x1B, 0x74, 0x1F
			};

	
	/**
	 * 	ESC t(Select character code table 1255 new code Hebrew
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1255_HEBREW_NEW_CODE = new byte[] {
				0x1B, 0x74, 0x21
			};

	
	/**
	 * 	ESC t(Select character code table Thai 11
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_THAI11 = new byte[] {
				0x1B, 0x74, 0x22
			};

	
	/**
	 * 	ESC t(Select character code table Thai 18
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_THAI18 = new byte[] {
				0x1B, 0x74, 0x23
			};

	
	/**
	 * 	ESC t(Select character code table 855 Cyrillic
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_855_CYRILLIC = new byte[] {
				0x1B, 0x74, 0x24
			};

	
	/**
	 * 	ESC t(Select character code table 857 Turkish
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_857_TURKISH = new byte[] {
				0x1B, 0x74, 0x25
			};

	
	/**
	 * 	ESC t(Select character code table 928 Greek
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_928_GREEK = new byte[] {
				0x1B, 0x74, 0x26
			};

	
	/**
	 * 	ESC t(Select character code table Thai16
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_THAI16 = new byte[] {
				0x1B, 0x74, 0x27
			};

	
	/**
	 * 	ESC t(Select character code table 1256 Arabic
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1256_ARABIC = new byte[] {
				0x1B, 0x74, 0x28
			};

	
	/**
	 * 	ESC t(Select character code table 1258 Vietnam
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1258_VIETNAM = new byte[] {
				0x1B, 0x74, 0x29
			};

	
	/**
	 * 	ESC t(Select character code table Khmer (Cambodia
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_KHMER_CAMBODIA = new byte[] {
				0x1B, 0x74, 0x2A
			};

	
	/**
	 * 	ESC t(Select character code table 1250 Czech
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1250_CZECH = new byte[] {
				0x1B, 0x74, 0x2F
			};

	
	/**
	 * 	ESC t(Select character code table TCVN-3 Vietnamese1
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE1 = new byte[] {
				0x1B, 0x74, 0x30
			};

	
	/**
	 * 	ESC t(Select character code table TCVN-3 Vietnamese2
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE2 = new byte[] {
				0x1B, 0x74, 0x31
			};

	
	/**
	 * 	ESC t(Select character code table User code page
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_USER_CODE_PAGE = new byte[] {
				0x1B, 0x74, (byte)0xff
			};

	
	/**
	 * 	ESC {(Turn upside-down print mode Off
	 */
	public static final byte[] TURN_UPSIDE_DOWN_PRINT_MODE_OFF = new byte[] {
				0x1B, 0x7B, 0x00
			};

	
	/**
	 * 	ESC {(Turn upside-down print mode On
	 */
	public static final byte[] TURN_UPSIDE_DOWN_PRINT_MODE_ON = new byte[] {
				0x1B, 0x7B, 0x01
			};
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_WIDTH1 = 0x00;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_WIDTH2 = 0x10;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_WIDTH3 = 0x20;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_WIDTH4 = 0x30;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_WIDTH5 = 0x40;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_WIDTH6 = 0x50;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_WIDTH7 = 0x60;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_WIDTH8 = 0x70;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_HEIGHT1 = 0x00;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_HEIGHT2 = 0x01;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_HEIGHT3 = 0x02;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_HEIGHT4 = 0x03;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_HEIGHT5 = 0x04;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_HEIGHT6 = 0x05;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_HEIGHT7 = 0x06;
	
	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte CHARACTER_HEIGHT8 = 0x07;
	
	
	/**
	 * 	GS B(Turn white/black reverse print mode Off
	 */
	public static final byte[] TURN_REVERSE_PRINT_MODE_OFF = new byte[] {
				0x1D, 0x42, 0x00
			};

	
	/**
	 * 	GS B(Turn white/black reverse print mode On
	 */
	public static final byte[] TURN_REVERSE_PRINT_MODE_ON = new byte[] {
				0x1D, 0x42, 0x01
			};

	
	/**
	 * 	GS !(Select character size
	 */
	public static final byte[] SELECT_CHARACTER_SIZE = {
				0x1D, 0x21
			};

	
	/**
	 * 	{ BS, 77 }(Select device font BS
	 */
	public static final byte[] SELECT_DEVICE_FONT_BS = {
				0x08, 0x4D
			};

	
	/**
	 * 	Device font
	 */
	public static final byte DEVICE_FONT_A = 0x41;
	/**
	 * Font selectors sent after SELECT_DEVICE_FONT_BS. The values run 0x41, 0x42, 0x43 in step
	 * with font A, B and C.
	 */
	public static final byte DEVICE_FONT_B = 0x42;
	/**
	 * Font C selector, 0x43.
	 */
	public static final byte DEVICE_FONT_C = 0x43;

	
	/**
	 * 	Resident ASCII character font
	 */
	public static final byte DEVICE_FONT_RESIDENT_ASCII = 0x00;	// Resident ASCII character font

	
	/**
	 * 	Customized ASCII character font
	 */
	public static final byte DEVICE_FONT_CUSTOMIZED_ASCII = 0x01;	// Customized ASCII character font

	
	/**
	 * 	Customized character font
	 */
	public static final byte DEVICE_FONT_CUSTOMIZED_CHARACTER_FONT = 0x02;	// Customized character font

	
	/**
	 * 	Resident code page
	 */
	public static final byte DEVICE_FONT_RESIDENT_CODE_PAGE = 0x00;	// Resident code page


	/**************************************************/
	/*　　                     NVグラフィックス   　        */
	/**************************************************/

	/**
	 * 	FS p(Print NV bit image Normal
	 */
	public static final byte PRINT_NV_BIT_IMAGE_MODE_NORMAL = 0x00;

	
	/**
	 * 	FS p(Print NV bit image Double-width
	 */
	public static final byte PRINT_NV_BIT_IMAGE_MODE_DOUBLE_WIDTH = 0x01;

	
	/**
	 * 	FS p(Print NV bit image Double-height
	 */
	public static final byte PRINT_NV_BIT_IMAGE_MODE_DOUBLE_HEIGHT = 0x02;

	
	/**
	 * 	FS p(Print NV bit image Quadruple
	 */
	public static final byte PRINT_NV_BIT_IMAGE_MODE_QUADRUPLE = 0x03;

	
	/**
	 * 	FS p(Print NV bit image
	 */
	public static final byte[] PRINT_NV_BIT_IMAGE = {
				0x1C, 0x70
			};

	
	/**
	 * 	FS q(Define NV bit image
	 */
	public static final byte[] DEFINE_NV_BIT_IMAGE = {
				0x1C, 0x71
			};

	
	/**
	 * 	GS ( L(NV Graphics Memory Capacity
	 */
	public static final byte[] NV_GRAPHICS_MEMORY_CAPACITY = new byte[] {
				0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x30
		};

	
	/**
	 * Zero byte that ends a memory capacity reply.
	 */
	public static final byte NV_GRAPHICS_MEMORY_CAPACITY_NUL = 0x00;

	
	/**
	 * This header value is the same in all three NV graphics replies, capacity, remaining capacity
	 * and key code list. Only the identifier byte tells them apart: 0x30, 0x31 or 0x72. A reader
	 * must check both bytes, not the header alone.
	 */
	public static final byte NV_GRAPHICS_MEMORY_CAPACITY_HEADER = 0x37;

	
	/**
	 * Identifier byte that marks a reply as the total memory capacity, as opposed to 0x31 for the
	 * remaining capacity.
	 */
	public static final byte NV_GRAPHICS_MEMORY_CAPACITY_IDENTIFIER = 0x30;

	
	/**
	 * 	GS ( L(Print graphics data in print buffer
	 */
	public static final byte[] PRINT_GRAPHICS_DATA_IN_PRINT_BUFFER = new byte[] {
				0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x32
		};

	
	/**
	 * 	GS ( L(NV Graphics Remaining Memory Capacity
	 */
	public static final byte[] NV_GRAPHICS_MEMORY_REMAINING_CAPACITY = new byte[] {
				0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x33
		};

	
	/**
	 * Zero byte that ends a remaining capacity reply.
	 */
	public static final byte NV_GRAPHICS_MEMORY_REMAINING_CAPACITY_NUL = 0x00;

	
	/**
	 * Header byte of a remaining capacity reply. It is the same value as the total capacity reply,
	 * so only the identifier differs.
	 */
	public static final byte NV_GRAPHICS_MEMORY_REMAINING_CAPACITY_HEADER = 0x37;

	
	/**
	 * Identifier byte that marks a reply as the remaining memory capacity.
	 */
	public static final byte NV_GRAPHICS_MEMORY_REMAINING_CAPACITY_IDENTIFIER = 0x31;

	
	/**
	 * 	GS ( L(Defined NV Graphics Key Code List
	 */
	public static final byte[] DEFINED_NV_GRAPHICS_KEY_CODE_LIST = new byte[] {
				0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x40, 0x4B, 0x43
		};

	
	/**
	 * Zero byte that ends a key code list reply, so the data lies between the identifier and this
	 * byte.
	 */
	public static final byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_NUL = 0x00;

	
	/**
	 * Header byte of a key code list reply. It is the same value as the other two NV graphics
	 * replies.
	 */
	public static final byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_HEADER = 0x37;

	
	/**
	 * Identifier byte that marks a reply as the key code list.
	 */
	public static final byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_IDENTIFIER = 0x72;

	
	/**
	 * ASCII ACK (0x06), one of the three control codes kept for the key code list exchange.
	 */
	public static final byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_ACK = 0x06;

	
	/**
	 * ASCII NAK (0x15), the second of the three control codes for the key code list exchange.
	 */
	public static final byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_NAK = 0x15;

	
	/**
	 * ASCII CAN (0x18), the same byte value as PAGE_MODE_CANCEL_PRINT_DATA. It only means cancel
	 * in the context of the key code list exchange.
	 */
	public static final byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_CAN = 0x18;

	
	/**
	 * Identifier status 0x41 in the key code list reply marks that more data is still to come. The
	 * value 0x40 below marks that nothing remains unsent. These two differ only in bit 0.
	 */
	public static final byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_IDENTIFIER_STATUS_UNSENT_DATA_PRESENT = 0x41;

	
	/**
	 * Identifier status for a key code list reply with no unsent data remaining.
	 */
	public static final byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_IDENTIFIER_STATUS_UNSENT_DATA_NOT_PRESENT = 0x40;

	
	/**
	 * 	GS ( L(Delete all NV Graphics data
	 */
	public static final byte[] DELETE_ALL_NV_GRAPHICS_DATA = new byte[] {
				0x1D, 0x28, 0x4C, 0x05, 0x00, 0x30, 0x41, 0x43, 0x4C, 0x52
		};

	
	/**
	 * 	GS ( L(Delete specified NV Graphics data
	 */
	public static final byte[] DELETE_SPECIFIED_NV_GRAPHICS_DATA = new byte[] {
				0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x42
		};

	
	/**
	 * 	GS ( L(Define NV Graphics data
	 */
	public static final byte[] DEFINE_NV_GRAPHICS_DATA = new byte[] {
				0x1D, 0x28, 0x4C
		};

	
	/**
	 * Function bytes that go after the caller's two length bytes, which follow
	 * DEFINE_NV_GRAPHICS_DATA. The length is little-endian and counts everything from the first of
	 * these bytes to the end of the data. For example, these 3 bytes plus 997 more make 1000 = 3 *
	 * 256 + 232, so the low byte is 0xE8 and the high byte is 0x03.
	 */
	public static final byte[] DEFINE_NV_GRAPHICS_DATA_FUNCTION = new byte[] {
				0x30, 0x43, 0x30
	};

	
	/**
	 * 	GS ( L(Print specified NV Graphics data
	 */
	public static final byte[] PRINT_SPECIFIED_NV_GRAPHICS_DATA = new byte[] {
				0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45
		};

	
	/**
	 * Closing bytes of PRINT_SPECIFIED_NV_GRAPHICS_DATA. That prefix declares a length of 0x06
	 * 0x00, which is 6 bytes counted after the two length bytes: 0x30 and 0x45 (2), the two key
	 * code bytes the caller inserts (2), and these two bytes (2). Sending more or fewer key bytes
	 * leaves the declared length wrong, and the printer then misreads the bytes that follow.
	 */
	public static final byte[] PRINT_SPECIFIED_NV_FOOTER = new byte[]{
				0x01, 0x01
		};


	/*---------------------------------------------------------*/
	/*　　                   グラフィックス制御                 */
	/*---------------------------------------------------------*/

	/**
	 * 	GS ( L
	 */
	public static final byte[] STORE_GRAPHICS_DATA_IN_PRINT_BUFFER = new byte[] {
				0x1D, 0x28, 0x4C
		};

	
	/**
	 * Function bytes for STORE_GRAPHICS_DATA_IN_PRINT_BUFFER, placed after the caller's two length
	 * bytes. As with the NV definition, the little-endian length includes these 3 bytes and all
	 * image data after them. A length that omits them cuts the image short by 3 bytes.
	 */
	public static final byte[] STORE_GRAPHICS_DATA_IN_PRINT_BUFFER_FUNCTION = new byte[] {
					0x30, 0x70, 0x30
			};


	/**************************************************/
	/*　　                   ページモード               */
	/**************************************************/

	/**
	 * 	FF(Form Feed
	 */
	public static final byte[] FORM_FEED = {
				0x0C
			};

	
	/**
	 * 	CAN(Page mode Cancel print data
	 */
	public static final byte[] PAGE_MODE_CANCEL_PRINT_DATA = {
				0x18
			};

	
	/**
	 * 	ESC $(Page mode Set absolute print position
	 */
	public static final byte[] PAGE_MODE_SET_ABSOLUTE_PRINT_POSITION = {
				0x1B, 0x24
			};

	
	/**
	 * 	ESC L(Select page mode
	 */
	public static final byte[] SELECT_PAGE_MODE = {
				0x1B, 0x4C
			};

	
	/**
	 * 	ESC S(Select standard mode
	 */
	public static final byte[] SELECT_STANDARD_MODE = {
			0x1B, 0x53
			};

	
	/**
	 * 	ESC T(Page mode Select print direction / Left to right
	 */
	public static final byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_LEFT_TO_RIGHT = new byte[] {
				0x1B, 0x54, 0x00
			};

	
	/**
	 * 	ESC T(Page mode Select print direction / Bottom to top
	 */
	public static final byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_BOTTOM_TO_TOP = new byte[] {
				0x1B, 0x54, 0x01
			};

	
	/**
	 * 	ESC T(Page mode Select print direction / Right to left
	 */
	public static final byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_RIGHT_TO_LEFT = new byte[] {
				0x1B, 0x54, 0x02
			};

	
	/**
	 * 	ESC T(Page mode Select print direction / Top to bottom
	 */
	public static final byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_TOP_TO_BOTTM = new byte[] {
				0x1B, 0x54, 0x03
			};

	
	/**
	 * 	ESC W(Page mode Set print area
	 */
	public static final byte[] PAGE_MODE_SET_PRINT_AREA = {
				0x1B, 0x57
			};

	
	/**
	 * 	ESC \(Page mode Set relative print position
	 */
	public static final byte[] PAGE_MODE_SET_RELATIVE_PRINT_POSITION = {
				0x1B, 0x5C
			};

	
	/*---------------------------------------------------------*/
	/*　　                   ページモード                     */
	/*---------------------------------------------------------*/

	/**
	 * 	GS $(Page mode Set absolute vertical print position
	 */
	public static final byte[] PAGE_MODE_SET_ABSOLUTE_VERTICAL_PRINT_POSITION = {
				0x1D, 0x24
			};


	/*---------------------------------------------------------*/
	/*　　                   グラフィックス制御                 */
	/*---------------------------------------------------------*/

	/**
	 * 	FS D(Print line
	 */
	public static final byte[] PRINT_LINE = {
				0x1C, 0x44, 0x4C, 0x49, 0x4E, 0x45
			};

	
	/**
	 * 	FS D(Print box
	 */
	public static final byte[] PRINT_BOX = {
				0x1C, 0x44, 0x42, 0x4F, 0x58
			};


	/**************************************************/
	/*　　                    情報送信                  */
	/**************************************************/

	/**
	 * 	GS I(Printer model ID
	 */
	public static final byte[] TRANSMIT_PRINTER_ID_PRINTER_MODEL_ID = new byte[] {
				0x1D, 0x49, 0x01
			};

	
	/**
	 * 	GS I(Type ID / Multi-byte character
	 */
	public static final byte[] TRANSMIT_PRINTER_ID_TYPE_ID = new byte[] {
				0x1D, 0x49, 0x02
			};

	
	/**
	 * 	GS I(Printer feature ID
	 */
	public static final byte[] TRANSMIT_PRINTER_ID_PRINTER_FEATURE_ID = new byte[] {
				0x1D, 0x49, 0x03
			};

	
	/**
	 * 	GS I(Etc..
	 */
	public static final byte[] TRANSMIT_PRINTER_ID_ETC = new byte[] {
				0x1D, 0x49, 0x04
			};

	
	/**
	 * 	GS I(Firmware version
	 */
	public static final byte[] TRANSMIT_PRINTER_ID_FIRMWARE_VERSION = new byte[] {
				0x1D, 0x49, 0x41
			};

	
	/**
	 * 	GS I(Manufacturer
	 */
	public static final byte[] TRANSMIT_PRINTER_ID_MANUFACTURER = new byte[] {
				0x1D, 0x49, 0x42
			};

	
	/**
	 * 	GS I(Printer model
	 */
	public static final byte[] TRANSMIT_PRINTER_ID_PRINTER_MODEL = new byte[] {
				0x1D, 0x49, 0x43
			};

	
	/**
	 * 	GS I(Code page
	 */
	public static final byte[] TRANSMIT_PRINTER_ID_CODE_PAGE = new byte[] {
				0x1D, 0x49, 0x45
			};

	
	/**
	 * 	DLE EOT n(Real-time printer status
	 */
	public static final byte[] REAL_TIME_PRINTER_STATUS = new byte[] {
				0x10, 0x04, 0x01
			};

	
	/**
	 * 	DLE EOT n(Real-time offline status
	 */
	public static final byte[] REAL_TIME_OFFLINE_STATUS = new byte[] {
				0x10, 0x04, 0x02
			};

	
	/**
	 * 	DLE EOT n(Real-time error status
	 */
	public static final byte[] REAL_TIME_ERROR_STATUS = new byte[] {
				0x10, 0x04, 0x03
			};

	
	/**
	 * 	DLE EOT n(Real-time roll paper sensor status
	 */
	public static final byte[] REAL_TIME_ROLL_PAPER_SENSOR_STATUS = new byte[] {
				0x10, 0x04, 0x04
			};

	
	/**
	 * 	GS r(Transmit status
	 */
	public static final byte[] TRANSMIT_STATUS_PAPER_SENSOR = new byte[] {
				0x1D, 0x72, 0x01
			};

	
	/**
	 * 	ESC v(Transmit paper sensor status
	 */
	public static final byte[] PAPER_SENSOR_STATUS = new byte[] {
				0x1B, 0x76
			};

	
	/**************************************************/
	/*　　                   Display制御　　          */
	/**************************************************/

	/**
	 * 	US C(Set Cursor ON
	 */
	public static final byte[] SET_CURSOR_ON = new byte[] {
				0x1F, 0x43, 0x01
			};

	
	/**
	 * 	US C(Set Cursor OFF
	 */
	public static final byte[] SET_CURSOR_OFF = new byte[] {
				0x1F, 0x43, 0x00
			};

	
	/**
	 * 	US DC1(Set Upper line Blinking
	 */
	public static final byte[] SET_UPPER_LINE_BLINKING = new byte[] {
				0x1F, 0x11, 0x31
			};

	
	/**
	 * 	US DC1(Set Lower line Blinking
	 */
	public static final byte[] SET_LOWER_LINE_BLINKING = new byte[] {
				0x1F, 0x11, 0x32
			};

	
	/**
	 * 	US DC2(Clear Upper line Blinking
	 */
	public static final byte[] CLEAR_UPPER_LINE_BLINKING = new byte[] {
				0x1F, 0x12, 0x31
			};

	
	/**
	 * 	US DC2(Clear Lower line Blinking
	 */
	public static final byte[] CLEAR_LOWER_LINE_BLINKING = new byte[] {
				0x1F, 0x12, 0x32
			};

	
	/**
	 * 	ESC Q A(Write strings to the Upper Line
	 */
	public static final byte[] WRITE_STRING_TO_UPPER_LINE = new byte[] {
				0x1B, 0x51, 0x41
			};

	
	/**
	 * 	ESC Q B(Write strings to the Lower Line
	 */
	public static final byte[] WRITE_STRING_TO_LOWER_LINE = new byte[] {
				0x1B, 0x51, 0x42
			};

	
	/**
	 * 	ESC Q D(Upper Line Message Scroll Continuously
	 */
	public static final byte[] UPPER_LINE_MESSAGE_SCROLL_CONTINUOUSLY = new byte[] {
				0x1B, 0x51, 0x44
			};

	
	/**
	 * 	ESC Q O(Lower Line Message Scroll Continuously
	 */
	public static final byte[] LOWER_LINE_MESSAGE_SCROLL_CONTINUOUSLY = new byte[] {
				0x1B, 0x51, 0x4F
			};

	
	/**
	 * 	ESC = Space(Enter PASS THROUGH Mode
	 */
	public static final byte[] ENTER_PASS_THROUGH_MODE = new byte[] {
				0x1B, 0x3D, 0x20
			};

	
	/**
	 * 	ESC = 0(Exit PASS THROUGH Mode
	 */
	public static final byte[] EXIT_PASS_THROUGH_MODE = new byte[] {
				0x1B, 0x3D, 0x30
			};


	/**************************************************/
	/*　　                   BCD制御                     */
	/**************************************************/

	/**
	 * 	ESC @(BCD Display Clear
	 */
	public static final byte[] BCD_DISPLAY_CLEAR = new byte[] {
				0x1B, 0x40, 0x0C
			};

	
	/**
	 * 	ESC I(BCD Image Store
	 */
	public static final byte[] BCD_IMAGE_STORE = new byte[] {
				0x1B, 0x49, 0x00
			};

	
	/**
	 * 	ESC I(BCD Image Remove
	 */
	public static final byte[] BCD_IMAGE_REMOVE = new byte[] {
				0x1B, 0x49, 0x01
			};

	
	/**
	 * 	ESC I(BCD Image Remove All
	 */
	public static final byte[] BCD_IMAGE_REMOVE_ALL = new byte[] {
				0x1B, 0x49, 0x02
			};

	
	/**
	 * 	ESC I(BCD Image Display
	 */
	public static final byte[] BCD_IMAGE_DISPLAY = new byte[] {
				0x1B, 0x49, 0x03
			};

	
	/**
	 * Image size bounds for BCD_IMAGE_STORE on the 3000 variant: 240 wide by 32 high.
	 */
	public static final int BCD_3000_STORE_IMAGE_MAX_WIDTH = 240;

	
	/**
	 * Height bound for stored images on the 3000 variant.
	 */
	public static final int BCD_3000_STORE_IMAGE_MAX_HEIGHT = 32;

	
	/**
	 * Display bounds on the 3000 variant are 160 by 32. These are separate from the store bounds
	 * above, so check them separately.
	 */
	public static final int BCD_3000_DISPLAY_IMAGE_MAX_WIDTH_ = 160;

	
	/**
	 * Display height bound for the 3000 variant.
	 */
	public static final int BCD_3000_DISPLAY_IMAGE_MAX_HEIGHT_ = 32;

	
	/**
	 * Store bounds on the 2000 variant are 160 by 64, which are not the 3000 values. Pick the pair
	 * for the connected model.
	 */
	public static final int BCD_2000_STORE_IMAGE_MAX_WIDTH = 160;

	
	/**
	 * Store height bound for the 2000 variant.
	 */
	public static final int BCD_2000_STORE_IMAGE_MAX_HEIGHT = 64;

	
	/**
	 * Display bounds on the 2000 variant are 240 by 64, kept apart from its store bounds.
	 */
	public static final int BCD_2000_DISPLAY_IMAGE_MAX_WIDTH_ = 240;

	
	/**
	 * Display height bound for the 2000 variant.
	 */
	public static final int BCD_2000_DISPLAY_IMAGE_MAX_HEIGHT_ = 64;


	/** Character style flags **/
	public static final byte CHARACTER_STYLE_CHARACTER_FONT_B = (byte) 0x01;
	/**
	 * Bit flags for the single mode byte after SET_PRINT_MODE, combined with |. For example, font
	 * B with emphasized and double width gives 0x01 | 0x08 | 0x20 = 0x29. In Java, | on bytes
	 * yields an int, and 0x80 is -128 as a byte, so adding the underline flag sign-extends to
	 * 0xFFFFFF80. Cast the result back to byte before storing or sending it.
	 */
	public static final byte CHARACTER_STYLE_EMPHASIZED_MODE_TURNED_ON = (byte) 0x08;
	public static final byte CHARACTER_STYLE_DOUBLE_HEIGHT_SELECTED = (byte) 0x10;
	public static final byte CHARACTER_STYLE_DOUBLE_WIDTH_SELECTED = (byte) 0x20;
	public static final byte CHARACTER_STYLE_UNDERLINE_MODE_TURNED_ON = (byte) 0x80;

	/**
	 * Single-bit masks for the byte answered to TRANSMIT_PRINTER_ID_TYPE_ID, tested with &. Both
	 * bits may be set at once.
	 */
	public static final byte TYPE_ID_MULTI_BYTE_CHARACTER = 0x01;
	/**
	 * Bit 1 of the type ID byte. Test it independently of bit 0.
	 */
	public static final byte TYPE_ID_MULTI_AUTOCUTTER = 0x02;
	/**
	 * Two-bit mask (bits 0 and 1). A reply may set one or both bits, so test (status & mask) != 0.
	 * Comparing with == to the mask only matches when both bits are set.
	 */
	public static final byte ROLL_PAPER_SENSOR_PAPER_NEAR_END = 0x03;
	/**
	 * Two-bit mask (bits 2 and 3). The same & test applies. These values equal the
	 * AUTOMATIC_STATUS_BACK_3RD_BYTE ones.
	 */
	public static final byte ROLL_PAPER_SENSOR_PAPER_NOT_PRESENT = 0x0C;
	/**
	 * Mask over bits 5 and 6 (0x20 | 0x40).
	 */
	public static final byte ROLL_PAPER_SENSOR_STATUS_NOT_PRESENT = 0x60;
	/**
	 * Single-bit mask (bit 5), tested with &.
	 */
	public static final byte OFFLINE_STATUS_PAPER_END = 0x20;
	/**
	 * Single-bit mask. The cover-open bit here is 0x04, while
	 * AUTOMATIC_STATUS_BACK_1ST_BYTE_COVER_OPEN is 0x20. The two sets of constants read different
	 * status bytes and must not be swapped.
	 */
	public static final byte OFFLINE_STATUS_COVER_OPEN = 0x04;
	/**
	 * Feed-button bit 0x08 here, against 0x40 in
	 * AUTOMATIC_STATUS_BACK_1ST_BYTE_FED_BY_FEED_BUTTON. Keep each mask with its own status byte.
	 */
	public static final byte OFFLINE_STATUS_FED_BY_FEED_BUTTON = 0x08;
	/**
	 * Offline bit 0x08. It has the same value as AUTOMATIC_STATUS_BACK_1ST_BYTE_OFFLINE.
	 */
	public static final byte PRINTER_STATUS_OFFLINE = 0x08;
	/**
	 * Zero byte that ends a printer ID text reply, so the text lies between the header and this
	 * byte.
	 */
	public static final byte PRINTER_ID_NUL = 0x00;
	/**
	 * Header byte that opens a printer ID text reply, such as firmware version, manufacturer or
	 * model. Bytes before it are not part of that reply.
	 */
	public static final byte PRINTER_ID_HEADER = 0x5F;
	/**
	 * Both model IDs below are 0x20, so a model ID reply alone cannot tell these two apart.
	 */
	public static final byte PRINTER_MODEL_ID_SRP_350PLUS_III = 0x20;
	/**
	 * Same value as PRINTER_MODEL_ID_SRP_350PLUS_III.
	 */
	public static final byte PRINTER_MODEL_ID_SRP_352PLUS_III = 0x20;
	/**
	 * Printer feature ID values, compared with the byte answered to
	 * TRANSMIT_PRINTER_ID_PRINTER_FEATURE_ID.
	 */
	public static final byte PRINTER_FEATURE_ID_2INCH = 0x62;
	/**
	 * Printer feature ID for the 3-inch variant, compared the same way.
	 */
	public static final byte PRINTER_FEATURE_ID_3INCH = 0x63;
}
