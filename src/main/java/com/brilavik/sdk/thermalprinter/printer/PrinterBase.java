package com.brilavik.sdk.thermalprinter.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.codepage.CustomCharsetProvider;
import com.brilavik.sdk.thermalprinter.port.BluetoothManager;
import com.brilavik.sdk.thermalprinter.port.ManagerBase;
import com.brilavik.sdk.thermalprinter.port.TcpManager;
import com.brilavik.sdk.thermalprinter.port.UsbManager;
import com.brilavik.sdk.thermalprinter.printerenum.BarcodeSymbol;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterBold;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterFont;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterReverse;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterScale;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.brilavik.sdk.thermalprinter.printerenum.CuttingMethod;
import com.brilavik.sdk.thermalprinter.printerenum.DataMatrixModule;
import com.brilavik.sdk.thermalprinter.printerenum.Dithering;
import com.brilavik.sdk.thermalprinter.printerenum.DrawerNum;
import com.brilavik.sdk.thermalprinter.printerenum.ErrorCorrection;
import com.brilavik.sdk.thermalprinter.printerenum.HriPosition;
import com.brilavik.sdk.thermalprinter.printerenum.MaxiCodeMode;
import com.brilavik.sdk.thermalprinter.printerenum.ModuleSize;
import com.brilavik.sdk.thermalprinter.printerenum.NwRatio;
import com.brilavik.sdk.thermalprinter.printerenum.Pdf417Symbol;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;
import com.brilavik.sdk.thermalprinter.printerenum.PulseWidth;
import com.brilavik.sdk.thermalprinter.printerenum.QrModel;
import com.brilavik.sdk.thermalprinter.util.DitheringTool;
import com.brilavik.sdk.thermalprinter.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * The type Printer base.
 */
public abstract class PrinterBase {

    /**
     * The constant FILE_EXTENSION_TEXT.
     */
//  File extension passed to send data file function
    protected static final String FILE_EXTENSION_TEXT = "txt";
    /**
     * The constant FILE_EXTENSION_HTML1.
     */
    protected static final String FILE_EXTENSION_HTML1 = "htm";
    /**
     * The constant FILE_EXTENSION_HTML2.
     */
    protected static final String FILE_EXTENSION_HTML2 = "html";
    /**
     * The constant FILE_EXTENSION_JPEG1.
     */
    protected static final String FILE_EXTENSION_JPEG1 = "jpg";
    /**
     * The constant FILE_EXTENSION_JPEG2.
     */
    protected static final String FILE_EXTENSION_JPEG2 = "jpeg";
    /**
     * The constant FILE_EXTENSION_PNG.
     */
    protected static final String FILE_EXTENSION_PNG = "png";
    /**
     * The constant FILE_EXTENSION_BITMAP.
     */
    protected static final String FILE_EXTENSION_BITMAP = "bmp";
    /**
     * The constant FILE_EXTENSION_BINARY1.
     */
    protected static final String FILE_EXTENSION_BINARY1 = "bin";
    /**
     * The constant FILE_EXTENSION_BINARY2.
     */
    protected static final String FILE_EXTENSION_BINARY2 = "dat";
    /**
     * The constant FILE_EXTENSION_CSS.
     */
    protected static final String FILE_EXTENSION_CSS = "css";
    /**
     * The constant MAX_FILE_SIZE.
     */
    protected static final int MAX_FILE_SIZE = 1048576;
    //  1MB
    /**
     * The constant CHECK_HTML_FILES.
     */
    protected static final boolean CHECK_HTML_FILES = true;
    /**
     * The constant CODE128_START_CODE_MIN.
     */
//  CODE128 start code
    protected static final int CODE128_START_CODE_MIN = 0x67;
    /**
     * The constant CODE128_START_CODE_MAX.
     */
    protected static final int CODE128_START_CODE_MAX = 0x69;
    /**
     * The constant CODE128_STOP_CODE_MIN.
     */
//  CODE128 stop code
    protected static final int CODE128_STOP_CODE_MIN = CODE128_START_CODE_MIN;
    /**
     * The constant CODE128_DATA_CODE_MIN.
     */
//  CODE128 data code
    protected static final int CODE128_DATA_CODE_MIN = 0x00;
    /**
     * The constant CODE128_DATA_CODE_MAX.
     */
    protected static final int CODE128_DATA_CODE_MAX = 0x66;
    /**
     * The constant CODE93_STOP_CODE_MIN.
     */
//  CODE93 stop code
    protected static final int CODE93_STOP_CODE_MIN = 0x2f;
    /**
     * The constant CODE93_DATA_CODE_MIN.
     */
//  CODE93 data code
    protected static final int CODE93_DATA_CODE_MIN = 0x00;
    /**
     * The constant CODE93_DATA_CODE_MAX.
     */
    protected static final int CODE93_DATA_CODE_MAX = 0x2e;
    /**
     * The constant BARCODE_GS1_LENGTH.
     */
//  Length
    protected static final int BARCODE_GS1_LENGTH = 13;
    /**
     * The constant BARCODE_UPC_LENGTH_1.
     */
    protected static final int BARCODE_UPC_LENGTH_1 = 11;
    /**
     * The constant BARCODE_UPC_LENGTH_2.
     */
    protected static final int BARCODE_UPC_LENGTH_2 = 12;
    /**
     * The constant BARCODE_JAN13_LENGTH_1.
     */
    protected static final int BARCODE_JAN13_LENGTH_1 = 12;
    /**
     * The constant BARCODE_JAN13_LENGTH_2.
     */
    protected static final int BARCODE_JAN13_LENGTH_2 = 13;
    /**
     * The constant BARCODE_JAN8_LENGTH_1.
     */
    protected static final int BARCODE_JAN8_LENGTH_1 = 7;
    /**
     * The constant BARCODE_JAN8_LENGTH_2.
     */
    protected static final int BARCODE_JAN8_LENGTH_2 = 8;
    /**
     * The constant BARCODE_JAN13_ADDON_LENGTH_1.
     */
    protected static final int BARCODE_JAN13_ADDON_LENGTH_1 = 14;
    /**
     * The constant BARCODE_JAN13_ADDON_LENGTH_2.
     */
    protected static final int BARCODE_JAN13_ADDON_LENGTH_2 = 15;
    /**
     * The constant BARCODE_JAN13_ADDON_LENGTH_3.
     */
    protected static final int BARCODE_JAN13_ADDON_LENGTH_3 = 17;
    /**
     * The constant BARCODE_JAN13_ADDON_LENGTH_4.
     */
    protected static final int BARCODE_JAN13_ADDON_LENGTH_4 = 18;
    /**
     * The constant BARCODE_HEIGHT_MIN.
     */
//  Height
    protected static final int BARCODE_HEIGHT_MIN = 1;
    /**
     * The constant BARCODE_HEIGHT_MAX.
     */
    protected static final int BARCODE_HEIGHT_MAX = 255;
    /**
     * The constant BARCODE_MAX_LENGTH.
     */
//  Maximum data size
    protected static final int BARCODE_MAX_LENGTH = 255;
    /**
     * The constant PDF417_ROW_MIN.
     */
//  PDF417 data specification
    protected static final int PDF417_ROW_MIN = 3;
    /**
     * The constant PDF417_ROW_MAX.
     */
    protected static final int PDF417_ROW_MAX = 90;
    /**
     * The constant PDF417_COLUMN_MIN.
     */
    protected static final int PDF417_COLUMN_MIN = 1;
    /**
     * The constant PDF417_COLUMN_MAX.
     */
    protected static final int PDF417_COLUMN_MAX = 30;

    /**
     * The constant REGEX_CODABAR.
     */
//  Patterns for barcode data
    protected static final String REGEX_CODABAR = "^[A-D][0-9\\+\\./:\\$\\-]+[A-D]$";
    /**
     * The constant REGEX_CODE39.
     */
    protected static final String REGEX_CODE39 = "^[ \\$%\\+\\-\\./0-9A-Z]+$";
    /**
     * The constant REGEX_GS1_EXPANDED.
     */
    protected static final String REGEX_GS1_EXPANDED = "^[\\u0020-\\u0022\\u0025-\\u005A\\u005F-\\u007B]+$";
    /**
     * The constant REGEX_NUMBER.
     */
    protected static final String REGEX_NUMBER = "^[0-9]+$";

    /**
     * The constant CHARSET_CODE_PAGE_437.
     */
//  Charset string for text data
    public static final String CHARSET_CODE_PAGE_437 = "Cp437";
    /**
     * The constant CHARSET_CODE_PAGE_850.
     */
    public static final String CHARSET_CODE_PAGE_850 = "Cp850";
    /**
     * The constant CHARSET_CODE_PAGE_852.
     */
    public static final String CHARSET_CODE_PAGE_852 = "Cp852";
    /**
     * The constant CHARSET_CODE_PAGE_855.
     */
    public static final String CHARSET_CODE_PAGE_855 = "Cp855";
    /**
     * The constant CHARSET_CODE_PAGE_860.
     */
    public static final String CHARSET_CODE_PAGE_860 = "Cp860";
    /**
     * The constant CHARSET_CODE_PAGE_863.
     */
    public static final String CHARSET_CODE_PAGE_863 = "Cp863";
    /**
     * The constant CHARSET_CODE_PAGE_865.
     */
    public static final String CHARSET_CODE_PAGE_865 = "Cp865";
    /**
     * The constant CHARSET_CODE_PAGE_857.
     */
    public static final String CHARSET_CODE_PAGE_857 = "Cp857";
    /**
     * The constant CHARSET_CODE_PAGE_737.
     */
    public static final String CHARSET_CODE_PAGE_737 = "Cp737";
    /**
     * The constant CHARSET_CODE_PAGE_858.
     */
    public static final String CHARSET_CODE_PAGE_858 = "Cp858";
    /**
     * The constant CHARSET_CODE_PAGE_866.
     */
    public static final String CHARSET_CODE_PAGE_866 = "Cp866";
    /**
     * The constant CHARSET_CODE_PAGE_1250.
     */
    public static final String CHARSET_CODE_PAGE_1250 = "Cp1250";
    /**
     * The constant CHARSET_CODE_PAGE_1251.
     */
    public static final String CHARSET_CODE_PAGE_1251 = "Cp1251";
    /**
     * The constant CHARSET_CODE_PAGE_1252.
     */
    public static final String CHARSET_CODE_PAGE_1252 = "Cp1252";
    /**
     * The constant CHARSET_CODE_PAGE_1253.
     */
    public static final String CHARSET_CODE_PAGE_1253 = "Cp1253";
    /**
     * The constant CHARSET_CODE_PAGE_1254.
     */
    public static final String CHARSET_CODE_PAGE_1254 = "Cp1254";
    /**
     * The constant CHARSET_CODE_PAGE_864.
     */
    public static final String CHARSET_CODE_PAGE_864 = "Cp864";
    /**
     * The constant CHARSET_SHIFT_JIS.
     */
    public static final String CHARSET_SHIFT_JIS = "SJIS";

    /**
     * The constant MAX_TEXT_SIZE.
     */
//  Maximum text data size
    public static final int MAX_TEXT_SIZE = 16384;
    /**
     * The constant MAX_QRCODE_SIZE.
     */
    protected static int MAX_QRCODE_SIZE = 7089;
    /**
     * The constant MAX_MAXICODE_SIZE.
     */
    public static final int MAX_MAXICODE_SIZE = 138;
    /**
     * The constant MIN_MAXICODE_MODE2_SIZE.
     */
//  Minimum MaxiCode mode 2 data size
    public static final int MIN_MAXICODE_MODE2_SIZE = 16;
    /**
     * The constant MIN_MAXICODE_MODE3_SIZE.
     */
//  Minimum MaxiCode mode 3 data size
    public static final int MIN_MAXICODE_MODE3_SIZE = 13;
    /**
     * The constant MAX_DATAMATRIX_SIZE.
     */
//  Maximum dataMatrix data size
    public static final int MAX_DATAMATRIX_SIZE = 3116;
    /**
     * The constant MAX_BINARY_SIZE.
     */
//  Maximum binary data size
    public static final int MAX_BINARY_SIZE = 16384;
    /**
     * The constant MAX_FUNCTION_SETTING_SIZE.
     */
//  Maximum function setting value size
    public static final int MAX_FUNCTION_SETTING_SIZE = 254;

    /**
     * The constant COMMAND_PRINTER_STATUS.
     */
//  Command request
    public static final int COMMAND_PRINTER_STATUS = 0x01;
    /**
     * The constant COMMAND_EXECUTION_RESPONSE_REQUEST.
     */
    public static final int COMMAND_EXECUTION_RESPONSE_REQUEST = 0x02;
    /**
     * The constant COMMAND_USER_AREA_REMAINING_CAPACITY_RESPONSE.
     */
    public static final int COMMAND_USER_AREA_REMAINING_CAPACITY_RESPONSE = 0x03;
    /**
     * The constant COMMAND_ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE.
     */
    public static final int COMMAND_ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE = 0x04;
    /**
     * The constant COMMAND_NV_GRAPHICS_MEMORY_REMAINING_CAPACITY.
     */
    public static final int COMMAND_NV_GRAPHICS_MEMORY_REMAINING_CAPACITY = 0x05;
    /**
     * The constant COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE.
     */
    public static final int COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE = 0x06;
    /**
     * The constant COMMAND_EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE.
     */
    public static final int COMMAND_EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE = 0x07;
    /**
     * The constant COMMAND_FUNCTION_SETTING_RESPONSE.
     */
    public static final int COMMAND_FUNCTION_SETTING_RESPONSE = 0x08;
    /**
     * The constant COMMAND_SEND_PRINTER_ID.
     */
    public static final int COMMAND_SEND_PRINTER_ID = 0x09;
    /**
     * The constant COMMAND_READING_BLUETOOTH_DEVICE_NAME.
     */
    public static final int COMMAND_READING_BLUETOOTH_DEVICE_NAME = 0x0D;
    /**
     * The constant COMMAND_PRINTER_MODEL_ID.
     */
    public static final int COMMAND_PRINTER_MODEL_ID = 0x0E;

    /**
     * The constant COMMAND_START_TAG_PROCESSING.
     */
//  Printing control
    public static final int COMMAND_START_TAG_PROCESSING = 0x12C;
    /**
     * The constant COMMAND_SELECT_IMAGE_MSB.
     */
    public static final int COMMAND_SELECT_IMAGE_MSB = 0x190;
    /**
     * The constant COMMAND_PRINT_RASTER_BIT_IMAGE.
     */
    public static final int COMMAND_PRINT_RASTER_BIT_IMAGE = 0xC8;
    /**
     * The constant COMMAND_USER_AREA_DATA_RESISTRATION_CLEARS.
     */
    public static final int COMMAND_USER_AREA_DATA_RESISTRATION_CLEARS = 0xC9;
    /**
     * The constant COMMAND_REGISTER_STYLE_SHEET.
     */
    public static final int COMMAND_REGISTER_STYLE_SHEET = 0x14;
    /**
     * The constant COMMAND_UNREGISTER_STYLE_SHEET.
     */
    public static final int COMMAND_UNREGISTER_STYLE_SHEET = 0x15;

    /**
     * The constant COMMAND_PRINT_LOGO.
     */
//  NV print
    public static final int COMMAND_PRINT_LOGO = 0x0C;
    /**
     * The constant COMMAND_REGISTER_LOGO.
     */
    public static final int COMMAND_REGISTER_LOGO = 0x0A;
    /**
     * The constant COMMAND_UNREGISTER_LOGO.
     */
    public static final int COMMAND_UNREGISTER_LOGO = 0x0B;

    /**
     * The constant COMMAND_PRINT_PDF417.
     */
//  Print setting
    public static final int COMMAND_PRINT_PDF417 = 0x258;
    /**
     * The constant COMMAND_PDF_ROW_HEIGHT.
     */
    public static final int COMMAND_PDF_ROW_HEIGHT = 0x259;
    /**
     * The constant COMMAND_PDF_NARROW_WIDTH.
     */
    public static final int COMMAND_PDF_NARROW_WIDTH = 0x25A;
    /**
     * The constant COMMAND_SELECT_INTERNATIONAL_CHARACTER.
     */
    public static final int COMMAND_SELECT_INTERNATIONAL_CHARACTER = 0x64;
    /**
     * The constant COMMAND_SELECT_CHARACTER_CODE_TABLE.
     */
    public static final int COMMAND_SELECT_CHARACTER_CODE_TABLE = 0x65;
    /**
     * The constant COMMAND_SELECT_KANJI_CODE_SYSTEM.
     */
    public static final int COMMAND_SELECT_KANJI_CODE_SYSTEM = 0x66;
    /**
     * The constant COMMAND_CHARACTER_BOLD.
     */
    public static final int COMMAND_CHARACTER_BOLD = 0x67;
    /**
     * The constant COMMAND_CHARACTER_UNDERLINE.
     */
    public static final int COMMAND_CHARACTER_UNDERLINE = 0x68;
    /**
     * The constant COMMAND_CHARACTER_REVERSE.
     */
    public static final int COMMAND_CHARACTER_REVERSE = 0x69;
    /**
     * The constant COMMAND_CHARACTER_FONT.
     */
    public static final int COMMAND_CHARACTER_FONT = 0x6A;
    /**
     * The constant COMMAND_CHARACTER_SIZE.
     */
    public static final int COMMAND_CHARACTER_SIZE = 0x6B;
    /**
     * The constant COMMAND_PRINT_POSITION.
     */
    public static final int COMMAND_PRINT_POSITION = 0x6C;

    /**
     * The constant COMMAND_PRINT_BARCODE.
     */
//  Barcode
    public static final int COMMAND_PRINT_BARCODE = 0x1F4;
    /**
     * The constant COMMAND_BARCODE_HORIZONTAL_SIZE.
     */
    public static final int COMMAND_BARCODE_HORIZONTAL_SIZE = 0x1F5;
    /**
     * The constant COMMAND_BARCODE_HEIGHT.
     */
    public static final int COMMAND_BARCODE_HEIGHT = 0x1F6;
    /**
     * The constant COMMAND_BARCODE_POSITION.
     */
    public static final int COMMAND_BARCODE_POSITION = 0x1F7;
    /**
     * The constant COMMAND_BARCODE_NW_RATIO.
     */
    public static final int COMMAND_BARCODE_NW_RATIO = 0x1F8;
    /**
     * The constant COMMAND_HRI_CHARACTER_SIZE.
     */
    public static final int COMMAND_HRI_CHARACTER_SIZE = 0x1F9;
    /**
     * The constant COMMAND_HRI_PRINT_POSITION.
     */
    public static final int COMMAND_HRI_PRINT_POSITION = 0x1FA;

    /**
     * The constant COMMAND_PRINT_QRCODE.
     */
//  QRcode
    public static final int COMMAND_PRINT_QRCODE = 0x2BC;
    /**
     * The constant COMMAND_QRCODE_MODULE_SIZE.
     */
    public static final int COMMAND_QRCODE_MODULE_SIZE = 0x2BD;

    /**
     * The constant COMMAND_PRINT_DATAMATRIX.
     */
//  DataMatrix
    public static final int COMMAND_PRINT_DATAMATRIX = 0x384;

    /**
     * The constant COMMAND_PRINT_MAXICODE.
     */
//  Maxicode
    public static final int COMMAND_PRINT_MAXICODE = 0x3E8;

    /**
     * The constant COMMAND_PRINT_GS1DATABAR_STACKED.
     */
//  GS1DataBar
    public static final int COMMAND_PRINT_GS1DATABAR_STACKED = 0x44C;
    /**
     * The constant COMMAND_PRINT_GS1DATABAR_STACKEDOMNIDIR.
     */
    public static final int COMMAND_PRINT_GS1DATABAR_STACKEDOMNIDIR = 0x44D;
    /**
     * The constant COMMAND_PRINT_GS1DATABAR_EXPANDEDSTACKED.
     */
    public static final int COMMAND_PRINT_GS1DATABAR_EXPANDEDSTACKED = 0x44E;

    /**
     * The constant COMMAND_CUT_PAPER.
     */
//  Command execution
    public static final int COMMAND_CUT_PAPER = 0x320;
    /**
     * The constant COMMAND_GENERATE_PULSE.
     */
    public static final int COMMAND_GENERATE_PULSE = 0x321;
    /**
     * The constant COMMAND_BUZZER.
     */
    public static final int COMMAND_BUZZER = 0x322;

    /**
     * The constant BUZZER_TIME_MIN.
     */
// 圧電ブザーのON/OFF時間の最小値
    private static final int BUZZER_TIME_MIN = 0x00;
    /**
     * The constant BUZZER_TIME_MAX.
     */
// 圧電ブザーのON/OFF時間の最大値
    private static final int BUZZER_TIME_MAX = 0xFF * 2;

    /**
     * The constant API_ID_CONNECT.
     */
//  API id
    public static final int API_ID_CONNECT = 1;
    /**
     * The constant API_ID_DISCONNECT.
     */
    public static final int API_ID_DISCONNECT = 2;
    /**
     * The constant API_ID_SEND_TEXT.
     */
    public static final int API_ID_SEND_TEXT = 3;
    /**
     * The constant API_ID_SEND_BINARY.
     */
    public static final int API_ID_SEND_BINARY = 4;
    /**
     * The constant API_ID_SEND_DATA_FILE.
     */
    public static final int API_ID_SEND_DATA_FILE = 5;
    /**
     * The constant API_ID_GET_STATUS.
     */
    public static final int API_ID_GET_STATUS = 6;
    /**
     * The constant API_ID_ABORT.
     */
    public static final int API_ID_ABORT = 7;
    /**
     * The constant API_ID_REGISTER_LOGO.
     */
    public static final int API_ID_REGISTER_LOGO = 8;
    /**
     * The constant API_ID_UNREGISTER_LOGO.
     */
    public static final int API_ID_UNREGISTER_LOGO = 9;
    /**
     * The constant API_ID_REGISTER_STYLE_SHEET.
     */
    public static final int API_ID_REGISTER_STYLE_SHEET = 10;
    /**
     * The constant API_ID_UNREGISTER_STYLE_SHEET.
     */
    public static final int API_ID_UNREGISTER_STYLE_SHEET = 11;
    /**
     * The constant API_ID_SEND_TEXT_EX.
     */
    public static final int API_ID_SEND_TEXT_EX = 14;
    /**
     * The constant API_ID_RESET_PRINTER.
     */
    public static final int API_ID_RESET_PRINTER = 12;
    /**
     * The constant API_ID_GET_PRINTER_RESPONSE.
     */
    public static final int API_ID_GET_PRINTER_RESPONSE = 13;

    /**
     * The constant API_ID_PRINT_LOGO.
     */
//  API id (command execution)
    public static final int API_ID_PRINT_LOGO = 18;
    /**
     * The constant API_ID_CUT_PAPER.
     */
    public static final int API_ID_CUT_PAPER = 19;
    /**
     * The constant API_ID_OPEN_DRAWER.
     */
    public static final int API_ID_OPEN_DRAWER = 20;
    /**
     * The constant API_ID_BUZZER.
     */
    public static final int API_ID_BUZZER = 21;
    /**
     * The constant API_ID_GET_FUNCTION_SETTING.
     */
    public static final int API_ID_GET_FUNCTION_SETTING = 22;
    /**
     * The constant API_ID_PRINT_BARCODE.
     */
//  API id (printing)
    public static final int API_ID_PRINT_BARCODE = 15;
    /**
     * The constant API_ID_PRINT_PDF417.
     */
    public static final int API_ID_PRINT_PDF417 = 16;
    /**
     * The constant API_ID_PRINT_QRCODE.
     */
    public static final int API_ID_PRINT_QRCODE = 17;
    /**
     * The constant API_ID_PRINT_DATAMATRIX.
     */
    public static final int API_ID_PRINT_DATAMATRIX = 23;
    /**
     * The constant API_ID_PRINT_MAXICODE.
     */
    public static final int API_ID_PRINT_MAXICODE = 24;
    /**
     * The constant API_ID_PRINT_GS1STACKED.
     */
    public static final int API_ID_PRINT_GS1STACKED = 25;
    /**
     * The constant API_ID_PRINT_GS1STACKEDOMNIDIR.
     */
    public static final int API_ID_PRINT_GS1STACKEDOMNIDIR = 26;
    /**
     * The constant API_ID_PRINT_GS1EXPANDEDSTACKED.
     */
    public static final int API_ID_PRINT_GS1EXPANDEDSTACKED = 27;

    /**
     * The constant MAX_ABORT_SIZE.
     */
//  Command size for abort
    private static final int MAX_ABORT_SIZE = 0x100000;
    /**
     * The constant MAX_SEND_BUFFER_SIZE.
     */
//  Sending data size per time
    private static final int MAX_SEND_BUFFER_SIZE = 0x2800;

    /**
     * The constant USER_AREA_CLEARS.
     */
//  User area
    private static final int USER_AREA_CLEARS = 0;
    /**
     * The constant USER_AREA_DOWNLOADED_CHARACTERS.
     */
    private static final int USER_AREA_DOWNLOADED_CHARACTERS = 0;
    /**
     * The constant USER_AREA_USER_DEFINED_USER_AREA_DOWNLOADED_CHARACTERS.
     */
    private static final int USER_AREA_USER_DEFINED_USER_AREA_DOWNLOADED_CHARACTERS = 1;
    /**
     * The constant USER_AREA_REGISTERS.
     */
    private static final int USER_AREA_REGISTERS = 1;
    /**
     * The constant USER_AREA_OPTIONAL_FONTS.
     */
    private static final int USER_AREA_OPTIONAL_FONTS = 2;
    /**
     * The constant USER_AREA_STAMP.
     */
    private static final int USER_AREA_STAMP = 3;
    /**
     * The constant USER_AREA_ROUTINE_FORMAT.
     */
    private static final int USER_AREA_ROUTINE_FORMAT = 4;
    /**
     * The constant USER_AREA_ROUTINE_PARAMETER.
     */
    private static final int USER_AREA_ROUTINE_PARAMETER = 5;

    /**
     * The Receive data.
     */
//  Receiving data
    protected byte[] mReceiveData;
    /**
     * The Receive offset.
     */
    protected int mReceiveOffset;

    /**
     * The status error mask.
     */
//  Receiving data analysis mask
    protected int STATUS_ERROR_MASK = 0x9F;
    /**
     * The port manager.
     */
//  Communication port manager
    protected ManagerBase mPortManager = null;

    /**
     * The send timeout.
     */
//  Timeout
    protected int mSendTimeout = 0;
    /**
     * The receive timeout.
     */
    protected int mReceiveTimeout = 0;
    /**
     * The socket keeping time.
     */
    protected int mSocketKeepingTime = 0;

    /**
     * The international character.
     */
//  Processing after re-initialization
    protected int mInternationalCharacter = 0;
    /**
     * The code page.
     */
    protected int mCodePage = 0;
    /**
     * The last image size.
     */
    protected int mLastImageSize = 0;
    /**
     * The send image size.
     */
    protected int mSendImageSize = 0;

    /**
     * The change international character flag.
     */
    protected boolean mChangeInternationalCharacter = false;
    /**
     * The change code page flag.
     */
    protected boolean mChangeCodePage = false;
    /**
     * The change select image lsb msb flag.
     */
    protected boolean mChangeSelectImageLsbMsb = false;

    /**
     * Printer base constructor
     *
     * @param sendTimeout            Timeout of sending data (0 = infinite).
     * @param receiveTimeout         Timeout of receiving data (0 = infinite).
     * @param socketKeepingTime      Idle monitoring time (seconds) (0 = no monitoring, 5 to 300 =
     *                               monitoring).
     * @param internationalCharacter Character set No. used in the machine model layer
     * @param codePage               Code page No. used in the machine model layer
     */
    public PrinterBase(
            int sendTimeout,
            int receiveTimeout,
            int socketKeepingTime,
            int internationalCharacter,
            int codePage) {

        mSendTimeout = sendTimeout;
        mReceiveTimeout = receiveTimeout;
        mSocketKeepingTime = socketKeepingTime;
        mInternationalCharacter = internationalCharacter;
        mCodePage = codePage;

        mLastImageSize = 0;
        mSendImageSize = 0;

        mChangeInternationalCharacter = false;
        mChangeCodePage = false;
        mChangeSelectImageLsbMsb = false;
    }

    /**
     * Method to open a TCP/IP port as well as initializing the printer.
     *
     * @param portType Port type
     * @param address  Port address, setting list
     * @throws PrinterException printer exception
     */
    public void connect(int portType, String address) throws PrinterException {

        openConnection(portType, address);

        try {
            initializePrinter(2, portType);
        } catch (PrinterException e) {
            //  Closed forcibly
            mPortManager.close(true);
            throw new PrinterException(-31, "Failed to initialize.");
        }
    }

    /**
     * Method for opening a Bluetooth port with a disconnection flag, and initializing the printer.
     *
     * @param portType Port type
     * @param address  Port address, setting list
     * @param onePort  Disconnection flag
     * @throws PrinterException printer exception
     */
    public void connect(int portType, String address, boolean onePort) throws PrinterException {

        openConnection(portType, address, onePort);

        try {
            initializePrinter(0, portType);
        } catch (PrinterException e) {
            mPortManager.close(false);
            throw new PrinterException(-31, "Failed to initialize.");
        }
    }

    /**
     * Method to open a USB port as well as initializing the printer.
     *
     * @param portType Port type
     * @param context  Context
     * @throws PrinterException printer exception
     */
    public void connect(int portType, Context context) throws PrinterException {

        openConnection(portType, context);

        try {
            initializePrinter(1, portType);
        } catch (PrinterException e) {
            mPortManager.close(false);
            throw new PrinterException(-31, "Failed to initialize.");
        }
    }

    /**
     * Disconnects the port.
     *
     * @throws PrinterException printer exception
     */
    public void disconnect() throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        preprocessor(API_ID_DISCONNECT);
        mPortManager.close(false);
    }

    /**
     * Sends the text.
     *
     * @param text Text to be sent
     * @throws PrinterException printer exception
     */
    public void sendText(String text) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  Conversion of the default character set
        byte[] data = getTextBinaryData(text);

        if (data.length > MAX_TEXT_SIZE) {
            throw new PrinterException(-102, "Data size is over 16KB.");
        }

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_SEND_TEXT);

            byte[] command = null;

            if (mChangeInternationalCharacter) {
                command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_INTERNATIONAL_CHARACTER));
                mChangeInternationalCharacter = false;
            }

            if (mChangeCodePage) {
                command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_CHARACTER_CODE_TABLE));
                mChangeCodePage = false;
            }

            command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM));
            command = joinByteArrays(command, data);

            sendAndReconnect(API_ID_SEND_TEXT, needReconnect, command, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_SEND_TEXT, false);
            throw e;
        }
        postprocessor(API_ID_SEND_TEXT, true);
    }

    /**
     * Method used in the machine model layer to acquire the text binary data.
     *
     * @param text Text data
     * @return Text binary data
     * @throws PrinterException printer exception
     */
    protected byte[] getTextBinaryData(String text) throws PrinterException {

        try {
            switch (mCodePage) {
                case 0x00:
                case 0x02:
                case 0x03:
                case 0x04:
                case 0x05:
                case 0x0d:
                case 0x0e:
                case 0x11:
                case 0x12:
                case 0x13:
                case 0x22: {
                    //  These code pages are converted through the custom charset provider
                    ByteBuffer unicode = Charset.forName("Unicode").newEncoder().encode(CharBuffer.wrap(text));
                    String charsetName = convertCharsetName(mCodePage);
                    CharBuffer decoded = new CustomCharsetProvider().charsetForName(charsetName).newDecoder().decode(unicode);

                    int length = decoded.length();
                    byte[] binary = new byte[length];
                    for (int i = 0; i < length; i++) {
                        binary[i] = (byte) decoded.charAt(i);
                    }
                    return binary;
                }

                case 0x01:
                    //  Converts the unicode yen sign to the machine specific backslash.
                    text = text.replaceAll("\u00A5", "\\\\");
                    break;

                default:
                    break;
            }

            String charsetName = convertCharsetName(mCodePage);

            if ("".equals(charsetName)) {
                throw new PrinterException(-111, "Failed to encode text data.");
            }

            Charset cs = Charset.forName(charsetName);
            ByteBuffer bb = cs.newEncoder().encode(CharBuffer.wrap(text));

            byte[] binary = new byte[bb.limit()];
            bb.get(binary);

            return binary;
        } catch (CharacterCodingException e) {
            throw new PrinterException(-111, "Failed to encode text data.");
        } catch (BufferUnderflowException e) {
            throw new PrinterException(-111, "Failed to encode text data.");
        }
    }

    /**
     * Sends the text.
     *
     * @param text      Text to be sent
     * @param bold      Increased thickness of strokes
     * @param underline Underline mode
     * @param font      Collection of characters
     * @param scale     Scaling factor
     * @throws PrinterException printer exception
     */
    public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline, CharacterFont font,
            CharacterScale scale) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  文字修飾パラーメータチェック
        if (!checkParamSendTextEx(underline, scale)) {
            throw new PrinterException(-9999, "Parameter is invalid.");
        }

        //  Conversion of the default character set
        byte[] data = getTextBinaryData(text);

        if (data.length > MAX_TEXT_SIZE) {
            throw new PrinterException(-102, "Data size is over 16KB.");
        }

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_SEND_TEXT_EX);

            byte[] command = null;

            if (mChangeInternationalCharacter) {
                command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_INTERNATIONAL_CHARACTER));
                mChangeInternationalCharacter = false;
            }

            if (mChangeCodePage) {
                command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_CHARACTER_CODE_TABLE));
                mChangeCodePage = false;
            }

            command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM));

            //  Decorate the text, then return to the default decoration after it
            command = joinByteArrays(command, getPrinterCommandTextDecoration(
                    bold,            //  Increased thickness of strokes
                    underline,        //  Underline mode
                    CharacterReverse.REVERSE_CANCEL,        //  Invert mode: Invert mode canceled
                    font,            //  Collection of characters
                    scale,            //  Scaling factor
                    PrintAlignment.ALIGNMENT_LEFT));        //  Justification mode: Left justification

            command = joinByteArrays(command, data);

            command = joinByteArrays(command,
                    getPrinterCommandTextDecoration(
                            CharacterBold.BOLD_CANCEL,                            //  Increased thickness of strokes
                            CharacterUnderline.UNDERLINE_CANCEL,                //  Underline mode
                            CharacterReverse.REVERSE_CANCEL,                    //  Invert mode: Invert mode canceled
                            CharacterFont.FONT_A,                                //  Collection of characters: Standard font
                            CharacterScale.VERTICAL_1_HORIZONTAL_1,                //  Scaling factor: Vertical/horizontal scaling 1 time(s)
                            PrintAlignment.ALIGNMENT_LEFT));                    //  Justification mode: Left justification

            sendAndReconnect(API_ID_SEND_TEXT_EX, needReconnect, command, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_SEND_TEXT_EX, false);
            throw e;
        }
        postprocessor(API_ID_SEND_TEXT_EX, true);
    }

    /**
     * Sends the text.
     *
     * @param text          Text to be sent
     * @param bold          Increased thickness of strokes
     * @param underline     Underline mode
     * @param reverse       Invert mode
     * @param font          Collection of characters
     * @param scale         Scaling factor
     * @param justification Justification mode
     * @throws PrinterException printer exception
     */
    public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline, CharacterReverse reverse, CharacterFont font, CharacterScale scale, PrintAlignment justification) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  Conversion of the default character set
        byte[] data = getTextBinaryData(text);

        if (data.length > MAX_TEXT_SIZE) {
            throw new PrinterException(-102, "Data size is over 16KB.");
        }

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_SEND_TEXT_EX);

            byte[] command = null;

            if (mChangeInternationalCharacter) {
                command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_INTERNATIONAL_CHARACTER));
                mChangeInternationalCharacter = false;
            }

            if (mChangeCodePage) {
                command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_CHARACTER_CODE_TABLE));
                mChangeCodePage = false;
            }

            command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM));

            //  Decorate the text, then return to the default decoration after it
            command = joinByteArrays(command, getPrinterCommandTextDecoration(bold, underline, reverse, font, scale, justification));
            command = joinByteArrays(command, data);
            command = joinByteArrays(command,
                    getPrinterCommandTextDecoration(
                            CharacterBold.BOLD_CANCEL,                            //  Increased thickness of strokes
                            CharacterUnderline.UNDERLINE_CANCEL,                //  Underline mode
                            CharacterReverse.REVERSE_CANCEL,                    //  Invert mode: Invert mode canceled
                            CharacterFont.FONT_A,                                //  Collection of characters: Standard font
                            CharacterScale.VERTICAL_1_HORIZONTAL_1,                //  Scaling factor: Vertical/horizontal scaling 1 time(s)
                            PrintAlignment.ALIGNMENT_LEFT));                    //  Justification mode: Left justification

            sendAndReconnect(API_ID_SEND_TEXT_EX, needReconnect, command, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_SEND_TEXT_EX, false);
            throw e;
        }
        postprocessor(API_ID_SEND_TEXT_EX, true);
    }

    /**
     * Sends the barcode.
     *
     * @param symbol     Barcode symbol
     * @param data       Barcode data
     * @param moduleSize Barcode element width
     * @param height     Barcode height
     * @param position   The print position for Human Readable Interpretation (HRI)
     * @param font       The font for Human Readable Interpretation (HRI)
     * @param alignment  Justification mode
     * @param ratio      Narrow/wide ratio
     * @throws PrinterException printer exception
     */
    public void printBarcode(BarcodeSymbol symbol, String data, ModuleSize moduleSize, int height,
            HriPosition position, CharacterFont font, PrintAlignment alignment, NwRatio ratio) throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        switch (symbol) {
            case BARCODE_SYMBOL_CODE39:
            case BARCODE_SYMBOL_ITF:
            case BARCODE_SYMBOL_CODABAR:
                //  バーコード印字ﾊﾟﾗﾒｰﾀﾁｪｯｸ
                checkParamPrintBarcode(symbol, data, moduleSize, height, ratio);

                printBarcodeProcess(symbol, data, moduleSize, height, position, font, alignment, ratio);
                return;
            default:
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "barcode Symbol"));
        }
    }

    /**
     * Sends the barcode.
     *
     * @param symbol     Barcode symbol
     * @param data       Barcode data
     * @param moduleSize Barcode element width
     * @param height     Barcode height
     * @param position   The print position for Human Readable Interpretation (HRI)
     * @param font       The font for Human Readable Interpretation (HRI)
     * @param alignment  Justification mode
     * @throws PrinterException printer exception
     */
    public void printBarcode(BarcodeSymbol symbol, String data, ModuleSize moduleSize, int height,
            HriPosition position, CharacterFont font, PrintAlignment alignment) throws PrinterException {
    }

    /**
     * Sends the barcode.
     *
     * @param symbol        Barcode symbol
     * @param data          Barcode data
     * @param moduleSize    Barcode element width
     * @param height        Barcode height
     * @param position      The print position for Human Readable Interpretation (HRI)
     * @param font          The font for Human Readable Interpretation (HRI)
     * @param justification Justification mode
     * @param ratio         Narrow/wide ratio
     * @throws PrinterException printer exception
     */
    protected void printBarcodeProcess(BarcodeSymbol symbol, String data, ModuleSize moduleSize, int height, HriPosition position, CharacterFont font, PrintAlignment justification, NwRatio ratio) throws PrinterException {
        //  Conversion of the default character set
        byte[] data2 = getTextBinaryData(data);

        boolean needReconnect = false;

        try {
            needReconnect = preprocessor(API_ID_PRINT_BARCODE);

            byte command[] = null;

            //  Other command
            command = joinByteArrays(command, getPrinterCommandBarcodeModuleSize(moduleSize, ratio));         //  Bar width
            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_HEIGHT, height));            //  Bar-code height (in dots)
            command = joinByteArrays(command, getPrinterCommand(COMMAND_HRI_CHARACTER_SIZE, font.getValue()));            //  Human Readable Interpretation (HRI) character font
            command = joinByteArrays(command, getPrinterCommand(COMMAND_HRI_PRINT_POSITION, position.getValue()));            //  Human Readable Interpretation (HRI) print position
            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, justification.getValue()));            //  Bar-code justification mode
            command = joinByteArrays(command, getPrinterCommand(COMMAND_PRINT_BARCODE, symbol.getValue()));        //  Bar-code symbol

            if (symbol == BarcodeSymbol.BARCODE_SYMBOL_EAN13_ADDON || symbol == BarcodeSymbol.BARCODE_SYMBOL_JAN13_ADDON) {

                //  Length of the add-on part
                int prefixLength = 2;

                switch (data2.length) {
                    case BARCODE_JAN13_ADDON_LENGTH_3:
                    case BARCODE_JAN13_ADDON_LENGTH_4:
                        prefixLength = 5;
                        break;

                    default:
                        break;
                }

                //  Normal data
                byte[] subField1 = new byte[data2.length - prefixLength];
                System.arraycopy(data2, 0, subField1, 0, subField1.length);

                command = joinByteArrays(command, subField1);
                command = joinByteArrays(command, new byte[]{(byte) 0x00});

                //  Addition data
                subField1 = new byte[prefixLength];
                System.arraycopy(data2, data2.length - prefixLength, subField1, 0, subField1.length);
                data2 = joinByteArrays(command, subField1);

            } else if (symbol == BarcodeSymbol.BARCODE_SYMBOL_GS1_OMNI_DIRECTIONAL
                    || symbol == BarcodeSymbol.BARCODE_SYMBOL_GS1_TRUNCATED
                    || symbol == BarcodeSymbol.BARCODE_SYMBOL_GS1_EXPANDED
                    || symbol == BarcodeSymbol.BARCODE_SYMBOL_GS1_LIMITED) {

                //  Data length prefix
                byte[] subField2 = new byte[]{(byte) data2.length};
                command = joinByteArrays(command, subField2);

                //  Normal data
                command = joinByteArrays(command, data2);

                data2 = command;
            } else {
                data2 = joinByteArrays(command, data2);
            }

            //  EOF
            data2 = joinByteArrays(data2, new byte[]{(byte) 0x00});
            data2 = joinByteArrays(data2, getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue()));            //  Justification mode

            sendAndReconnect(API_ID_PRINT_BARCODE, needReconnect, data2, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_PRINT_BARCODE, false);
            throw e;
        }
        postprocessor(API_ID_PRINT_BARCODE, true);
    }

    /**
     * Sends the barcode.
     *
     * @param symbol     Barcode symbol
     * @param data       Barcode data
     * @param moduleSize Barcode element width
     * @param height     Barcode height
     * @param position   The print position for Human Readable Interpretation (HRI)
     * @param font       The font for Human Readable Interpretation (HRI)
     * @param alignment  Justification mode
     * @throws PrinterException printer exception
     */
    public void printBarcode(BarcodeSymbol symbol, byte[] data, ModuleSize moduleSize, int height, HriPosition position, CharacterFont font, PrintAlignment alignment) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        checkParamPrintBarcode(symbol, data, moduleSize, height);

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_PRINT_BARCODE);

            byte[] command = null;
            byte[] data2 = null;

            command = joinByteArrays(command, getPrinterCommandBarcodeModuleSize(moduleSize));
            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_HEIGHT, height));
            command = joinByteArrays(command, getPrinterCommand(COMMAND_HRI_CHARACTER_SIZE, font.getValue()));
            command = joinByteArrays(command, getPrinterCommand(COMMAND_HRI_PRINT_POSITION, position.getValue()));
            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, alignment.getValue()));
            command = joinByteArrays(command, getPrinterCommand(COMMAND_PRINT_BARCODE, symbol.getValue(), data.length));

            data2 = joinByteArrays(command, data);

            data2 = joinByteArrays(data2, getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue()));            //  Justification mode

            sendAndReconnect(API_ID_PRINT_BARCODE, needReconnect, data2, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_PRINT_BARCODE, false);
            throw e;
        }
        postprocessor(API_ID_PRINT_BARCODE, true);
    }

    /**
     * Sends PDF417.
     *
     * @param data          PDF417特定データ
     * @param errorCorrect  誤り訂正レベル
     * @param row           行
     * @param column        列
     * @param rowHeight     モジュールの大きさ
     * @param moduleSize    モジュールの大きさに対する行の印字倍率
     * @param justification ジャスティフィケーション
     * @param mode          PDF417Symbol
     * @throws PrinterException printer exception
     */
    public void printPDF417(String data, ErrorCorrection errorCorrect, int row, int column,
            ModuleSize rowHeight, int moduleSize, PrintAlignment justification, Pdf417Symbol mode) throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  Conversion of the default character set
        byte[] data2 = getTextBinaryData(data);

        checkParamPrintPDF417(data2.length, errorCorrect, row, column, rowHeight, moduleSize, mode);

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_PRINT_PDF417);

            byte[] command = null;

            command = joinByteArrays(command, getPrinterCommand(COMMAND_PDF_ROW_HEIGHT, moduleSize));
            command = joinByteArrays(command, getPrinterCommand(COMMAND_PDF_NARROW_WIDTH, rowHeight.getValue()));
            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, justification.getValue()));
            command = joinByteArrays(command, getPrinterCommand(COMMAND_PRINT_PDF417, mode.getValue(), errorCorrect.getValue(), row, column));

            //  Data size
            byte[] subField1 = new byte[]{(byte) (data2.length % 256), (byte) (data2.length / 256)};
            command = joinByteArrays(command, subField1);

            command = joinByteArrays(command, data2);

            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue()));            //  Justification mode
            sendAndReconnect(API_ID_PRINT_PDF417, needReconnect, command, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_PRINT_PDF417, false);
            throw e;
        }
        postprocessor(API_ID_PRINT_PDF417, true);
    }

    /**
     * パラメータチェック
     *
     * @param minCharLength   Minimum number of characters
     * @param errorCorrect    誤り訂正レベル
     * @param row             Number of rows
     * @param column          Number of columns
     * @param moduleHeight    Module height
     * @param mode            PDF417Symbol
     * @param errMsg          Error message for too short data
     * @param charlength      Character data length
     * @param moduleHeightMin Minimum module height
     * @param moduleHeightMax Maximum module height
     * @throws PrinterException printer exception
     */
    protected void checkParameterPrintPDF417(int minCharLength, ErrorCorrection errorCorrect, int row, int column,
            int moduleHeight, Pdf417Symbol mode,
            String errMsg, int charlength, int moduleHeightMin, int moduleHeightMax) throws PrinterException {

        if (charlength < minCharLength) {
            throw new PrinterException(-102, errMsg);
        }

        switch (mode) {
            case PDF417_STANDARD:
            case PDF417_COMPACT:
                break;
            default:
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "mode"));
        }

        switch (errorCorrect) {
            case PDF417_ERROR_CORRECTION_0:
            case PDF417_ERROR_CORRECTION_1:
            case PDF417_ERROR_CORRECTION_2:
            case PDF417_ERROR_CORRECTION_3:
            case PDF417_ERROR_CORRECTION_4:
            case PDF417_ERROR_CORRECTION_5:
            case PDF417_ERROR_CORRECTION_6:
            case PDF417_ERROR_CORRECTION_7:
            case PDF417_ERROR_CORRECTION_8:
                break;
            default:
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "errorCorrect"));
        }

        //  Line size
        if (row != 0) {
            if (row < PDF417_ROW_MIN || PDF417_ROW_MAX < row) {
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "row"));
            }
        }

        //  列
        if (column != 0) {
            if (column < PDF417_COLUMN_MIN || PDF417_COLUMN_MAX < column) {
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "column"));
            }
        }

        if (moduleHeight < moduleHeightMin || moduleHeightMax < moduleHeight) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleHeight"));
        }
    }

    /**
     * Sends QRcode (model 2).
     *
     * @param data          QRcode固有データ
     * @param errorCorrect  誤り訂正レベル
     * @param moduleSize    ドット単位の表示倍率
     * @param justification ジャスティフィケーション
     * @throws PrinterException printer exception
     */
    public void printQRcode(String data, ErrorCorrection errorCorrect, ModuleSize moduleSize, PrintAlignment justification) throws PrinterException {
        printQRcode(data, errorCorrect, moduleSize, justification, QrModel.QR_MODEL_2);
    }

    /**
     * Sends QR - Code.
     *
     * @param data          QR - Code固有データ
     * @param errorCorrect  誤り訂正レベル
     * @param moduleSize    ドット単位の表示倍率
     * @param justification ジャスティフィケーション
     * @param model         QRモデル
     * @throws PrinterException printer exception
     */
    public void printQRcode(String data, ErrorCorrection errorCorrect, ModuleSize moduleSize, PrintAlignment justification, QrModel model) throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  Conversion of the default character set
        byte[] data2 = getTextBinaryData(data);

        //  パラメータチェック
        checkParamPrintQRcode(data2.length, errorCorrect, moduleSize, model);

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_PRINT_QRCODE);

            byte[] command = null;

            command = joinByteArrays(command, getPrinterCommand(COMMAND_QRCODE_MODULE_SIZE, moduleSize.getValue()));            //  Module size
            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, justification.getValue()));            //  Justification mode

            command = joinByteArrays(command, getPrinterCommand(COMMAND_PRINT_QRCODE, model.getValue(), errorCorrect.getValue(), moduleSize.getValue()));        //  QR - Code model number, error correction level, module size

            //  Data size
            byte[] subField1 = new byte[]{(byte) (data2.length % 256), (byte) (data2.length / 256)};
            command = joinByteArrays(command, subField1);

            //  Data
            command = joinByteArrays(command, data2);

            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue()));            //  Justification mode
            sendAndReconnect(API_ID_PRINT_QRCODE, needReconnect, command, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_PRINT_QRCODE, false);
            throw e;
        }
        postprocessor(API_ID_PRINT_QRCODE, true);
    }

    /**
     * Checks the parameter (model irrelevant items).
     *
     * @param dataSize     QRcode size
     * @param errorCorrect 誤り訂正レベル
     * @param model        QRモデル
     * @throws PrinterException printer exception
     */
    protected void checkModelIndependentParamPrintQRcode(int dataSize, ErrorCorrection errorCorrect, QrModel model) throws PrinterException {
        //  QRcode size
        if (MAX_QRCODE_SIZE < dataSize) {
            throw new PrinterException(-102, String.format("QRcode data size is over %d bytes.", MAX_QRCODE_SIZE));
        }

        switch (errorCorrect) {
            case QR_ERROR_CORRECTION_L:
            case QR_ERROR_CORRECTION_M:
            case QR_ERROR_CORRECTION_Q:
            case QR_ERROR_CORRECTION_H:
                break;
            default:                // 誤り訂正レベル
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "errorCorrect"));
        }

        switch (model) {
            case QR_MODEL_1:
            case QR_MODEL_2:
                break;
            default:
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "model"));
        }
    }

    /**
     * Prints the datamatrix.
     *
     * @param data          Datamatrix print data
     * @param errorCorrect  DataMatrix module
     * @param moduleSize    ドット単位の表示倍率
     * @param justification ジャスティフィケーション
     * @throws PrinterException printer exception
     */
    public void printDataMatrix(String data, DataMatrixModule errorCorrect, ModuleSize moduleSize, PrintAlignment justification) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  Conversion of the default character set
        byte[] data2 = getTextBinaryData(data);

        //  パラメータチェック
        checkParamPrintDataMatrix(data2.length, errorCorrect, moduleSize);

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_PRINT_DATAMATRIX);

            byte[] command = null;

            command = joinByteArrays(command, getPrinterCommand(COMMAND_QRCODE_MODULE_SIZE, moduleSize.getValue()));                                    //  Module size
            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, justification.getValue()));                    //  Justification mode
            command = joinByteArrays(command, getPrinterCommand(COMMAND_PRINT_DATAMATRIX, errorCorrect.getValue()));        //  DataMatrix module

            //  Data size
            byte[] subField1 = new byte[]{(byte) (data2.length % 256), (byte) (data2.length / 256)};
            command = joinByteArrays(command, subField1);

            //  Data
            command = joinByteArrays(command, data2);
            command = joinByteArrays(command,
                    getPrinterCommand(COMMAND_BARCODE_POSITION,
                            PrintAlignment.ALIGNMENT_LEFT.getValue()));        //  Justification mode

            sendAndReconnect(API_ID_PRINT_DATAMATRIX, needReconnect, command, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_PRINT_DATAMATRIX, false);
            throw e;
        }
        postprocessor(API_ID_PRINT_DATAMATRIX, true);
    }

    /**
     * Checks the parameter.
     *
     * @param dataSize     Datamatrix size
     * @param errorCorrect DataMatrix module
     * @throws PrinterException printer exception
     */
    protected void checkParameterPrintDataMatrix(int dataSize, DataMatrixModule errorCorrect) throws PrinterException {

        if (MAX_DATAMATRIX_SIZE < dataSize) {            //  The maximum value is checked.
            throw new PrinterException(-102, String.format("DataMatrix data size is over %d bytes.", MAX_DATAMATRIX_SIZE));
        }

        switch (errorCorrect) {
            case DATA_MATRIX_AUTO:
            case DATA_MATRIX_10_10:
            case DATA_MATRIX_12_12:
            case DATA_MATRIX_14_14:
            case DATA_MATRIX_16_16:
            case DATA_MATRIX_18_18:
            case DATA_MATRIX_20_20:
            case DATA_MATRIX_22_22:
            case DATA_MATRIX_24_24:
            case DATA_MATRIX_26_26:
            case DATA_MATRIX_32_32:
            case DATA_MATRIX_36_36:
            case DATA_MATRIX_40_40:
            case DATA_MATRIX_44_44:
            case DATA_MATRIX_48_48:
            case DATA_MATRIX_52_52:
            case DATA_MATRIX_64_64:
            case DATA_MATRIX_72_72:
            case DATA_MATRIX_80_80:
            case DATA_MATRIX_88_88:
            case DATA_MATRIX_96_96:
            case DATA_MATRIX_104_104:
            case DATA_MATRIX_120_120:
            case DATA_MATRIX_132_132:
            case DATA_MATRIX_144_144:
            case DATA_MATRIX_8_18:
            case DATA_MATRIX_8_32:
            case DATA_MATRIX_12_26:
            case DATA_MATRIX_12_36:
            case DATA_MATRIX_16_36:
            case DATA_MATRIX_16_48:
                break;
            default:
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "errorCorrect"));
        }
    }

    /**
     * Print maxi code.
     *
     * @param data      Maxicode print data
     * @param model     モード
     * @param alignment Justification mode
     * @throws PrinterException printer exception
     */
    public void printMaxiCode(String data, MaxiCodeMode model, PrintAlignment alignment) throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  Conversion of the default character set
        byte[] data2 = getTextBinaryData(data);
        int subLength = data2.length % 256;

        //  Checks the parameter.
        checkParamPrintMaxiCode(data2, model);

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_PRINT_MAXICODE);

            byte[] command = null;
            byte[] command2 = null;

            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, alignment.getValue()));            //  Justification mode
            command = joinByteArrays(command, getPrinterCommand(COMMAND_PRINT_MAXICODE, model.getValue()));                    //  Mode

            //  Processes the data by the mode.
            if (model == MaxiCodeMode.MAXI_CODE_2) {
                command2 = new byte[15 + 1];
                System.arraycopy(data2, 0, command2, 0, 15);
                command2[15] = (byte) (subLength - 15);
                command = joinByteArrays(command, command2);

                command2 = new byte[data2.length - 15];
                System.arraycopy(data2, 15, command2, 0, command2.length);
                command = joinByteArrays(command, command2);

                data2 = command;

            } else if (model == MaxiCodeMode.MAXI_CODE_3) {
                command2 = new byte[12 + 1];
                System.arraycopy(data2, 0, command2, 0, 12);
                command2[12] = (byte) (subLength - 12);
                command = joinByteArrays(command, command2);

                command2 = new byte[data2.length - 12];
                System.arraycopy(data2, 12, command2, 0, command2.length);
                command = joinByteArrays(command, command2);

                data2 = command;
            } else {
                command2 = new byte[data2.length + 1];
                command2[0] = (byte) (data2.length & 255);
                System.arraycopy(data2, 0, command2, 1, data2.length);

                data2 = joinByteArrays(command, command2);
            }

            command = null;
            command = joinByteArrays(command, data2);
            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue()));            //  Justification mode

            sendAndReconnect(API_ID_PRINT_MAXICODE, needReconnect, command, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_PRINT_MAXICODE, false);
            throw e;
        }
        postprocessor(API_ID_PRINT_MAXICODE, true);
    }

    /**
     * Checks the parameter.
     *
     * @param data  特定データ
     * @param model モード
     * @throws PrinterException printer exception
     */
    protected void checkParamPrintMaxiCode(byte[] data, MaxiCodeMode model) throws PrinterException {

        switch (model) {
            case MAXI_CODE_2:
                if (MAX_MAXICODE_SIZE < data.length) {
                    throw new PrinterException(-102, "MaxiCode mode2 data size is under 16 bytes.");
                }

                if (MIN_MAXICODE_MODE2_SIZE > data.length) {
                    throw new PrinterException(-9999, "Parameter is invalid.");
                }

                for (int index = 0; index < 15; ++index) {
                    if (data[index] < 0x30 || 0x39 < data[index]) {
                        throw new PrinterException(-9999, "Parameter is invalid.");
                    }
                }
                break;

            case MAXI_CODE_3:
                if (MAX_MAXICODE_SIZE < data.length) {
                    throw new PrinterException(-102, "MaxiCode mode3 data size is under 13 bytes.");
                }

                if (MIN_MAXICODE_MODE3_SIZE > data.length) {
                    throw new PrinterException(-9999, "Parameter is invalid.");
                }

                //  ASCII code
                for (int index = 0; index < 6; ++index) {
                    if (data[index] < 0x30 || 0x39 < data[index]) {
                        throw new PrinterException(-9999, "Parameter is invalid.");
                    }
                }

                for (int index = 6; index < 12; ++index) {
                    if (data[index] < 0x20 ||
                            (0x22 < data[index] && data[index] < 0x25) ||
                            (0x6A < data[index] && data[index] < 0x6F) ||
                            0x7A < data[index]) {
                        throw new PrinterException(-9999, "Parameter is invalid.");
                    }
                }
                break;

            case MAXI_CODE_4:
            case MAXI_CODE_5:
                if (MAX_MAXICODE_SIZE < data.length) {
                    throw new PrinterException(-102, "MaxiCode mode3 data size is under 13 bytes.");
                }
                break;

            default:
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "maxiCodeMode"));
        }
    }

    /**
     * Print gs 1 data bar stacked (not supported here).
     *
     * @param data      印字データ
     * @param dotSize   ドット単位の表示倍率
     * @param alignment Justification mode
     * @throws PrinterException printer exception
     */
    public void printGS1DataBarStacked(String data, ModuleSize dotSize, PrintAlignment alignment) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * Print gs 1 data bar stacked omnidirectional (not supported here).
     *
     * @param data      印字データ
     * @param dotSize   ドット単位の表示倍率
     * @param segment   Width of one Segment
     * @param alignment Justification mode
     * @throws PrinterException printer exception
     */
    public void printGS1DataBarStackedOmnidirectional(String data, int dotSize, ModuleSize segment, PrintAlignment alignment) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * Print gs 1 data bar expanded stacked (not supported here).
     *
     * @param data      印字データ
     * @param dotSize   ドット単位の表示倍率
     * @param segment   Width of one Segment
     * @param alignment Justification mode
     * @throws PrinterException printer exception
     */
    public void printGS1DataBarExpandedStacked(String data, int dotSize, ModuleSize segment, PrintAlignment alignment) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * パラメータチェック
     *
     * @param data    プリントデータ
     * @param dotSize ドットサイズ
     * @throws PrinterException printer exception
     */
    protected void checkParamPrintGS1DataBarStacked(byte[] data, ModuleSize dotSize) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * パラメータチェック
     *
     * @param data       デバイス依存データ
     * @param rowNumber  Number of Rows
     * @param moduleSize エレメント幅
     * @throws PrinterException printer exception
     */
    protected void checkParamPrintGS1DataBarStackedOmnidirectional(byte[] data, int rowNumber, ModuleSize moduleSize) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * パラメータチェック
     *
     * @param data       デバイス依存データ
     * @param rowNumber  Number of Rows
     * @param moduleSize Width of one Segment
     * @throws PrinterException printer exception
     */
    protected void checkParamPrintGS1DataBarExpandedStacked(byte[] data, int rowNumber, ModuleSize moduleSize) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * Method to cut paper.
     *
     * @param method Cutting method
     * @throws PrinterException printer exception
     */
    public void cutPaper(CuttingMethod method) throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_CUT_PAPER);

            byte[] command = null;

            command = joinByteArrays(command, getPrinterCommand(COMMAND_CUT_PAPER, method.getValue()));            //  Different cutting methods (total and partial)

            sendAndReconnect(API_ID_CUT_PAPER, needReconnect, command, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_CUT_PAPER, false);
            throw e;
        }

        postprocessor(API_ID_CUT_PAPER, true);
    }

    /**
     * Method to open the drawer.
     *
     * @param drawerNum  Drawer number
     * @param pulseWidth Pulse width
     * @throws PrinterException printer exception
     */
    public void openDrawer(DrawerNum drawerNum, PulseWidth pulseWidth) throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_OPEN_DRAWER);

            byte[] command = null;

            command = joinByteArrays(command, getPrinterCommand(COMMAND_GENERATE_PULSE, drawerNum.getValue(), pulseWidth.getValue()));            //  Drawer opening pulse output

            sendAndReconnect(API_ID_OPEN_DRAWER, needReconnect, command, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_OPEN_DRAWER, false);
            throw e;
        }
        postprocessor(API_ID_OPEN_DRAWER, true);
    }

    /**
     * Method for sounding of the piezo buzzer.
     *
     * @param onTime  ON時間
     * @param offTime OFF時間
     * @throws PrinterException printer exception
     */
    public void buzzer(int onTime, int offTime) throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  パラメータチェック
        checkParamBuzzer(onTime, offTime);

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_BUZZER);

            byte[] command = null;

            command = joinByteArrays(command, getPrinterCommand(COMMAND_BUZZER, onTime, offTime));            //  Buzzer output rhythm settings

            sendAndReconnect(API_ID_BUZZER, needReconnect, command, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_BUZZER, false);
            throw e;
        }
        postprocessor(API_ID_BUZZER, true);
    }

    /**
     * パラメータチェック
     * ON/OFF時間
     *
     * @param onTime  ON時間
     * @param offTime OFF時間
     * @throws PrinterException printer exception
     */
    protected void checkParamBuzzer(int onTime, int offTime) throws PrinterException {
        //  ON time is checked.
        if (onTime < BUZZER_TIME_MIN || BUZZER_TIME_MAX < onTime) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "onTime"));
        }

        //  OFF time is checked.
        if (offTime < BUZZER_TIME_MIN || BUZZER_TIME_MAX < offTime) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "offTime"));
        }
    }

    /**
     * Sends the binary data.
     *
     * @param binary 送信データ
     * @throws PrinterException printer exception
     */
    public void sendBinary(byte[] binary) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        if (binary.length > MAX_BINARY_SIZE) {
            throw new PrinterException(-102, "Data size is over 16KB.");
        }

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_SEND_BINARY);
            sendAndReconnect(API_ID_SEND_BINARY, needReconnect, binary, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_SEND_BINARY, false);
            throw e;
        }
        postprocessor(API_ID_SEND_BINARY, true);
    }

    /**
     * Send data file.
     *
     * @param filename the filename
     * @throws PrinterException the printer exception
     */
    public void sendDataFile(String filename) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  Checks the file.
        if (!checkFile(filename)) {
            throw new PrinterException(-303, "File is invalid.");
        }

        File file = new File(filename);
        String extension = getFileExtension(file.getName());

        if (FILE_EXTENSION_BITMAP.equals(extension)
                || FILE_EXTENSION_JPEG1.equals(extension)
                || FILE_EXTENSION_JPEG2.equals(extension)
                || FILE_EXTENSION_PNG.equals(extension)) {
            sendImageFile(filename, null, Dithering.DITHERING_DISABLE);
        } else if (FILE_EXTENSION_TEXT.equals(extension)) {
            sendTextFile(file, null);
        } else if (FILE_EXTENSION_BINARY1.equals(extension)
                || FILE_EXTENSION_BINARY2.equals(extension)) {
            sendBinaryFile(file, null);

        } else if (FILE_EXTENSION_HTML1.equals(extension)
                || FILE_EXTENSION_HTML2.equals(extension)) {
            sendHtmlFile(file, null);

        } else {
            throw new PrinterException(-303, "File is invalid.");
        }
    }

    /**
     * Send data file.
     *
     * @param filename      the filename
     * @param justification the justification
     * @throws PrinterException the printer exception
     */
    public void sendDataFile(String filename, PrintAlignment justification) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  Checks the file.
        if (!checkFile(filename)) {
            throw new PrinterException(-303, "File is invalid.");
        }

        File file = new File(filename);
        String extension = getFileExtension(file.getName());

        if (FILE_EXTENSION_BITMAP.equals(extension)
                || FILE_EXTENSION_JPEG1.equals(extension)
                || FILE_EXTENSION_JPEG2.equals(extension)
                || FILE_EXTENSION_PNG.equals(extension)) {
            sendImageFile(filename, justification, Dithering.DITHERING_DISABLE);
        } else if (FILE_EXTENSION_TEXT.equals(extension)) {
            sendTextFile(file, justification);

        } else if (FILE_EXTENSION_BINARY1.equals(extension)
                || FILE_EXTENSION_BINARY2.equals(extension)) {
            sendBinaryFile(file, justification);

        } else if (FILE_EXTENSION_HTML1.equals(extension)
                || FILE_EXTENSION_HTML2.equals(extension)) {
            sendHtmlFile(file, justification);

        } else {
            throw new PrinterException(-303, "File is invalid.");
        }
    }

    /**
     * Send data file.
     *
     * @param filename  the filename
     * @param dithering the dithering
     * @throws PrinterException the printer exception
     */
    public void sendDataFile(String filename, Dithering dithering) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  Checks the file.
        if (!checkFile(filename)) {
            throw new PrinterException(-303, "File is invalid.");
        }

        File file = new File(filename);
        String extension = getFileExtension(file.getName());

        if (FILE_EXTENSION_BITMAP.equals(extension)
                || FILE_EXTENSION_JPEG1.equals(extension)
                || FILE_EXTENSION_JPEG2.equals(extension)
                || FILE_EXTENSION_PNG.equals(extension)) {
            sendImageFile(filename, null, dithering);
        } else if (FILE_EXTENSION_TEXT.equals(extension)) {
            sendTextFile(file, null);

        } else if (FILE_EXTENSION_BINARY1.equals(extension)
                || FILE_EXTENSION_BINARY2.equals(extension)) {
            sendBinaryFile(file, null);

        } else if (FILE_EXTENSION_HTML1.equals(extension)
                || FILE_EXTENSION_HTML2.equals(extension)) {
            sendHtmlFile(file, null);

        } else {
            throw new PrinterException(-303, "File is invalid.");
        }
    }

    /**
     * Send data file.
     *
     * @param filename      the filename
     * @param justification the justification
     * @param dithering     the dithering
     * @throws PrinterException the printer exception
     */
    public void sendDataFile(String filename, PrintAlignment justification, Dithering dithering) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  Checks the file.
        if (!checkFile(filename)) {
            throw new PrinterException(-303, "File is invalid.");
        }

        File file = new File(filename);
        String extension = getFileExtension(file.getName());

        if (FILE_EXTENSION_BITMAP.equals(extension)
                || FILE_EXTENSION_JPEG1.equals(extension)
                || FILE_EXTENSION_JPEG2.equals(extension)
                || FILE_EXTENSION_PNG.equals(extension)) {
            sendImageFile(filename, justification, dithering);
        } else if (FILE_EXTENSION_TEXT.equals(extension)) {
            sendTextFile(file, justification);

        } else if (FILE_EXTENSION_BINARY1.equals(extension)
                || FILE_EXTENSION_BINARY2.equals(extension)) {
            sendBinaryFile(file, justification);

        } else if (FILE_EXTENSION_HTML1.equals(extension)
                || FILE_EXTENSION_HTML2.equals(extension)) {
            sendHtmlFile(file, justification);

        } else {
            throw new PrinterException(-303, "File is invalid.");
        }
    }

    /**
     * Checks the file.
     *
     * @param filename  センドデータファイル名
     * @param htmlcheck HTMLファイルかチェックする true:チェックする false:チェックしない
     * @return true if the file is valid
     * @throws PrinterException printer exception
     */
    protected boolean checkFiles(String filename, boolean htmlcheck) throws PrinterException {

        if (null == filename || 0 == filename.length()) {
            throw new PrinterException(-9999, "Parameter is invalid.:fileName is null or 0.");
        }

        File file = new File(filename);

        try {
            if (!file.exists()) {
                //  File does not exist.
                throw new PrinterException(-301, "File does not exist.");
            }

            if (0 == file.length()) {
                throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
            }

            if (MAX_FILE_SIZE < file.length()) {
                throw new PrinterException(-102, "File size is over 1MB.");
            }

        } catch (SecurityException e) {
            throw new PrinterException(-303, "File is invalid.");
        }

        String fileName = file.getName();
        String extension = getFileExtension(fileName);

        if (FILE_EXTENSION_BITMAP.equals(extension)) {        //  Bitmap file
            return FileUtil.checkBmpFile(file);
        } else if (FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)) {

            return FileUtil.checkJpegFile(file);

        } else if (FILE_EXTENSION_PNG.equals(extension)) {    //  PNG file

            return FileUtil.checkPngFile(file);
        } else if (FILE_EXTENSION_TEXT.equals(extension)
                || FILE_EXTENSION_BINARY1.equals(extension)        //  Binary (*.BIN)
                || FILE_EXTENSION_BINARY2.equals(extension)) {

            return true;
        } else if ((FILE_EXTENSION_HTML1.equals(extension)        //  Html (*.HTML(*.HTM))
                || FILE_EXTENSION_HTML2.equals(extension)) && htmlcheck) {

            return FileUtil.checkHtmlFile(file);
        } else {

            return false;
        }
    }

    /**
     * Gets the file extension.
     *
     * @param filename ファイル名
     * @return the file extension
     */
    protected String getFileExtension(String filename) {
        //	ファイル名の拡張子を取得する
        int pos = filename.lastIndexOf(".");

        if (pos != -1) {
            filename = filename.substring(pos + 1);        //  拡張子の抽出
        }

        return filename.toLowerCase();
    }

    /**
     * Sends the image file.
     *
     * @param filename      送信データファイル名
     * @param justification Justification mode
     * @param dithering     the dithering
     * @throws PrinterException printer exception
     */
    protected void sendImageFile(String filename, PrintAlignment justification, Dithering dithering) throws PrinterException {

        Bitmap bitmap = BitmapFactory.decodeFile(filename);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] image = getRasterBitImage(dithering, bitmap, width, height);

        sendRasterBitImage(image, justification, width, height, 0);
    }

    /**
     * Gets the raster bit image.
     *
     * @param dithering the dithering
     * @param bitmap    the bitmap
     * @param width     幅
     * @param height    高さ
     * @return the raster bit image
     * @throws PrinterException PrinterException
     */
    protected byte[] getRasterBitImage(Dithering dithering, Bitmap bitmap, int width, int height) throws PrinterException {

        byte[] image = null;

        try {
            if (!checkImageFileSize(COMMAND_PRINT_RASTER_BIT_IMAGE, width, height)) {
                throw new PrinterException(-312, "Image data is over width and height.");
            }

            if (dithering == Dithering.DITHERING_ERRORDIFFUSION) {

                int[] pixels = new int[width * height];

                //  RGBAパターンのチェック
                if (bitmap.hasAlpha()) {
                    throw new PrinterException(-303, "File is invalid.");
                }

                //  1ピクセルずつ取得
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                DitheringTool tool = new DitheringTool(width, height, pixels);

                image = tool.dither();
            } else {
                //  カラーデータからモノクロデータに変換
                bitmap = FileUtil.getMonoChromeImage(bitmap);

                //  イメージデータリテラルの作成
                image = FileUtil.getRasterBitImage(bitmap);
            }
        } catch (OutOfMemoryError e) {
            throw new PrinterException(-311, "Out of Memory.");
        } catch (RuntimeException e) {
            throw new PrinterException(-303, "File is invalid.");
        }

        return image;
    }

    /**
     * Send raster bit image.
     *
     * @param data          the data
     * @param justification the justification
     * @param width         幅
     * @param height        高さ
     * @param print_mode    プリントモード
     * @throws PrinterException printer exception
     */
    protected void sendRasterBitImage(byte[] data, PrintAlignment justification, int width, int height, int print_mode) throws PrinterException {
        boolean needReconnect = false;
        try {
            try {
                needReconnect = preprocessor(API_ID_SEND_DATA_FILE);

                int length = 0;

                byte[] command = null;

                //  Black-and-white image command
                length = data.length;
                mLastImageSize = length;
                mSendImageSize = 0;

                if (justification != null) {
                    command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, justification.getValue()));
                }

                if (mChangeSelectImageLsbMsb) {
                    command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_IMAGE_MSB));
                    mChangeSelectImageLsbMsb = false;
                }

                command = joinByteArrays(command, getPrinterCommand(COMMAND_PRINT_RASTER_BIT_IMAGE, width, height, print_mode));

                try {
                    command = joinByteArrays(command, data);
                } catch (PrinterException e) {
                    mSendImageSize = mPortManager.getLastSendSize();
                    throw e;
                }
                mLastImageSize = 0;
                mSendImageSize = 0;

                if (justification != null) {
                    command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue()));        //  Justification mode
                }

                sendAndReconnect(API_ID_SEND_DATA_FILE, needReconnect, command, mSendTimeout);
            } catch (OutOfMemoryError e) {
                throw new PrinterException(-311, "Out of Memory.");
            }
        } catch (Throwable e) {
            postprocessor(API_ID_SEND_DATA_FILE, false);
            throw e;
        }
        postprocessor(API_ID_SEND_DATA_FILE, true);
    }

    /**
     * Method used in the machine model layer to recognize the character set strings.
     *
     * @param codePage machine model CP
     * @return the charset name, or an empty string for an unknown code page
     */
    private String convertCharsetName(int codePage) {

        String charsetName;

        switch (codePage) {
            case 0x00:
                charsetName = CHARSET_CODE_PAGE_437;
                break;

            case 0x01:
                charsetName = CHARSET_SHIFT_JIS;
                break;

            case 0x02:
                charsetName = CHARSET_CODE_PAGE_850;
                break;

            case 0x03:
                charsetName = CHARSET_CODE_PAGE_860;
                break;

            case 0x04:
                charsetName = CHARSET_CODE_PAGE_863;
                break;

            case 0x05:
                charsetName = CHARSET_CODE_PAGE_865;
                break;

            case 0x0d:
                charsetName = CHARSET_CODE_PAGE_857;
                break;

            case 0x0e:
                charsetName = CHARSET_CODE_PAGE_737;
                break;

            case 0x10:
                charsetName = CHARSET_CODE_PAGE_1252;
                break;

            case 0x11:
                charsetName = CHARSET_CODE_PAGE_866;
                break;

            case 0x12:
                charsetName = CHARSET_CODE_PAGE_852;
                break;

            case 0x13:
                charsetName = CHARSET_CODE_PAGE_858;
                break;

            case 0x22:
                charsetName = CHARSET_CODE_PAGE_855;
                break;

            case 0x25:
                charsetName = CHARSET_CODE_PAGE_864;
                break;

            case 0x2D:
                charsetName = CHARSET_CODE_PAGE_1250;
                break;
            case 0x2E:
                charsetName = CHARSET_CODE_PAGE_1251;
                break;
            case 0x2F:
                charsetName = CHARSET_CODE_PAGE_1253;
                break;
            case 0x30:
                charsetName = CHARSET_CODE_PAGE_1254;
                break;

            default:
                charsetName = "";
                break;
        }

        return charsetName;
    }

    /**
     * Method used in the machine model layer to output a text file (UTF-8).
     *
     * @param file          ファイル情報
     * @param justification ジャスティフィケーション
     * @throws PrinterException printer exception
     */
    private void sendTextFile(File file, PrintAlignment justification) throws PrinterException {
        InputStreamReader isr = null;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        boolean needReconnect = false;
        try {
            try {
                needReconnect = preprocessor(API_ID_SEND_DATA_FILE);
                fis = new FileInputStream(file);

                isr = new InputStreamReader(fis, "UTF8");
                int c;
                int i = 0;
                baos = new ByteArrayOutputStream();
                StringBuffer line = new StringBuffer();

                boolean endOfLine = true;
                while ((c = isr.read()) != -1) {
                    //  Skip a leading byte order mark
                    if ((i == 0) && (c == 65279)) {
                        i++;
                        continue;
                    }

                    line.append((char) c);
                    if ((c != '\r') && (c != '\n')) {
                        endOfLine = false;
                    } else {        //  Line end: the line is converted together with its line break
                        endOfLine = true;
                        baos.write(getTextBinaryData(line.toString()));
                        line = new StringBuffer();
                    }
                    i++;
                }
                if (!endOfLine) {
                    baos.write(getTextBinaryData(line.toString()));
                }

                byte[] command = null;

                if (justification != null) {
                    command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, justification.getValue()));
                }

                if (mChangeInternationalCharacter) {
                    command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_INTERNATIONAL_CHARACTER));
                    mChangeInternationalCharacter = false;
                }

                if (mChangeCodePage) {
                    command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_CHARACTER_CODE_TABLE));
                    mChangeCodePage = false;
                }

                command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM));
                byte[] binaryFile = baos.toByteArray();
                command = joinByteArrays(command, binaryFile);

                if (justification != null) {
                    command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue()));
                }

                sendAndReconnect(API_ID_SEND_DATA_FILE, needReconnect, command, mSendTimeout);
            } catch (IOException e) {
                throw new PrinterException(-302, "The specified file is being used by another process.");
            }
        } catch (Throwable e) {
            FileUtil.closeReader(isr);
            FileUtil.closeStream(fis);
            FileUtil.closeStream(baos);

            postprocessor(API_ID_SEND_DATA_FILE, false);
            throw e;
        }

        FileUtil.closeReader(isr);
        FileUtil.closeStream(fis);
        FileUtil.closeStream(baos);

        postprocessor(API_ID_SEND_DATA_FILE, true);
    }

    /**
     * Method used in the machine model layer to output a binary file.
     *
     * @param file          ファイル情報
     * @param justification ジャスティフィケーション
     * @throws PrinterException printer exception
     */
    private void sendBinaryFile(File file, PrintAlignment justification) throws PrinterException {
        FileInputStream fis = null;

        boolean needReconnect = false;

        try {
            try {
                needReconnect = preprocessor(API_ID_SEND_DATA_FILE);

                if (justification != null) {
                    sendAndReconnect(API_ID_SEND_DATA_FILE, needReconnect, getPrinterCommand(COMMAND_BARCODE_POSITION, justification.getValue()), mSendTimeout);
                }

                fis = new FileInputStream(file);
                byte[] buffer = new byte[MAX_SEND_BUFFER_SIZE];
                int length = 0;

                long sendTime = new Date().getTime();

                while ((length = fis.read(buffer)) != -1) {
                    //  The remaining timeout shrinks with the elapsed time
                    int stime = (int) ((new Date().getTime()) - sendTime);

                    sendAndReconnect(API_ID_SEND_DATA_FILE, needReconnect, buffer, 0, length, mSendTimeout - stime);
                }

                if (justification != null) {
                    mPortManager.send(API_ID_SEND_DATA_FILE, getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue()), mSendTimeout);
                }

            } catch (IOException e) {            //  The file in question is used by another process.
                throw new PrinterException(-302, "The specified file is being used by another process.");
            }
        } catch (Throwable e) {
            FileUtil.closeStream(fis);
            postprocessor(API_ID_SEND_DATA_FILE, false);
            throw e;
        }

        FileUtil.closeStream(fis);
        postprocessor(API_ID_SEND_DATA_FILE, true);
    }

    /**
     * Method used in the machine model layer to output an HTML file.
     *
     * @param file          ファイル情報
     * @param justification ジャスティフィケーション
     * @throws PrinterException printer exception
     */
    private void sendHtmlFile(File file, PrintAlignment justification) throws PrinterException {
        FileInputStream fis = null;

        boolean needReconnect = false;

        try {
            try {
                needReconnect = preprocessor(API_ID_SEND_DATA_FILE);
                fis = new FileInputStream(file);

                byte[] command = null;

                if (justification != null) {
                    command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, justification.getValue()));
                }

                command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM, 1));
                command = joinByteArrays(command, getPrinterCommand(COMMAND_START_TAG_PROCESSING));

                sendAndReconnect(API_ID_SEND_DATA_FILE, needReconnect, command, mSendTimeout);

                byte[] buffer = new byte[MAX_SEND_BUFFER_SIZE];
                int length = 0;
                long sendTime = new Date().getTime();
                while ((length = fis.read(buffer)) != -1) {
                    //  The remaining timeout shrinks with the elapsed time
                    int stime = (int) ((new Date().getTime()) - sendTime);

                    mPortManager.send(API_ID_SEND_DATA_FILE, buffer, 0, length, mSendTimeout - stime);
                }

                if (justification != null) {
                    mPortManager.send(API_ID_SEND_DATA_FILE, getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue()), mSendTimeout);
                }

            } catch (IOException e) {            //  The file in question is used by another process.
                throw new PrinterException(-302, "The specified file is being used by another process.");
            }
        } catch (Throwable e) {
            FileUtil.closeStream(fis);

            postprocessor(API_ID_SEND_DATA_FILE, false);
            throw e;
        }

        FileUtil.closeStream(fis);

        postprocessor(API_ID_SEND_DATA_FILE, true);
    }

    /**
     * Gets the status of the printer.
     *
     * @param buffer ステータス
     * @throws PrinterException printer exception
     */
    public void getStatus(int[] buffer) throws PrinterException {

        if (buffer == null || buffer.length == 0) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
        }
        if (!isConnect()) {
            buffer[0] = 0;
            throw new PrinterException(-12, "Port closed.");
        }

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_GET_STATUS);

            byte[] command = getPrinterCommand(COMMAND_PRINTER_STATUS);
            deleteReceiveData(API_ID_GET_STATUS);            //  ClearReceiveBuffer

            sendAndReconnect(API_ID_GET_STATUS, needReconnect, command, mSendTimeout);

            analyzeReceiveData(buffer, COMMAND_PRINTER_STATUS);
        } finally {
            postprocessor(API_ID_GET_STATUS, false);
        }
    }

    /**
     * Gets the printer command.
     *
     * @param id ID
     * @return the printer command
     */
// -----------------------------------------
//  Conversion method of the command data used in the machine model layer
//	※Acquires the definition value of the specified command ID.
// -----------------------------------------
    protected byte[] getPrinterCommand(int id) {

        return getPrinterCommand(id, 0x00);
    }

    /**
     * Gets the printer command.
     *
     * @param id ID
     * @param p1 パラメータ1
     * @return the printer command
     */
    protected byte[] getPrinterCommand(int id, int p1) {

        return getPrinterCommand(id, p1, 0x00);
    }

    /**
     * Gets the printer command.
     *
     * @param id 送信コマンド id
     * @param p1 パラメータ1
     * @param p2 パラメータ2
     * @return the printer command
     */
    protected byte[] getPrinterCommand(int id, int p1, int p2) {

        return getPrinterCommand(id, p1, p2, 0x00);
    }

    /**
     * Gets the printer command.
     *
     * @param id 送信コマンド id
     * @param p1 パラメータ1
     * @param p2 パラメータ2
     * @param p3 パラメータ3
     * @return the printer command
     */
    protected byte[] getPrinterCommand(int id, int p1, int p2, int p3) {

        return getPrinterCommand(id, p1, p2, p3, 0x00);
    }

    /**
     * Gets the printer command.
     *
     * @param id 送信コマンド id
     * @param p1 パラメータ1
     * @param p2 パラメータ2
     * @param p3 パラメータ3
     * @param p4 パラメータ4
     * @return the printer command
     */
    protected byte[] getPrinterCommand(int id, int p1, int p2, int p3, int p4) {

        byte[] result = new byte[0];

        return result;
    }

    /**
     * Acquires the character decoration command of the printer.
     *
     * @param bold      Increased thickness of strokes
     * @param underline Underline mode
     * @param reverse   Invert mode
     * @param font      Collection of characters
     * @param scale     Scaling factor
     * @param justifi   Justification mode
     * @return the printer command text decoration
     * @throws PrinterException printer exception
     */
    protected byte[] getPrinterCommandTextDecoration(CharacterBold bold, CharacterUnderline underline, CharacterReverse reverse, CharacterFont font, CharacterScale scale, PrintAlignment justifi) throws PrinterException {

        byte[] result = new byte[0];

        return result;
    }

    /**
     * Gets the printer command barcode module size.
     *
     * @param width バーコード幅
     * @return the printer command barcode module size
     * @throws PrinterException printer exception
     */
    protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize width) throws PrinterException {

        byte[] result = new byte[0];

        return result;
    }

    /**
     * Gets the printer command barcode module size.
     *
     * @param width バーコード幅
     * @param ratio n/w比率
     * @return the printer command barcode module size
     * @throws PrinterException printer exception
     */
    protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize width, NwRatio ratio) throws PrinterException {

        byte[] result = new byte[0];

        return result;
    }

    /**
     * Method used in the machine model layer to analyze the receiving data.
     *
     * @param buffer  受信データ
     * @param command 送信コマンド
     * @throws PrinterException printer exception
     */
    protected void analyzeReceiveData(int[] buffer, int command) throws PrinterException {
        buffer[0] = 0;
    }

    /**
     * Method used in the machine model layer to analyze the receiving data.
     *
     * @param value   バッファ
     * @param command 送信コマンド
     * @param api_id  API id
     * @throws PrinterException printer exception
     */
    protected void analyzeReceiveData(int value[], int command, int api_id) throws PrinterException {
        value[0] = 0;
    }

    /**
     * Method used in the machine model layer to analyze the receiving data into a list.
     *
     * @param list    パラメータ
     * @param command コマンド
     * @throws PrinterException printer exception
     */
    protected void analyzeReceiveData(ArrayList<String> list, int command) throws PrinterException {
        list.clear();
    }

    /**
     * Method used in the machine model layer to analyze the receiving data.
     *
     * @param buffer  受信データ
     * @param command 送信コマンド
     * @throws PrinterException printer exception
     */
    protected void analyzeReceiveData(char[] buffer, int command) throws PrinterException {
        buffer[0] = '\0';
    }

    /**
     * 受信データ情報を削除する
     *
     * @param commandId コマンドID
     * @throws PrinterException PrinterException
     */
    protected void deleteReceiveData(int commandId) throws PrinterException {

        if (mPortManager != null) {
            try {
                mPortManager.deleteReceiveData(commandId);
            } catch (PrinterException e) {
                //  Failures to clear the receive buffer are ignored
            }
        }
    }

    /**
     * Abort.
     *
     * @throws PrinterException printer exception
     */
    public void abort() throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        boolean needReconnect = false;

        int size = mLastImageSize - mSendImageSize;

        //  The length of the remaining data is unknown
        if (size <= 0) {
            size = MAX_ABORT_SIZE;
        }

        int length = 0;
        if (size > MAX_SEND_BUFFER_SIZE) {
            length = MAX_SEND_BUFFER_SIZE;
        } else {
            length = size;
        }

        byte[] data = new byte[length];

        for (int i = 0; i < length; ++i) {
            data[i] = 0x00;
        }

        try {
            needReconnect = preprocessor(API_ID_ABORT);

            long sendTime = new Date().getTime();

            int dataCount = size / MAX_SEND_BUFFER_SIZE;        //  送信データ回数

            for (int i = 0; i < dataCount; ++i) {
                sendAndReconnect(API_ID_ABORT, needReconnect, data, mSendTimeout);
            }

            //  Sending of the remaining data
            if ((size % MAX_SEND_BUFFER_SIZE) > 0) {
                int stime = (int) ((new Date().getTime()) - sendTime);
                mPortManager.send(API_ID_ABORT, data, 0, size % MAX_SEND_BUFFER_SIZE, mSendTimeout - stime);
            }
        } catch (Throwable e) {
            postprocessor(API_ID_ABORT, false);
            throw e;
        }
        postprocessor(API_ID_ABORT, true);
    }

    /**
     * Registers the logo.
     *
     * @param fileName  送信データファイル名
     * @param keyCode   Key code
     * @param dithering the dithering
     * @throws PrinterException printer exception
     */
    public void registerLogo(String fileName, int keyCode, Dithering dithering) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        if (!checkLogoId(keyCode)) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + keyCode);
        }

        //  Checks the file.
        if (!checkLogoFile(fileName)) {
            throw new PrinterException(-303, "File is invalid.");
        }

        File file = new File(fileName);
        String extension = getFileExtension(file.getName());

        if (FILE_EXTENSION_BITMAP.equals(extension)) {
            sendLogoFile(fileName, keyCode, dithering);
        } else if (FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)) {
            sendLogoFile(fileName, keyCode, dithering);

        } else if (FILE_EXTENSION_PNG.equals(extension)) {

            sendLogoFile(fileName, keyCode, dithering);

        } else {
            throw new PrinterException(-303, "File is invalid.");
        }
    }

    /**
     * Registers the logo.
     *
     * @param fileName  送信データファイル名
     * @param id1       Key code (the upper byte)
     * @param id2       Key code (the lower byte)
     * @param dithering the dithering
     * @throws PrinterException printer exception
     */
    public void registerLogo(String fileName, int id1, int id2, Dithering dithering) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        if (!checkLogoId(id1, id2)) {
            throw new PrinterException(-9999,
                    String.format("Parameter is invalid.id1 = %d, id2 = %d", id1, id2));
        }

        //  Checks the file.
        if (!checkLogoFile(fileName)) {
            throw new PrinterException(-303, "File is invalid.");
        }

        File file = new File(fileName);
        String extension = getFileExtension(file.getName());

        if (FILE_EXTENSION_BITMAP.equals(extension)) {
            sendLogoFile(fileName, id1, id2, dithering);
        } else if (FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)) {

            sendLogoFile(fileName, id1, id2, dithering);

        } else if (FILE_EXTENSION_PNG.equals(extension)) {

            sendLogoFile(fileName, id1, id2, dithering);

        } else {
            throw new PrinterException(-303, "File is invalid.");
        }
    }

    /**
     * Checks the logo file.
     *
     * @param fileName file name
     * @return true if the logo file is valid
     * @throws PrinterException printer exception
     */
    private boolean checkLogoFile(String fileName) throws PrinterException {
        if (fileName == null || fileName.length() == 0) {
            throw new PrinterException(-9999,
                    String.format("Parameter is invalid.:%s is null or 0.", "fileName"));
        }

        File file = new File(fileName);
        if (!file.exists()) {
            throw new PrinterException(-301, "File does not exist.");
        }

        if (file.length() == 0) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (file.length() > MAX_FILE_SIZE) {
            throw new PrinterException(-102, "File size is over 1MB.");
        }

        boolean result = false;

        String extension = getFileExtension(file.getName());
        if (FILE_EXTENSION_BITMAP.equals(extension)) {
            result = FileUtil.checkBmpFile(file);
        } else if (FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)) {
            result = FileUtil.checkJpegFile(file);
        } else if (FILE_EXTENSION_PNG.equals(extension)) {

            result = FileUtil.checkPngFile(file);
        }

        return result;
    }

    /**
     * Sends the logo file.
     *
     * @param filename   送信データファイル名
     * @param keyCode    Key code
     * @param dithering  the dithering
     * @throws PrinterException printer exception
     */
    protected void sendLogoFile(String filename, int keyCode, Dithering dithering) throws PrinterException {
        Bitmap bitmap = null;
        byte[] image = null;
        int width = 0;
        int height = 0;

        try {
            bitmap = BitmapFactory.decodeFile(filename);
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            if (!checkImageFileSize(COMMAND_REGISTER_LOGO, width, height)) {
                throw new PrinterException(-312, "Image data is over width and height.");
            }

            //	RGBAパターンのチェック
            if (bitmap.hasAlpha()) {
                throw new PrinterException(-303, "File is invalid.");
            }

            if (dithering == Dithering.DITHERING_ERRORDIFFUSION) {

                int[] pixels = new int[width * height];

                //	1ピクセルずつ取得
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                DitheringTool tool = new DitheringTool(width, height, pixels);

                image = tool.dither();
            } else {
                //	カラーデータからモノクロデータに変換
                bitmap = FileUtil.getMonoChromeImage(bitmap);

                //	イメージデータリテラルの作成
                image = FileUtil.getRasterBitImage(bitmap);
            }

            int[] value = new int[1];

            //	外部RAM空容量
            getExternalRamRemainingCapacityResponse(value);
            int tmp = value[0];
            if ((image.length & 0xffffffffl) > (tmp & 0xffffffffl)) {
                throw new PrinterException(-402, "The remaining capacity of a external RAM is insufficient.");
            }

            //	ユーザー領域空容量
            getUserAreaRemainingCapacityResponse(value);
            tmp = value[0];
            if ((image.length & 0xffffffffl) > (tmp & 0xffffffffl)) {
                throw new PrinterException(-401, "The remaining capacity of a user area is insufficient.");
            }
        } catch (OutOfMemoryError e) {
            throw new PrinterException(-311, "Out of Memory.");
        } catch (RuntimeException e) {
            throw new PrinterException(-303, "File is invalid.");
        }

        boolean needReconnect = false;
        try {
            try {
                needReconnect = preprocessor(API_ID_REGISTER_LOGO);

                mLastImageSize = image.length;
                mSendImageSize = 0;

                byte[] command = null;

                if (mChangeSelectImageLsbMsb) {
                    command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_IMAGE_MSB));
                    mChangeSelectImageLsbMsb = false;
                }

                command = joinByteArrays(command, getPrinterCommand(COMMAND_REGISTER_LOGO, keyCode, width, height));

                sendAndReconnect(API_ID_REGISTER_LOGO, needReconnect, command, mSendTimeout);

                try {
                    mPortManager.send(API_ID_REGISTER_LOGO, image, mSendTimeout);
                } catch (PrinterException e) {
                    mSendImageSize = mPortManager.getLastSendSize();
                    throw e;
                }
                command = getPrinterCommand(COMMAND_USER_AREA_DATA_RESISTRATION_CLEARS, 3, keyCode, 1);

                try {
                    mPortManager.send(API_ID_REGISTER_LOGO, command, mSendTimeout);
                } catch (PrinterException e) {
                    mSendImageSize = mPortManager.getLastSendSize();
                    throw e;
                }

                command = getPrinterCommand(COMMAND_UNREGISTER_LOGO, keyCode);
                mPortManager.send(API_ID_REGISTER_LOGO, command, mSendTimeout);

                mLastImageSize = 0;
                mSendImageSize = 0;

            } catch (OutOfMemoryError e) {
                throw new PrinterException(-311, "Out of Memory.");
            }
        } catch (Throwable e) {
            postprocessor(API_ID_REGISTER_LOGO, false);
            throw e;
        }
        postprocessor(API_ID_REGISTER_LOGO, true);
    }

    /**
     * Sends the logo file.
     *
     * @param filename   送信データファイル名
     * @param id1        Key code (the upper byte)
     * @param id2        Key code (the lower byte)
     * @param dithering  the dithering
     * @throws PrinterException printer exception
     */
    protected void sendLogoFile(String filename, int id1, int id2, Dithering dithering) throws PrinterException {
        Bitmap bitmap = null;
        byte[] image = null;
        int width = 0;
        int height = 0;

        try {
            bitmap = BitmapFactory.decodeFile(filename);
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            if (!checkImageFileSize(COMMAND_REGISTER_LOGO, width, height)) {
                throw new PrinterException(-312, "Image data is over width and height.");
            }

            //	RGBAパターンのチェック
            if (bitmap.hasAlpha()) {
                throw new PrinterException(-303, "File is invalid.");
            }

            if (dithering == Dithering.DITHERING_ERRORDIFFUSION) {

                int[] pixels = new int[width * height];

                //	1ピクセルずつ取得
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                DitheringTool tool = new DitheringTool(width, height, pixels);

                image = tool.dither();
            } else {
                //	カラーデータからモノクロデータに変換
                bitmap = FileUtil.getMonoChromeImage(bitmap);

                //	イメージデータリテラルの作成
                image = FileUtil.getRasterBitImage(bitmap);
            }

            int[] value = new int[1];
            //	ユーザー領域空容量
            getUserAreaRemainingCapacityResponse(value);
            int tmp = value[0];
            if ((image.length & 0xffffffffl) > (tmp & 0xffffffffl)) {
                throw new PrinterException(-401, "The remaining capacity of a user area is insufficient.");
            }
        } catch (OutOfMemoryError e) {
            throw new PrinterException(-311, "Out of Memory.");
        } catch (RuntimeException e) {
            throw new PrinterException(-303, "File is invalid.");
        }

        boolean needReconnect = false;
        try {
            try {
                needReconnect = preprocessor(API_ID_REGISTER_LOGO);

                mLastImageSize = image.length;
                mSendImageSize = 0;

                byte[] command = null;

                if (mChangeSelectImageLsbMsb) {
                    command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_IMAGE_MSB));
                    mChangeSelectImageLsbMsb = false;
                }

                command = joinByteArrays(command, getPrinterCommand(COMMAND_REGISTER_LOGO, id1, id2, width, height));

                sendAndReconnect(API_ID_REGISTER_LOGO, needReconnect, command, mSendTimeout);

                try {
                    mPortManager.send(API_ID_REGISTER_LOGO, image, mSendTimeout);
                } catch (PrinterException e) {
                    mSendImageSize = mPortManager.getLastSendSize();
                    throw e;
                }
                mLastImageSize = 0;
                mSendImageSize = 0;
            } catch (OutOfMemoryError e) {
                throw new PrinterException(-311, "Out of Memory.");
            }
        } catch (Throwable e) {
            postprocessor(API_ID_REGISTER_LOGO, false);
            throw e;
        }
        postprocessor(API_ID_REGISTER_LOGO, true);
    }

    /**
     * Method to print the logo.
     *
     * @param keyCode Key code
     * @throws PrinterException printer exception
     */
    public void printLogo(int keyCode) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  キーコードの範囲チェック
        if (!checkLogoId(keyCode)) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + keyCode);
        }

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_PRINT_LOGO);

            sendAndReconnect(API_ID_PRINT_LOGO, needReconnect, getPrinterCommand(COMMAND_PRINT_LOGO, keyCode), mSendTimeout);

        } catch (Throwable e) {
            postprocessor(API_ID_PRINT_LOGO, false);
            throw e;
        }
        postprocessor(API_ID_PRINT_LOGO, true);
    }

    /**
     * Method to print the logo.
     *
     * @param keyCode       Key code
     * @param justification Justification mode
     * @throws PrinterException printer exception
     */
    public void printLogo(String keyCode, PrintAlignment justification) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        byte[] bytes = null;
        int upper = 0;
        int lower = 0;

        try {
            bytes = keyCode.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + keyCode);
        }

        upper = bytes[0];
        lower = bytes[1];

        if (!checkLogoId(upper, lower)) {
            throw new PrinterException(-9999,
                    String.format("Parameter is invalid.:%s = ", "id") + keyCode);
        }

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_PRINT_LOGO);

            ArrayList<String> keyCodeList = new ArrayList<String>();
            byte[] command = getPrinterCommand(COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);
            deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);
            mPortManager.send(API_ID_GET_PRINTER_RESPONSE, command, mSendTimeout);

            analyzeReceiveData(keyCodeList, COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);

            if (!keyCodeList.contains(keyCode)) {
                //  The print logo data of the specified key code is not registered.
                throw new PrinterException(-313, "Image of the key code specified is not registered.");
            }

            command = null;

            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, justification.getValue()));
            command = joinByteArrays(command, getPrinterCommand(COMMAND_PRINT_LOGO, upper, lower));
            command = joinByteArrays(command, getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue()));

            sendAndReconnect(API_ID_PRINT_LOGO, needReconnect, command, mSendTimeout);

        } catch (Throwable e) {
            postprocessor(API_ID_PRINT_LOGO, false);
            throw e;
        }
        postprocessor(API_ID_PRINT_LOGO, true);
    }

    /**
     * Method to delete the logo registered in the printer.
     *
     * @param keyCode Key code
     * @throws PrinterException printer exception
     */
    public void unregisterLogo(int keyCode) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        if (!checkLogoId(keyCode)) {

            throw new PrinterException(-9999,
                    String.format("Parameter is invalid.:%s = ", "id") + keyCode);
        }

        boolean needReconnect = false;

        try {
            needReconnect = preprocessor(API_ID_UNREGISTER_LOGO);

            byte[] command = null;

            command = joinByteArrays(command, getPrinterCommand(COMMAND_USER_AREA_DATA_RESISTRATION_CLEARS, 3, keyCode, 0x00));
            sendAndReconnect(API_ID_UNREGISTER_LOGO, needReconnect, command, mSendTimeout);
        } catch (Throwable e) {
            postprocessor(API_ID_UNREGISTER_LOGO, false);
            throw e;
        }
        postprocessor(API_ID_UNREGISTER_LOGO, true);
    }

    /**
     * Method to delete the logo registered in the printer.
     *
     * @param keyCode Key code
     * @throws PrinterException printer exception
     */
    public void unregisterLogo(String keyCode) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        int upper = 0;
        int lower = 0;
        byte[] bytes = null;

        try {
            bytes = keyCode.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new PrinterException(-9999,
                    String.format("Parameter is invalid.id1 = %d, id2 = %d", 0x00, 0x00));
        }

        upper = bytes[0];
        lower = bytes[1];

        if (!checkLogoId(upper, lower)) {
            throw new PrinterException(-9999,
                    String.format("Parameter is invalid.id1 = %d, id2 = %d", upper, lower));
        }

        boolean needReconnect = false;

        try {
            needReconnect = preprocessor(API_ID_UNREGISTER_LOGO);

            ArrayList<String> keyCodeList = new ArrayList<String>();
            byte[] command = getPrinterCommand(COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);
            deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);
            sendAndReconnect(API_ID_GET_PRINTER_RESPONSE, needReconnect, command, mSendTimeout);

            analyzeReceiveData(keyCodeList, COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);

            if (!keyCodeList.contains(keyCode)) {
                //  The print logo data of the specified key code is not registered.
                throw new PrinterException(-313, "Image of the key code specified is not registered.");
            }

            command = getPrinterCommand(COMMAND_UNREGISTER_LOGO, upper, lower);
            mPortManager.send(API_ID_UNREGISTER_LOGO, command, mSendTimeout);

        } catch (Throwable e) {
            postprocessor(API_ID_UNREGISTER_LOGO, false);
            throw e;
        }
        postprocessor(API_ID_UNREGISTER_LOGO, true);
    }

    /**
     * Method for registration of style sheets.
     *
     * @param fileName 送信データファイル名
     * @param num      スタイルシートNo.
     * @throws PrinterException printer exception
     */
    public void registerStyleSheet(String fileName, int num) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  スタイルシート番号の範囲チェック
        if (!checkStyleSheetNum(num)) {
            throw new PrinterException(-501, "Style sheet number is invalid.");
        }

        //  ファイルのチェック
        if (!checkStyleSheetFile(fileName)) {
            throw new PrinterException(-303, "File is invalid.");
        }

        File file = new File(fileName);
        int length = countStyleNum(file);

        //  CSSが0の場合はファイルが壊れたとみなす
        if (length == 0) {
            throw new PrinterException(-303, "File is invalid.");
        }

        //  設定ファイルの送信
        sendCssFile(file, num, length);
    }

    /**
     * Checks the style sheet file.
     *
     * @param fileName file name
     * @return true if the file is a css file
     * @throws PrinterException printer exception
     */
    private boolean checkStyleSheetFile(String fileName) throws PrinterException {
        if (fileName == null || fileName.length() == 0) {
            throw new PrinterException(-9999,
                    String.format("Parameter is invalid.:%s is null or 0.", "fileName"));
        }

        File file = new File(fileName);
        if (!file.exists()) {
            throw new PrinterException(-301, "File does not exist.");
        }

        if (file.length() == 0) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (file.length() > MAX_FILE_SIZE) {
            throw new PrinterException(-102, "File size is over 1MB.");
        }

        boolean result = false;
        String extension = getFileExtension(file.getName());
        if (FILE_EXTENSION_CSS.equals(extension)) {
            result = true;
        }

        return result;
    }

    /**
     * Sends the css file.
     *
     * @param file        ファイル情報
     * @param sheetNumber スタイルシートNo.
     * @param cssNumber   Number of CSS on the style sheet
     * @throws PrinterException printer exception
     */
    private void sendCssFile(File file, int sheetNumber, int cssNumber) throws PrinterException {
        FileInputStream fis = null;
        boolean needReconnect = false;

        try {
            try {
                needReconnect = preprocessor(API_ID_REGISTER_STYLE_SHEET);
                fis = new FileInputStream(file);

                byte[] command = null;

                command = joinByteArrays(command, getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM, 1));
                command = joinByteArrays(command, getPrinterCommand(COMMAND_REGISTER_STYLE_SHEET, sheetNumber, cssNumber));

                sendAndReconnect(API_ID_REGISTER_STYLE_SHEET, needReconnect, command, mSendTimeout);

                byte[] buffer = new byte[MAX_SEND_BUFFER_SIZE];
                int length = 0;
                long sendTime = new Date().getTime();
                while ((length = fis.read(buffer)) != -1) {
                    //  The remaining timeout shrinks with the elapsed time
                    int stime = (int) ((new Date().getTime()) - sendTime);

                    mPortManager.send(API_ID_REGISTER_STYLE_SHEET, buffer, 0, length, mSendTimeout - stime);
                }

                byte[] eof = new byte[]{0x00};
                mPortManager.send(API_ID_REGISTER_STYLE_SHEET, eof, mSendTimeout);
            } catch (IOException e) {            //  The file in question is used by another process.
                throw new PrinterException(-302, "The specified file is being used by another process.");
            }
        } catch (Throwable e) {
            FileUtil.closeStream(fis);
            postprocessor(API_ID_REGISTER_STYLE_SHEET, false);
            throw e;
        }
        FileUtil.closeStream(fis);
        postprocessor(API_ID_REGISTER_STYLE_SHEET, true);
    }

    /**
     * Method for releasing style sheets.
     *
     * @param num スタイルシートNo.
     * @throws PrinterException printer exception
     */
    public void unregisterStyleSheet(int num) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        //  スタイルシート番号の範囲チェック
        if (!checkStyleSheetNum(num)) {
            throw new PrinterException(-501, "Style sheet number is invalid.");
        }

        boolean needReconnect = false;

        try {
            needReconnect = preprocessor(API_ID_UNREGISTER_STYLE_SHEET);

            sendAndReconnect(API_ID_UNREGISTER_STYLE_SHEET, needReconnect, getPrinterCommand(COMMAND_UNREGISTER_STYLE_SHEET, num), mSendTimeout);

        } catch (Throwable e) {
            postprocessor(API_ID_UNREGISTER_STYLE_SHEET, false);
            throw e;
        }
        postprocessor(API_ID_UNREGISTER_STYLE_SHEET, true);
    }

    /**
     * Method for resetting the printer function.
     *
     * @throws PrinterException printer exception
     */
    public void resetPrinter() throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        try {
            preprocessor(API_ID_RESET_PRINTER);

            mPortManager.reset(mSendTimeout);

            //  The printer settings must be sent again
            mChangeCodePage = true;
            mChangeInternationalCharacter = true;
            mChangeSelectImageLsbMsb = true;

        } catch (Throwable e) {
            postprocessor(API_ID_RESET_PRINTER, false);
            throw e;
        }
        postprocessor(API_ID_RESET_PRINTER, true);
    }

    /**
     * Method to acquire a printer response.
     *
     * @param mode ファンクションモード
     * @param buff Buffer receiving the response
     * @throws PrinterException printer exception
     */
    public void getPrinterResponse(int mode, Object buff) throws PrinterException {

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        boolean isSupport = (this instanceof EscPosPrinter) ? true : false;
        boolean isMP = (this instanceof MP_B20) ? true : false;

        switch (mode) {
            case 0:    //  Execution response
                if (!(buff instanceof int[])) {
                    throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                }
                getExecutionResponseRequest((int[]) buff, 0);
                break;

            case 1:    //  User area remaining capacity
                if (!(buff instanceof int[])) {
                    throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                }
                getUserAreaRemainingCapacityResponse((int[]) buff);
                break;

            case 2:    //  Arrange user area remaining capacity
                if (!isSupport) {
                    throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + mode);
                }
                if (!(buff instanceof int[])) {
                    throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                }
                getArrangeUserAreaRemainingCapacityResponse((int[]) buff);
                break;

            case 3:    //  NV graphics memory remaining capacity
                if (!isSupport) {
                    throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + mode);
                }
                if (!(buff instanceof int[])) {
                    throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                }
                getNvGraphicsMemoryRemainingCapacity((int[]) buff);
                break;

            case 4:    //  NV graphics memory key codes
                if (!isSupport) {
                    throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + mode);
                }
                if (!(buff instanceof ArrayList)) {
                    throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                }
                getNvGraphicsMemoryKeyCode((ArrayList<String>) buff);
                break;

            case 5:    //  Battery status
                if (isSupport && !isMP) {
                    throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + mode);
                }
                if (!(buff instanceof int[])) {
                    throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                }
                getBatteryStatus((int[]) buff);
                break;

            case 6:    //  External RAM remaining capacity
                if (isSupport) {
                    throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + mode);
                }
                if (!(buff instanceof int[])) {
                    throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                }
                getExternalRamRemainingCapacityResponse((int[]) buff);
                break;

            case 256:    //  Bluetooth device name
                if (!isSupport || !(mPortManager instanceof BluetoothManager)) {
                    throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + mode);
                }
                if (buff instanceof char[]) {
                    getBluetoothDeviceName((char[]) buff);
                }
                break;

            case 257:    //  Printer model id
                if (!isSupport) {
                    throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + mode);
                }
                if (buff instanceof int[]) {
                    getPrinterModelId((int[]) buff);
                }
                break;

            default:
                //  Invalid parameter
                throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "id") + mode);
        }
    }

    /**
     * Method to acquire the execution response of the printer.
     *
     * @param rValue  ステータス
     * @param timeout タイムアウト時間（msec）
     * @throws PrinterException printer exception
     */
    public void getExecutionResponseRequest(int[] rValue, int timeout) throws PrinterException {

        long sTime = new Date().getTime() + timeout;
        int orgTimeout = mReceiveTimeout;

        if (rValue == null || rValue.length == 0) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
        }

        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        try {
            if (timeout != 0) {
                //  Check the printer status first and stop on an error status
                boolean needReconnect = preprocessor(API_ID_GET_STATUS);

                int[] rValue1 = new int[1];
                byte[] command = getPrinterCommand(COMMAND_PRINTER_STATUS);
                deleteReceiveData(API_ID_GET_STATUS);
                sendAndReconnect(API_ID_GET_STATUS, needReconnect, command, ((int) (sTime - new Date().getTime())));

                this.mReceiveTimeout = (int) (sTime - new Date().getTime());
                analyzeReceiveData(rValue1, COMMAND_PRINTER_STATUS);

                if (isStatusError(rValue1[0], STATUS_ERROR_MASK)) {
                    return;
                }	//	受信ステータスチェック
            }
            boolean needReconnect = preprocessor(API_ID_GET_PRINTER_RESPONSE);
            byte[] command = getPrinterCommand(COMMAND_EXECUTION_RESPONSE_REQUEST, rValue[0]);
            deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);
            int t = timeout == 0 ? mSendTimeout : (int) (sTime - new Date().getTime());
            sendAndReconnect(API_ID_GET_PRINTER_RESPONSE, needReconnect, command, t);
            if (timeout != 0) {
                this.mReceiveTimeout = (int) (sTime - new Date().getTime());
            }
            analyzeReceiveData(rValue, COMMAND_EXECUTION_RESPONSE_REQUEST);
        } finally {
            this.mReceiveTimeout = orgTimeout;
            postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
        }
    }

    private void getExternalRamRemainingCapacityResponse(int[] buff) throws PrinterException {

        if (buff == null || buff.length == 0) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
        }
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_GET_PRINTER_RESPONSE);

            byte[] command = getPrinterCommand(COMMAND_EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE);
            deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);

            //	外部RAM空容量取得コマンド送信
            sendAndReconnect(API_ID_GET_PRINTER_RESPONSE, needReconnect, command, mSendTimeout);

            analyzeReceiveData(buff, COMMAND_EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE);

        } finally {
            postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
        }
    }

    private void getUserAreaRemainingCapacityResponse(int[] buff) throws PrinterException {
        if (buff == null || buff.length == 0) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
        }
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_GET_PRINTER_RESPONSE);

            byte[] command = getPrinterCommand(COMMAND_USER_AREA_REMAINING_CAPACITY_RESPONSE);
            deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);

            sendAndReconnect(API_ID_GET_PRINTER_RESPONSE, needReconnect, command, mSendTimeout);

            analyzeReceiveData(buff, COMMAND_USER_AREA_REMAINING_CAPACITY_RESPONSE);

        } finally {
            postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
        }
    }

    protected void getArrangeUserAreaRemainingCapacityResponse(int[] buff) throws PrinterException {
        if (buff == null || buff.length == 0) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
        }
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_GET_PRINTER_RESPONSE);

            byte[] command = getPrinterCommand(COMMAND_ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE);
            deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);

            sendAndReconnect(API_ID_GET_PRINTER_RESPONSE, needReconnect, command, mSendTimeout);

            analyzeReceiveData(buff, COMMAND_ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE);

        } finally {
            postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
        }
    }

    private void getNvGraphicsMemoryRemainingCapacity(int[] buff) throws PrinterException {
        if (buff == null || buff.length == 0) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
        }
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_GET_PRINTER_RESPONSE);

            byte[] command = getPrinterCommand(COMMAND_NV_GRAPHICS_MEMORY_REMAINING_CAPACITY);
            deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);

            sendAndReconnect(API_ID_GET_PRINTER_RESPONSE, needReconnect, command, mSendTimeout);

            analyzeReceiveData(buff, COMMAND_NV_GRAPHICS_MEMORY_REMAINING_CAPACITY);

        } finally {
            postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
        }
    }

    private void getBluetoothDeviceName(char[] buff) throws PrinterException {
        if (buff == null || buff.length == 0) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
        }
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_GET_PRINTER_RESPONSE);

            byte[] command = getPrinterCommand(COMMAND_READING_BLUETOOTH_DEVICE_NAME);
            deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);

            sendAndReconnect(API_ID_GET_PRINTER_RESPONSE, needReconnect, command, mSendTimeout);

            analyzeReceiveData(buff, COMMAND_READING_BLUETOOTH_DEVICE_NAME);

        } finally {
            postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
        }
    }

    private void getPrinterModelId(int[] buff) throws PrinterException {
        if (buff == null || buff.length == 0) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
        }
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_GET_PRINTER_RESPONSE);

            byte[] command = getPrinterCommand(COMMAND_SEND_PRINTER_ID, buff[0]);
            deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);

            sendAndReconnect(API_ID_GET_PRINTER_RESPONSE, needReconnect, command, mSendTimeout);

            analyzeReceiveData(buff, COMMAND_SEND_PRINTER_ID);

        } finally {
            postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
        }
    }

    private void getNvGraphicsMemoryKeyCode(ArrayList<String> buff) throws PrinterException {
        if (buff == null) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
        }
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_GET_PRINTER_RESPONSE);

            byte[] command = getPrinterCommand(COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);
            deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);

            sendAndReconnect(API_ID_GET_PRINTER_RESPONSE, needReconnect, command, mSendTimeout);

            analyzeReceiveData(buff, COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);

        } finally {
            postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
        }
    }

    /**
     * Gets the battery status from bits 5 and 6 of the printer status.
     *
     * @param rValue battery status
     * @throws PrinterException printer exception
     */
    protected void getBatteryStatus(int[] rValue) throws PrinterException {

        int[] r = new int[1];

        getStatus(r);

        rValue[0] = (r[0] & 0x60) >> 5;
    }

    /**
     * Gathers the printer's function settings.
     *
     * @param buff 機能設定値
     * @throws PrinterException printer exception
     */
    public void getFunctionSetting(byte[] buff) throws PrinterException {

        if (buff == null || buff.length == 0) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
        }

        if (!isConnect()) {
            buff[0] = 0;
            throw new PrinterException(-12, "Port closed.");
        }

        boolean needReconnect = false;
        try {
            needReconnect = preprocessor(API_ID_GET_FUNCTION_SETTING);

            byte[] command = getPrinterCommand(COMMAND_FUNCTION_SETTING_RESPONSE);
            deleteReceiveData(API_ID_GET_FUNCTION_SETTING);

            sendAndReconnect(API_ID_GET_FUNCTION_SETTING, needReconnect, command, mSendTimeout);

            int[] value = new int[MAX_FUNCTION_SETTING_SIZE];
            analyzeReceiveData(value, COMMAND_FUNCTION_SETTING_RESPONSE);

            setFunctionSettingValue(buff, value);

        } finally {
            postprocessor(API_ID_GET_FUNCTION_SETTING, false);
        }
    }

    /**
     * 機能設定の値を独自配列に設定する
     *
     * @param dist 独自配列（各プリンターのサポートクラスに合わせてください）
     * @param src  受信した値
     * @throws PrinterException printer exception
     */
    protected void setFunctionSettingValue(byte[] dist, int[] src) throws PrinterException {
    }

    /**
     * Sets the communication timeout (Data send).
     *
     * @param sendTimeout Timeout of sending data
     */
    public void setSendTimeout(int sendTimeout) {

        mSendTimeout = sendTimeout;
    }

    /**
     * Sets the communication timeout (Data receive).
     *
     * @param receiveTimeout Timeout of receiving data
     */
    public void setReceiveTimeout(int receiveTimeout) {

        mReceiveTimeout = receiveTimeout;
    }

    /**
     * Setting of the monitoring time (seconds).
     *
     * @param socketKeepingTime Idle monitoring time (seconds)
     */
    public void setSocketKeepingTime(int socketKeepingTime) {

        mSocketKeepingTime = socketKeepingTime;
    }

    /**
     * Selection of international characters.
     *
     * @param internationalCharacter Character set No. used in the machine model layer
     * @return the current international character
     */
    public int setInternationalCharacter(int internationalCharacter) {

        switch (internationalCharacter) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 17:
                mInternationalCharacter = internationalCharacter;
                mChangeInternationalCharacter = true;
                break;
            default:
                break;
        }

        return mInternationalCharacter;
    }

    /**
     * 文字コードページを選択する.
     *
     * @param codePage 文字コードページ
     * @return the current code page
     */
    public int setCodePage(int codePage) {

        switch (codePage) {
            case 0x00:
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x0d:
            case 0x0e:
            case 0x12:
            case 0x13:
            case 0x22:
            case 0x10:
            case 0x11:
            case 0x25:

            case 0x2d:
            case 0x2e:
            case 0x2f:
            case 0x30:

                mCodePage = codePage;
                mChangeCodePage = true;
                break;

            default:
                break;
        }

        return mCodePage;
    }

    /**
     * 接続状態を取得.
     *
     * @return true if connected
     */
    public boolean isConnect() {

        if (mPortManager == null) {
            return false;
        }

        return (mPortManager.getConnectState() == 3) ? true : false;
    }

    /**
     * Preprocessor boolean.
     *
     * @param api_id API id
     * @return true if the port was reconnected
     * @throws PrinterException printer exception
     */
    protected boolean preprocessor(int api_id) throws PrinterException {

        boolean result = mPortManager.preprocessor(api_id);
        if (result == true) {
            mChangeInternationalCharacter = true;
            mChangeCodePage = true;
            mChangeSelectImageLsbMsb = true;
        }
        return result;
    }

    /**
     * Postprocessor.
     *
     * @param api_id API id
     * @param state  true:正常終了 false:異常終了
     * @throws PrinterException printer exception
     */
    protected void postprocessor(int api_id, boolean state) throws PrinterException {

        mPortManager.postprocessor(api_id);
    }

    /*************************************************************************************
     * モデル共通処理
     *************************************************************************************/

    /**
     * Open connection.
     *
     * @param portType Port type
     * @param context  Context
     * @throws PrinterException printer exception
     */
    public void openConnection(int portType, Context context) throws PrinterException {
        if (mPortManager == null) {
            mPortManager = new UsbManager(context);
        }

        mPortManager.connect(Integer.valueOf(portType));

        mLastImageSize = 0;
        mSendImageSize = 0;
    }

    /**
     * Open connection.
     *
     * @param portType Port type
     * @param info     Port address, setting list
     * @throws PrinterException printer exception
     */
    public void openConnection(int portType, String info) throws PrinterException {

        if (mPortManager == null) {
            mPortManager = new TcpManager(mSocketKeepingTime);
        }

        mPortManager.connect(info);
        postprocessor(API_ID_CONNECT, true);

        mLastImageSize = 0;
        mSendImageSize = 0;
    }

    /**
     * Open connection.
     *
     * @param portType Port type
     * @param info     Port address, setting list
     * @param onePort  the one port
     * @throws PrinterException printer exception
     */
    public void openConnection(int portType, String info, boolean onePort) throws PrinterException {
        if (mPortManager == null) {
            mPortManager = new BluetoothManager(BluetoothManager.SPP);
        }

        mPortManager.connect(info, onePort);

        mLastImageSize = 0;
        mSendImageSize = 0;
    }

    /**
     * Joins two byte arrays.
     * ・If both are given, return the combined byte array.
     * ・If only one of the arguments is provided, return the value of the argument.
     * ・If nothing is specified, return null.
     * ・If there is a problem such as lack of memory, throw an exception.
     *
     * @param target First byte array
     * @param data   Array to be added
     * @return the joined byte array
     * @throws PrinterException printer exception
     */
    protected byte[] joinByteArrays(byte[] target, byte[] data) throws PrinterException {

        if (target != null && data != null) {
            try {
                byte[] result = new byte[target.length + data.length];
                System.arraycopy(target, 0, result, 0, target.length);
                System.arraycopy(data, 0, result, target.length, data.length);

                return result;

            } catch (OutOfMemoryError e) {
                throw new PrinterException(-311, "Out of Memory.");
            } catch (Exception e) {
                throw new PrinterException(-111, "Parameter is invalid.");
            }
        } else if (target != null) {
            return target;
        } else if (data != null) {
            return data;
        }

        return null;
    }

    /**
     * Method to check the patterns of strings.
     *
     * @param data    データ
     * @param pattern パターン
     * @throws PrinterException printer exception
     */
    protected void patternCheck(String data, String pattern) throws PrinterException {

        if (!Pattern.compile(pattern).matcher(data).matches()) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "data"));
        }
    }

    /**
     * Method for sending and reconnecting.
     *
     * @param api_id       API id
     * @param needReconect Disconnected flag
     * @param data         Print command, image data
     * @param timeout      タイムアウト時間（msec）
     * @throws PrinterException printer exception
     */
    protected void sendAndReconnect(int api_id, boolean needReconect, byte[] data, int timeout) throws PrinterException {

        sendAndReconnect(api_id, needReconect, data, 0, data.length, timeout);
    }

    /**
     * Method for sending and reconnecting (Reconnection is performed only once.)
     *
     * @param api_id       API id
     * @param needReconect Disconnected flag
     * @param data         Print command, image data
     * @param offset       Offset
     * @param count        カウント
     * @param timeout      タイムアウト時間（msec）
     * @throws PrinterException printer exception
     */
    protected void sendAndReconnect(int api_id, boolean needReconect, byte[] data, int offset, int count, int timeout) throws PrinterException {

        if (needReconect) {
            try {
                mPortManager.send(api_id, data, offset, count, timeout);
            } catch (Exception e) {
                try {    //  Wait briefly before reconnecting
                    Thread.sleep(100);
                } catch (InterruptedException ie) {}

                preprocessor(api_id);

                mPortManager.send(api_id, data, offset, count, timeout);
            }
        } else {
            mPortManager.send(api_id, data, offset, count, timeout);
        }
    }

    /**
     * 送信プロセス完了判定.
     *
     * @return true:送信完了 false: 送信未完了
     * @throws PrinterException printer exception
     */
    public boolean isSendComplete() throws PrinterException {

        return mPortManager.isSendProcessComplete();
    }

    /**
     * 切断判定.
     *
     * @return true:切断済み false: 未切断
     * @throws PrinterException printer exception
     */
    public boolean isDisconnect() throws PrinterException {

        return mPortManager.isDisconnected();
    }

    /*************************************************************************************
     * Functions implemented by each printer model
     *************************************************************************************/

    protected boolean checkFile(String filename) throws PrinterException {
        return false;
    }

    protected boolean checkImageFileSize(int command, int width, int height) {
        return false;
    }

    protected boolean checkLogoId(int keyCode) {
        return false;
    }

    protected boolean checkLogoId(int id1, int id2) {
        return false;
    }

    protected void checkParamPrintBarcode(BarcodeSymbol symbol, String data, ModuleSize moduleSize, int height, NwRatio ratio)
            throws PrinterException {
    }

    protected void checkParamPrintBarcode(BarcodeSymbol symbol, byte[] data, ModuleSize moduleSize, int height)
            throws PrinterException {
    }

    protected void checkParamPrintDataMatrix(int dataSize, DataMatrixModule errorCorrect, ModuleSize moduleSize) throws PrinterException {
    }

    protected void checkParamPrintPDF417(int dataSize, ErrorCorrection errorCorrect, int row, int column, ModuleSize rowHeight, int moduleSize,
            Pdf417Symbol mode) throws PrinterException {
    }

    protected void checkParamPrintQRcode(int dataSize, ErrorCorrection errorCorrect, ModuleSize moduleSize, QrModel model)
            throws PrinterException {
    }

    protected boolean checkParamSendTextEx(CharacterUnderline underline, CharacterScale scale) {
        return true;
    }

    protected boolean checkStyleSheetNum(int num) {
        return false;
    }

    protected int countStyleNum(File file) throws PrinterException {
        return 0;
    }

    protected void initializePrinter(int connectType, int portType) throws PrinterException {
    }

    protected boolean isStatusError(int status, int mask) {
        return true;
    }

}
