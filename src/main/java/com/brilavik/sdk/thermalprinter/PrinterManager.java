package com.brilavik.sdk.thermalprinter;

import android.content.Context;

import com.brilavik.sdk.thermalprinter.port.BluetoothManager;
import com.brilavik.sdk.thermalprinter.port.ManagerBase;
import com.brilavik.sdk.thermalprinter.port.TcpManager;
import com.brilavik.sdk.thermalprinter.printer.DPU_S245;
import com.brilavik.sdk.thermalprinter.printer.DPU_S445;
import com.brilavik.sdk.thermalprinter.printer.MP_B20;
import com.brilavik.sdk.thermalprinter.printer.PrinterBase;
import com.brilavik.sdk.thermalprinter.printer.RP_D10;
import com.brilavik.sdk.thermalprinter.printer.RP_E10;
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
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PrinterManager class is a class that is responsible for controlling the printer.
 * 
 * <ul>
 * <li>Connect to the printer.</li>
 * <li>Send print data to the printer.</li>
 * </ul>
 */
public class PrinterManager {

    /** Logcat Class Name */
    private static final String CLASS_NAME = "PrinterManager";

    ///////////////////////////////////////////////////////////////////////////////////////
    // The value subject to restriction of the timeout value.
    ///////////////////////////////////////////////////////////////////////////////////////
    /** Minimum value of transmission timeout time. */
    private static final int SEND_TIMEOUT_MIN = 100;
    /** Maximum value of transmission timeout time. */
    private static final int SEND_TIMEOUT_MAX = 90000;
    /** Default value of send timeout time. */
    private static final int SEND_TIMEOUT_DEFAULT = 10000;

    /** Receive timeout minimum */
    private static final int RECEIVE_TIMEOUT_MIN = 100;
    /** Receive timeout maximum */
    private static final int RECEIVE_TIMEOUT_MAX = 90000;
    /** Default value of receive timeout time. */
    private static final int RECEIVE_TIMEOUT_DEFAULT = 10000;

    /** Discovery timeout minimum */
    private static final int DISCOVERY_TIMEOUT_MIN = 3000;
    /** Discovery timeout maximum */
    private static final int DISCOVERY_TIMEOUT_MAX = 60000;

    /** Discovery retry minimum */
    private static final int DISCOVERY_RETRY_MIN = 1;
    /** Discovery retry maximum */
    private static final int DISCOTERY_RETRY_MAX = 5;

    /** Minimum value of disconnection timeout time. */
    private static final int DISCONNECT_TIMEOUT_MIN = 0;

    /** Maximum value of disconnection timeout time. */
    private static final int DISCONNECT_TIMEOUT_MAX = 90000;

    /** The default value of barcode height. */
    public static final int BARCODE_HEIGHT_DEFAULT = 162;

    /** The default value of PDF417 module height. */
    public static final int PDF417_MODULE_HEIGHT_DEFAULT = 10;

    /** The default value of PDF417 row number. */
    public static final int PDF417_ROW_AUTO = 0;

    /** The default value of PDF417 column number. */
    public static final int PDF417_COLUMN_AUTO = 0;

    /** The default value of GS1 expanded stacked column number. */
    public static final int GS1_EXPANDED_STACKED_COLUMN_DEFAULT = 2;

    ///////////////////////////////////////////////////////////////////////////////////////
    // International character
    ///////////////////////////////////////////////////////////////////////////////////////
    
    /** International character : USA */
    public static final int COUNTRY_USA = 0;
    
    /** International character : France */
    public static final int COUNTRY_FRANCE = 1;
    
    /** International character : Germany */
    public static final int COUNTRY_GERMANY = 2;
    
    /** International character : England */
    public static final int COUNTRY_ENGLAND = 3;
    
    /** International character : Denmark (1) */
    public static final int COUNTRY_DENMARK_1 = 4;
    
    /** International character : Sweden */
    public static final int COUNTRY_SWEDEN = 5;
    
    /** International character : Italy */
    public static final int COUNTRY_ITALY = 6;
    
    /** International character : Spain */
    public static final int COUNTRY_SPAIN = 7;
    
    /** International character : Japan */
    public static final int COUNTRY_JAPAN = 8;
    
    /** International character : Norway */
    public static final int COUNTRY_NORWAY = 9;
    
    /** International character : Denmark (2) */
    public static final int COUNTRY_DENMARK_2 = 10;
    
    /** International character : Spain (2) */
    public static final int COUNTRY_SPAIN_2 = 11;
    
    /** International character : Latin America */
    public static final int COUNTRY_LATIN_AMERICA = 12;
    
    /** International character : Arabia */
    public static final int COUNTRY_ARABIA = 17;

    ///////////////////////////////////////////////////////////////////////////////////////
    // Code page
    ///////////////////////////////////////////////////////////////////////////////////////
    
    /** Code page : Katakana */
    public static final int CODE_PAGE_KATAKANA = 1;
    
    /** Code page : 850 */
    public static final int CODE_PAGE_850 = 2;
    
    /** Code page : 860 */
    public static final int CODE_PAGE_860 = 3;
    
    /** Code page : 863 */
    public static final int CODE_PAGE_863 = 4;
    
    /** Code page : 865 */
    public static final int CODE_PAGE_865 = 5;

    /** Code page : 437 */
    public static final int CODE_PAGE_437 = 0;

    /** Code page : 857 */
    public static final int CODE_PAGE_857 = 13;

    /** Code page : 737 */
    public static final int CODE_PAGE_737 = 14;

    /** Code page : 1252 */
    public static final int CODE_PAGE_1252 = 16;

    /** Code page : 866 */
    public static final int CODE_PAGE_866 = 17;

    /** Code page : 852 */
    public static final int CODE_PAGE_852 = 18;

    /** Code page : 858 */
    public static final int CODE_PAGE_858 = 19;

    /** Code page : 855 */
    public static final int CODE_PAGE_855 = 34;

    /** Code page : 864 */
    public static final int CODE_PAGE_864 = 37;

    /** Code page : 1250 */
    public static final int CODE_PAGE_1250 = 45;

    /** Code page : 1251 */
    public static final int CODE_PAGE_1251 = 46;

    /** Code page : 1253 */
    public static final int CODE_PAGE_1253 = 47;

    /** Code page : 1254 */
    public static final int CODE_PAGE_1254 = 48;

    ///////////////////////////////////////////////////////////////////////////////////////
    // Printer model ID
    ///////////////////////////////////////////////////////////////////////////////////////

    /** Printer model ID : default (DPU-S245) */
    public static final int PRINTER_MODEL_DEFAULT = 284;
    /** Printer model ID : DPU-S245 */
    public static final int PRINTER_MODEL_DPU_S245 = 284;
    /** Printer model ID : DPU-S445 */
    public static final int PRINTER_MODEL_DPU_S445 = 281;
    /** Printer model ID : RP-E10 */
    public static final int PRINTER_MODEL_RP_E10 = 291;
    /** Printer model ID : RP-D10 */
    public static final int PRINTER_MODEL_RP_D10 = 295;
    /** Printer model ID : MP-B20 */
    public static final int PRINTER_MODEL_MP_B20 = 298;

    ///////////////////////////////////////////////////////////////////////////////////////
    // Value of the port type
    ///////////////////////////////////////////////////////////////////////////////////////

    /** Connected through a Bluetooth port. */
    public static final int PRINTER_TYPE_BLUETOOTH = 0;
    /** Connected through a USB port. */
    public static final int PRINTER_TYPE_USB = 1;
    /** Connected through a network port. */
    public static final int PRINTER_TYPE_TCP = 2;

    ///////////////////////////////////////////////////////////////////////////////////////
    // Printer response request
    ///////////////////////////////////////////////////////////////////////////////////////

    /** Status request. */
    public static final int PRINTER_RESPONSE_REQUEST = 0;
    /** User information. */
    public static final int PRINTER_RESPONSE_USER_AREA = 1;
    /** Setting-arrangement information. */
    public static final int PRINTER_RESPONSE_ARRANGE_USER_AREA = 2;
    /** NV graphics information. */
    public static final int PRINTER_RESPONSE_NV_GRAPHICS = 3;
    /** Key code information. */
    public static final int PRINTER_RESPONSE_KEY_CODE = 4;
    /** The remaining battery power information. */
    public static final int PRINTER_RESPONSE_BATTERY_STATUS  = 5;
    /** External RAM information. */
    public static final int PRINTER_RESPONSE_EXTERNAL_RAM = 6;

    ///////////////////////////////////////////////////////////////////////////////////////
    // Printer response request
    ///////////////////////////////////////////////////////////////////////////////////////

    /** The bluetooth response request of inquiring the device name. */
     public static final int PRINTER_RESPONSE_BLUETOOTH_DEVICE_NAME = 0x0100;
    /** The bluetooth response request of inquiring the printer model ID. */
    public static final int PRINTER_RESPONSE_PRINTER_MODEL_ID = 0x0101;

    ///////////////////////////////////////////////////////////////////////////////////////
    // Battery status.
    ///////////////////////////////////////////////////////////////////////////////////////

    /** Remaining battery power: Sufficient. */
    public static final int BATTERY_STATUS_FULL = 0;
    /** Remaining battery power: Average. */
    public static final int BATTERY_STATUS_MIDDLE = 1;
    /** Remaining battery power: Low. */
    public static final int BATTERY_STATUS_LOW = 2;
    /** Remaining battery power: Empty. */
    public static final int BATTERY_STATUS_EMPTY = 3;

    ///////////////////////////////////////////////////////////////////////////////////////
    // Regex
    ///////////////////////////////////////////////////////////////////////////////////////
    /** Bluetooth address regular expression. */
    public static final String BLUETOOTH_ADDRES_REGEX = "^([0-9A-Fa-f]{2}[:]){5}[0-9A-Fa-f]{2}$";

    ///////////////////////////////////////////////////////////////////////////////////////
    // Member variable definition
    ///////////////////////////////////////////////////////////////////////////////////////
    /** Printer model. */
    private int    mPrinterModel;
    /** Port type. */
    private int  mPortType;
    /** Address. */
    private String mAddress = "";
    /** Context. */
    private Context mContext = null;
    /** Port open flag. */
    private boolean mOpenFlag = false;
    /** The last status request code, used when disconnecting. */
    private int mDisconnectPrinterResponseRequest = 14;

    /** The class instance which controls printer. */
    private PrinterBase mPrinter = null;

    /** The class instance which discoveries printer and handles printer information. */
    private ManagerBase mPortManager = null;

    /** The transmission timeout time. */
    private int mSendTimeout = SEND_TIMEOUT_DEFAULT;
    /** Receive timeout */
    private int mReceiveTimeout = RECEIVE_TIMEOUT_DEFAULT;

    /** The socket keeping time. */
    private int mSocketKeepingTime = SOCKET_KEEPING_TIME_DEFAULT;

    /** International character. */
     private int mInternationalCharacter;
    /** Code page. */
     private int mCodePage;

    /** The Last mobile international character. */
     private int mLastMobileInternationalCharacter;
    /** The Last mobile code page. */
     private int mLastMobileCodePage;

    ///////////////////////////////////////////////////////////////////////////////////////
    // Constant definition
    ///////////////////////////////////////////////////////////////////////////////////////
    /** The default of the international character in Japan. */
    private static final int INTERNATIONAL_CHARACTER_JAPAN_DEFAULT = 8;
    /** The default of the international character elsewhere. */
    private static final int INTERNATIONAL_CHARACTER_OTHER_DEFAULT = 0;

    /** The default of the code page in Japan. */
    private static final int CODE_PAGE_JAPAN_DEFAULT = 1;
    /** The default of the code page elsewhere. */
    private static final int CODE_PAGE_OTHER_DEFAULT = 16;

    /** The maximum value of socket keeping time. */
    private static final int SOCKET_KEEPING_TIME_MAX = 300000;

    /** The minimum value of socket keeping time. */
    private static final int SOCKET_KEEPING_TIME_MIN = 60000;

    /** Default value of socket keeping time. */
    private static final int SOCKET_KEEPING_TIME_DEFAULT = 300000;

    /** USB support version. */
    private static final int USB_SUPPORT_VERSION = 12;

    /** Set default value. */
    public PrinterManager() {
        // Defaults depend on the device locale.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            // In the Japanese locale, international character 8 (COUNTRY_JAPAN) and code page 1
            // (CODE_PAGE_KATAKANA) are used. Only an exact Locale.JAPAN match counts, so a ja
            // locale without country JP takes the other branch.
            mInternationalCharacter   = INTERNATIONAL_CHARACTER_JAPAN_DEFAULT;
            mCodePage   = CODE_PAGE_JAPAN_DEFAULT;
        } else {
            // Other locales start with COUNTRY_USA and CODE_PAGE_1252.
            mInternationalCharacter   = INTERNATIONAL_CHARACTER_OTHER_DEFAULT;
            mCodePage   = CODE_PAGE_OTHER_DEFAULT;
        }
         // The remembered mobile values start equal to the locale defaults, so mobile models have
         // a fallback before any setter runs.
         mLastMobileInternationalCharacter  = mInternationalCharacter;
         mLastMobileCodePage  = mCodePage;
        // The default model equals DPU-S245, and Bluetooth is assumed until a connect call sets
        // the port type.
        mPrinterModel = PRINTER_MODEL_DEFAULT;
        mPortType     = PRINTER_TYPE_BLUETOOTH;
        mOpenFlag     = false;
    }

    /**
     * It connects with the printer. (Bluetooth or network)
     * @param printerModel Printer model
     * @param address Address of the printer.
     * @throws PrinterException Error Code: -1, The port which cannot be used was specified. <br>
     *  Error Code: -9999, Parameter is invalid. <br>
     *  Error Code: -11, Port already open.
     */
    public void connect( int printerModel, String address ) throws PrinterException {
        try {
            // This throws -11 if a printer is already connected and -9999 for a null or empty
            // address. No state changes until it passes.
            checkConnectParam( printerModel, address );     // Check to see if you are already connected.
            setPrinterModel( printerModel );
            // Set port type
            boolean isBluetoothAddress = isBluetoothAddress(address);
            // The port type is set before the model check below. A rejected non-Bluetooth address
            // for a mobile model still leaves mPortType as TCP, while mPrinter keeps whatever it
            // held before.
            if( isBluetoothAddress ) {
                setPortType( PRINTER_TYPE_BLUETOOTH );
            }else{
                setPortType( PRINTER_TYPE_TCP );
            }
            // The mobile printers can only be connected through Bluetooth.
            if ((printerModel == PRINTER_MODEL_DPU_S245 && ! isBluetoothAddress)
                    || (printerModel == PRINTER_MODEL_DPU_S445 && ! isBluetoothAddress)
                    || (printerModel == PRINTER_MODEL_MP_B20 && ! isBluetoothAddress)
                    ) {
                // DPU-S245, DPU-S445 and MP-B20 accept only a Bluetooth-format address. Anything
                // else fails with -1 before a printer object is created.
                throw new PrinterException(-1, "The port which cannot be used was specified.");
            }
            createPrinterClass( printerModel );
            boolean useBluetoothPort = isBluetoothAddress;
            if( useBluetoothPort ){
                // Addresses recognised as Bluetooth always use the default Bluetooth device in
                // this overload. Use the three-argument overload to choose otherwise.
                mPrinter.connect( printerModel, address, true ); // Only when Bluetooth, use the default device.
            }else{ // In other cases
                mPrinter.connect( printerModel, address );
            }
            // The address and open flag are recorded only after the printer connect call succeeds.
            // A failed connect leaves them unchanged, although mPrinter already holds the new,
            // unconnected object.
            mAddress = address;
            mOpenFlag = true;   // Set port open flag.
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
            // Unexpected runtime errors, such as a cast or null dereference, are reported to
            // callers as -9999. PrinterException is rethrown unchanged.
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }
    
    /**
     * It connects with the printer through Bluetooth. <br>
     * @param printerModel Printer model
     * @param address Address of the printer.
     * @param useDefaultBluetoothDevice Whether the default Bluetooth device is used.
     * @throws PrinterException Error Code: -9999, Parameter is invalid. <br>
     *  Error Code: -11, Port already open.
     */
    public void connect( int printerModel, String address, boolean useDefaultBluetoothDevice ) throws PrinterException {
        try {
            // Check to see if you are already connected.
            checkConnectParam( printerModel, address );
            setPrinterModel( printerModel );
            // This overload forces Bluetooth without checking the address format. A mobile model
            // given a network address is not rejected here, unlike the two-argument overload.
            setPortType( PRINTER_TYPE_BLUETOOTH );
            createPrinterClass( printerModel );
            mPrinter.connect( printerModel, address, useDefaultBluetoothDevice );
            mAddress = address;
            mOpenFlag = true;   // Set port open flag.
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It connects with the printer. (USB use)
     * @param printerModel Printer model
     * @param activity Context
     * @throws PrinterException Error Code: -9999, Parameter is invalid. <br>
     *  Error Code: -11, Port already open.
     */
    public void connect( int printerModel, Context activity ) throws PrinterException {
        try {
            // Check to see if you are already connected.
            checkConnectParam( printerModel, activity );
            setPrinterModel( printerModel );
            // The USB overload applies no model-to-port restriction.
            setPortType( PRINTER_TYPE_USB );
            createPrinterClass( printerModel );
            mPrinter.connect( printerModel, activity );
            // The Context is kept only after a successful connect.
            mContext = activity;
            mOpenFlag = true;   // Set port open flag.
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It disconnects with the printer.
     * @throws PrinterException Port closed.
     */
    public void disconnect() throws PrinterException {
        try {
            checkData();    // Check to see if you are already connected.
            mPrinter.disconnect();
            // Reset printer class.
            mPrinter = null;
            // Release port open flag.
            mOpenFlag = false;
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "disconnect", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "disconnect", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It disconnects with the printer after waiting for the printer response.
     * @param timeout Printer response acquisition time.
     * @throws PrinterException Port closed.
     */
    public void disconnect(int timeout) throws PrinterException {
        try {
            checkData();    // Check to see if you are already connected.
            // The timeout is clamped to 0..90000 ms, not rejected. For example, -5 becomes 0 and
            // 120000 becomes 90000.
            if (timeout > DISCONNECT_TIMEOUT_MAX) {
                timeout = DISCONNECT_TIMEOUT_MAX;
            }
            if (timeout < DISCONNECT_TIMEOUT_MIN) {
                timeout = DISCONNECT_TIMEOUT_MIN;
            }
            // A timeout of 0, including a negative value clamped to 0, skips the response request
            // completely. The call then behaves like disconnect().
            if (0 != timeout) {
                try {
                    // The request sent before closing alternates with the last one remembered. If
                    // the last status request code was 14, code 3 is sent; for any other value,
                    // including codes remembered by getPrinterResponse, code 14 is sent. The
                    // printer object sees this only as a one-element int array, in the same shape
                    // getPrinterResponse passes for PRINTER_RESPONSE_REQUEST.
                    int[] printerResponse = {mDisconnectPrinterResponseRequest == 14 ? 3 : 14};
                    // Any failure while waiting for this response is only logged. The port is
                    // still closed below, so a printer that never answers delays disconnection by
                    // at most the clamped timeout and does not keep the connection open.
                    mPrinter.getExecutionResponseRequest( printerResponse, timeout );
                } catch (PrinterException e) {
                    LogCatUtil.debug(CLASS_NAME, "disconnect", 2, e.getMessage());
                } catch (Exception e) {
                    LogCatUtil.debug(CLASS_NAME, "disconnect", 2, e.getMessage());
                }
            }
            mPrinter.disconnect();
            // Reset printer class.
            mPrinter = null;
            // Release port open flag.
            mOpenFlag = false;
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "disconnect", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "disconnect", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It sends the characters.
     * @param text Character data that you want to print.
     * @throws PrinterException There is no print data.<br>
     *  Error Code: -101, The data whose data size is 0 byte was specified.<br>
     *  Error Code: -12, Port closed.<br>
     */
    public void sendText(String text) throws PrinterException {
        try {
            checkData(text);
            mPrinter.sendText(text);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendText", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendText", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the characters. <br>
     * @param text Character data that you want to print.
     * @param emphasis Emphasis
     * @param underline Underline
     * @param characterFont Kind of the character font
     * @param textMultiple Expansion(Magnified view)
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void sendTextEx( String text, CharacterBold emphasis,
            CharacterUnderline underline, CharacterFont characterFont, CharacterScale textMultiple ) throws PrinterException {
        try {
            checkData(text);
            mPrinter.sendTextEx( text, emphasis, underline, characterFont, textMultiple );
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendTextEx", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendTextEx", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the characters with reverse and alignment. <br>
     * @param text Character data that you want to print.
     * @param emphasis Emphasis
     * @param underline Underline
     * @param reverse Reverse
     * @param characterFont Kind of the character font
     * @param textMultiple Expansion(Magnified view)
     * @param alignmentSetting Alignment(Justification)
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void sendTextEx(String text, CharacterBold emphasis, CharacterUnderline underline, CharacterReverse reverse, CharacterFont characterFont, CharacterScale textMultiple, PrintAlignment alignmentSetting) throws PrinterException {
        try {
            checkData( text );
            mPrinter.sendTextEx( text, emphasis, underline, reverse, characterFont, textMultiple, alignmentSetting );
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendTextEx", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendTextEx", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints a one-dimensional bar code.<br>
     * @param symbol Symbol
     * @param data Print data
     * @param moduleSize Module size
     * @param height Height of the barcode.[dot]
     * @param hriPosition HRI characters print position
     * @param characterFont Kind of the character font
     * @param barcodeAlignment Barcode alignment
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printBarcode( BarcodeSymbol symbol, String data, ModuleSize moduleSize, int height, HriPosition hriPosition, CharacterFont characterFont, PrintAlignment barcodeAlignment ) throws PrinterException {
        try {
            checkData( data );
            mPrinter.printBarcode( symbol, data, moduleSize, height, hriPosition, characterFont, barcodeAlignment );
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints a one-dimensional bar code.<br>
     * @param symbol Symbol
     * @param data Print data
     * @param moduleSize Module size
     * @param height Height of the barcode.[dot]
     * @param hriPosition HRI characters print position
     * @param characterFont Kind of the character font
     * @param barcodeAlignment Barcode alignment
     * @param nwRatio Ratio of the thin line and the thick line.
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printBarcode( BarcodeSymbol symbol, String data, ModuleSize moduleSize, int height, HriPosition hriPosition, CharacterFont characterFont, PrintAlignment barcodeAlignment, NwRatio nwRatio ) throws PrinterException {
        try {
            checkData( data );
            mPrinter.printBarcode( symbol, data, moduleSize, height, hriPosition, characterFont, barcodeAlignment, nwRatio );
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints a one-dimensional bar code.<br>
     * @param symbol Symbol
     * @param rawData Print data (binary data)
     * @param moduleSize Module size
     * @param height Height of the barcode.[dot]
     * @param hriPosition HRI characters print position
     * @param characterFont Kind of the character font
     * @param barcodeAlignment Barcode alignment
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printBarcode( BarcodeSymbol symbol, byte[] rawData, ModuleSize moduleSize, int height, HriPosition hriPosition, CharacterFont characterFont, PrintAlignment barcodeAlignment ) throws PrinterException {
        try {
            checkData( rawData );
            mPrinter.printBarcode( symbol, rawData, moduleSize, height, hriPosition, characterFont, barcodeAlignment );
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printBarcode", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the PDF417 code.
     * @param data Print data
     * @param dataeLevel Data level
     * @param row Row
     * @param column Column
     * @param moduleSize Module size[dot]<br>
     * @param moduleHeight Module height[dot]<br>
     * @param barcodeAlignment Barcode alignment
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printPDF417(String data, ErrorCorrection dataeLevel, int row, int column, ModuleSize moduleSize, int moduleHeight, PrintAlignment barcodeAlignment) throws PrinterException {
        try {

            // Defaults to the standard PDF417 symbol. Errors from the inner call are already
            // logged there and are logged again here.
            printPDF417(data, dataeLevel, row, column, moduleSize, moduleHeight, barcodeAlignment, Pdf417Symbol.PDF417_STANDARD);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printPDF417", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printPDF417", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the PDF417 code.
     * @param data Print data
     * @param dataeLevel Data level
     * @param row Row
     * @param column Column
     * @param moduleSize Module size[dot]<br>
     * @param moduleHeight Module height[dot]<br>
     * @param barcodeAlignment Barcode alignment
     * @param pdf417Symbol Barcode pdf type
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printPDF417(String data, ErrorCorrection dataeLevel, int row, int column, ModuleSize moduleSize, int moduleHeight, PrintAlignment barcodeAlignment, Pdf417Symbol pdf417Symbol) throws PrinterException {
        try {
            checkData(data);
            mPrinter.printPDF417(data, dataeLevel, row, column, moduleSize, moduleHeight, barcodeAlignment, pdf417Symbol);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printPDF417", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printPDF417", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the QR code.
     * @param data Print data
     * @param dataeLevel Data level
     * @param moduleSize Module size
     * @param barcodeAlignment Barcode alignment
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printQRcode( String data, ErrorCorrection dataeLevel, ModuleSize moduleSize, PrintAlignment barcodeAlignment ) throws PrinterException {
        try {
            checkData( data );
            mPrinter.printQRcode(data, dataeLevel, moduleSize, barcodeAlignment);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printQRcode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printQRcode", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the QR code.
     * @param data Print data
     * @param dataeLevel Data level
     * @param moduleSize Module size
     * @param barcodeAlignment Barcode alignment
     * @param qrModel QR model
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printQRcode( String data, ErrorCorrection dataeLevel, ModuleSize moduleSize, PrintAlignment barcodeAlignment, QrModel qrModel ) throws PrinterException {
        try {
            checkData( data );
            mPrinter.printQRcode(data, dataeLevel, moduleSize, barcodeAlignment, qrModel);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printQRcode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printQRcode", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the DataMatrix.
     * @param data Print data
     * @param dataeModule Module
     * @param moduleSize Module size[dot]<br>
     * @param barcodeAlignment Barcode alignment
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printDataMatrix( String data, DataMatrixModule dataeModule, ModuleSize moduleSize, PrintAlignment barcodeAlignment ) throws PrinterException {
        try {
            checkData( data );
            mPrinter.printDataMatrix(data, dataeModule, moduleSize, barcodeAlignment);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printDataMatrix", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printDataMatrix", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the MaxiCode.
     * @param data Print data
     * @param dataeMode Mode
     * @param barcodeAlignment Barcode alignment
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printMaxiCode( String data, MaxiCodeMode dataeMode, PrintAlignment barcodeAlignment ) throws PrinterException {
        try {
            checkData( data );
            mPrinter.printMaxiCode(data, dataeMode, barcodeAlignment);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printMaxiCode", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printMaxiCode", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the GS1 DataBar Stacked.
     * @param data Print data
     * @param moduleSize Module size
     * @param barcodeAlignment Barcode alignment
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printGS1DataBarStacked( String data, ModuleSize moduleSize, PrintAlignment barcodeAlignment ) throws PrinterException {
        try {
            checkData( data );
            mPrinter.printGS1DataBarStacked(data, moduleSize, barcodeAlignment);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DataBarStacked", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DataBarStacked", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the GS1 DataBar Stacked omnidirectional.
     * @param data Print data
     * @param row Row number
     * @param moduleSize Module size
     * @param barcodeAlignment Barcode alignment
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printGS1DataBarStackedOmnidirectional( String data, int row, ModuleSize moduleSize, PrintAlignment barcodeAlignment ) throws PrinterException {
        try {
            checkData( data );
            mPrinter.printGS1DataBarStackedOmnidirectional(data, row, moduleSize, barcodeAlignment);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DataBarStackedOmnidirectional", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DataBarStackedOmnidirectional", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the GS1 DataBar Expanded Stacked.
     * @param data Print data
     * @param column Column
     * @param moduleSize Module size
     * @param barcodeAlignment Barcode alignment
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printGS1DatabarExpandedStacked( String data, int column, ModuleSize moduleSize, PrintAlignment barcodeAlignment ) throws PrinterException {
        try {
            checkData( data );
            mPrinter.printGS1DataBarExpandedStacked(data, column, moduleSize, barcodeAlignment);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DatabarExpandedStacked", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printGS1DatabarExpandedStacked", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It cuts the paper. <br>
     * @param cutType The type of the cut.
     * @throws PrinterException Error Code: -12, Port closed. <br>
     */
    public void cutPaper( CuttingMethod cutType ) throws PrinterException {
        try {
            checkData();
            mPrinter.cutPaper(cutType);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "cutPaper", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "cutPaper", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It opens a drawer. <br>
     * @param drawerNum The drawer to open.
     * @param startUpTime Pulse ON time.
     * @throws PrinterException Error Code: -12, Port closed. <br>
     */
    public void openDrawer( DrawerNum drawerNum, PulseWidth startUpTime ) throws PrinterException {
        try {
            checkData();
            mPrinter.openDrawer(drawerNum, startUpTime);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "openDrawer", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "openDrawer", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It activates a buzzer. <br>
     * @param soundTime ON time during which the sound comes out.
     * @param pauseTime OFF time during which the sound does not come out.
     * @throws PrinterException Error Code: -12, Port closed. <br>
     */
    public void buzzer( int soundTime, int pauseTime ) throws PrinterException {
        try {
            checkData();
            mPrinter.buzzer(soundTime, pauseTime);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "buzzer", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "buzzer", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It sends binary data to the printer.<br>
     * @param binaryData Data to print with byte array.
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void sendBinary( byte[] binaryData ) throws PrinterException {
        try {
            checkData( binaryData );
            mPrinter.sendBinary(binaryData);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendBinary", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendBinary", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It sends a data file to the printer.
     * @param path File path
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void sendDataFile( String path ) throws PrinterException {
        try {
            checkData( path );
            mPrinter.sendDataFile(path);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It sends a data file to the printer.
     * @param path File path
     * @param alignment Alignment
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void sendDataFile(String path, PrintAlignment alignment) throws PrinterException {
        try {
            checkData(path);
            mPrinter.sendDataFile(path, alignment);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It sends a data file to the printer.
     * @param path File path
     * @param dithering Use Dithering
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void sendDataFile(String path, Dithering dithering) throws PrinterException {
        try {
            checkData(path);
            mPrinter.sendDataFile(path, dithering);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It sends a data file to the printer.
     * @param path File path
     * @param alignment Alignment
     * @param dithering Use Dithering
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void sendDataFile(String path, PrintAlignment alignment, Dithering dithering) throws PrinterException {
        try {
            checkData(path);
            mPrinter.sendDataFile(path, alignment, dithering);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "sendDataFile", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It gets the printer status.
     * @param buffer Buffer that receives the status.
     * @throws PrinterException Error Code: -9999, Parameter is invalid. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void getStatus(int[] buffer) throws PrinterException {
        try {
            // A null or empty buffer is rejected before the port state is checked.
            if (null == buffer || 0 == buffer.length) {
                throw new PrinterException(-9999
                        , String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
            }
            // Element 0 is zeroed before the port check, so a caller whose call fails with -12
            // still sees 0 rather than stale data.
            buffer[0] = 0;
            checkData();
            mPrinter.getStatus(buffer);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "getStatus", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "getStatus", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It aborts the current operation of the printer.
     * @throws PrinterException Error Code: -12, Port closed. <br>
     */
    public void abort() throws PrinterException {
        try {
            checkData();
            mPrinter.abort();
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "abort", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "abort", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It registers the logo.<br>
     * @param path The full path of the file at which the registered logo is stored.
     * @param logoNumber Logo number
     * @param dithering Use Dithering
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void registerLogo( String path, int logoNumber, Dithering dithering ) throws PrinterException {
        try {
            checkData(path);
            mPrinter.registerLogo(path, logoNumber, dithering);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It registers the logo without dithering.<br>
     * @param path The full path of the file at which the registered logo is stored.
     * @param logoNumber Logo number
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void registerLogo( String path, int logoNumber ) throws PrinterException {
        // Registering by number uses no dithering.
        registerLogo( path, logoNumber, Dithering.DITHERING_DISABLE );
    }

    /**
     * It registers the logo by logo ID.<br>
     * @param path The full path of the file at which the registered logo is stored.
     * @param logoId Logo ID (at least 2 bytes in UTF-8)
     * @param dithering Use Dithering
     * @throws PrinterException Error Code: -9999, Parameter is invalid.<br>
     *  Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void registerLogo( String path, String logoId, Dithering dithering ) throws PrinterException {
        try {
            checkData(path, logoId);
            byte logoId1;
            byte logoId2;
            try {
                // The parameter logoId is converted into byte array with UTF-8 character code.
                final byte[] logoIdArray = logoId.getBytes( "UTF-8" );
                // Data of less than 2 bytes cannot be sent.
                if (logoIdArray.length < 2) {
                    // This PrinterException is thrown inside the inner try. It is not caught by
                    // the UnsupportedEncodingException handler and reaches the outer handler
                    // unchanged.
                    throw new PrinterException(-9999
                            , String.format("Parameter is invalid.:%s = ", "id") + logoId);
                }
                logoId1 = logoIdArray[0];
                logoId2 = logoIdArray[1];
            }catch( UnsupportedEncodingException ex ){
                // Throw a exception that indicates the parameter is invalid.
                throw new PrinterException(-9999
                        , String.format("Parameter is invalid.:%s = ", "id") + logoId);
            }
            mPrinter.registerLogo(path, logoId1, logoId2, dithering);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "registerLogo", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It registers the logo by logo ID without dithering.<br>
     * @param path The full path of the file at which the registered logo is stored.
     * @param logoId Logo ID (at least 2 bytes in UTF-8)
     * @throws PrinterException Error Code: -9999, Parameter is invalid.<br>
     *  Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void registerLogo( String path, String logoId ) throws PrinterException {
        // Registering by ID uses no dithering.
        registerLogo(path, logoId, Dithering.DITHERING_DISABLE);
    }

    /**
     * It prints the logo.
     * @param logoNumber Logo number
     * @throws PrinterException Error Code: -12, Port closed. <br>
     */
    public void printLogo( int logoNumber ) throws PrinterException {
        try {
            checkData();
            mPrinter.printLogo(logoNumber);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printLogo", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It prints the logo by logo ID.
     * @param logoId Logo ID (at least 2 bytes in UTF-8)
     * @param alignment Alignment(Justification)
     * @throws PrinterException Error Code: -9999, Parameter is invalid.<br>
     *  Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void printLogo(String logoId, PrintAlignment alignment) throws PrinterException {
        try {
            checkData(logoId);
            byte[] logoIdBytes;
            try {
                // The parameter logoId is converted into byte array with UTF-8 character code.
                logoIdBytes = logoId.getBytes("UTF-8");
                // Data of less than 2 bytes cannot be sent.
                if( logoIdBytes.length < 2 ){
                    throw new PrinterException( -9999
                            , String.format("Parameter is invalid.:%s = ", "id") + logoId);
                }

            }catch( UnsupportedEncodingException ex ){
                // Throw a exception that indicates the parameter is invalid.
                throw new PrinterException( -9999
                        , String.format("Parameter is invalid.:%s = ", "id") + logoId);
            }
            // Send it to the printer.
            mPrinter.printLogo( logoId, alignment );
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "printLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "printLogo", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It deletes the logo which the printer has registered.
     * @param logoNumber Logo number
     * @throws PrinterException Error Code: -12, Port closed. <br>
     */
    public void unregisterLogo( int logoNumber ) throws PrinterException {
        try {
            checkData();
            mPrinter.unregisterLogo(logoNumber);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterLogo", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It deletes the logo which the printer has registered.
     * @param logoId Logo ID
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void unregisterLogo( String logoId ) throws PrinterException {
        try {
            checkData(logoId);
            mPrinter.unregisterLogo(logoId);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterLogo", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterLogo", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It registers a style sheet to the printer.<br>
     * @param path File path
     * @param styleSheetNumber Style sheet number
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void registerStyleSheet(String path, int styleSheetNumber) throws PrinterException {
        try {
            checkData(path);
            mPrinter.registerStyleSheet(path, styleSheetNumber);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "registerStyleSheet", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "registerStyleSheet", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It deletes the style sheet which the printer has registered.
     * @param styleSheetNumber Style sheet number
     * @throws PrinterException Error Code: -12, Port closed. <br>
     */
    public void unregisterStyleSheet(int styleSheetNumber) throws PrinterException {
        try {
            checkData();
            mPrinter.unregisterStyleSheet(styleSheetNumber);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterStyleSheet", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "unregisterStyleSheet", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It resets the printer.
     * @throws PrinterException Error Code: -1, The port which cannot be used was specified.<br>
     *  DPU-S245 and DPU-S445 cannot be reset through Bluetooth.<br>
     *  Error Code: -12, Port closed. <br>
     */
    public void resetPrinter() throws PrinterException {
        try {
            checkData();
            // DPU-S445 or DPU-S245 cannot be reset over Bluetooth.
            if( mPortType == PRINTER_TYPE_BLUETOOTH && (getPrinterModel() == PrinterManager.PRINTER_MODEL_DPU_S245 || getPrinterModel() == PrinterManager.PRINTER_MODEL_DPU_S445) ) {
                throw new PrinterException(-1, "The port which cannot be used was specified.");
            }
            mPrinter.resetPrinter();
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "resetPrinter", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "resetPrinter", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It receives the information from the printer. <br>
     * On failure the buffer is cleared.
     * @param printerResponseRequestCode Printer response request code (PRINTER_RESPONSE_*)
     * @param buffer Buffer that receives the response (int[] for PRINTER_RESPONSE_REQUEST).
     * @throws PrinterException Parameter is null. <br>
     * Error Code: -9999, Parameter is invalid. <br>
     * Error Code: -12, Port closed. <br>
     */
    public void getPrinterResponse( int printerResponseRequestCode, Object buffer ) throws PrinterException {
        int printerResponseRequest = 0;
        try {
            // A null buffer is rejected before the port check. Its clearBuffer call in the handler
            // does nothing for null.
            if ( null == buffer ) {
                throw new PrinterException(-9999
                        , String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
            }
            checkData();
            // Response request in case of status transmission request acquisition.
            if (PRINTER_RESPONSE_REQUEST == printerResponseRequestCode) {
                // For a status request, the caller's buffer carries the request code in element 0
                // on input. It is read before the printer call because that call may overwrite the
                // same element with the response. A buffer that is not an int[], or is empty,
                // fails here with a cast or index exception and is reported as -9999.
                printerResponseRequest = ((int[]) buffer)[0];
            }
            mPrinter.getPrinterResponse(printerResponseRequestCode, buffer);
            // Remember the request for use at disconnection.
            if (PRINTER_RESPONSE_REQUEST == printerResponseRequestCode) {
                // The code is remembered only after the printer call returns normally. A failed
                // request leaves the previous value, so disconnect(int) keeps choosing its request
                // from the last successful status request.
                mDisconnectPrinterResponseRequest = printerResponseRequest;
            }
        } catch (PrinterException e) {
            // On any failure, the first element of an int[] or char[] buffer is zeroed, or an
            // ArrayList is emptied, before the exception is rethrown. Callers can then test
            // element 0, or the list size, without seeing stale data. Other buffer types are left
            // untouched.
            clearBuffer( buffer );
            LogCatUtil.debug(CLASS_NAME, "getPrinterResponse", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            clearBuffer( buffer );
            LogCatUtil.debug(CLASS_NAME, "getPrinterResponse", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * Resets only the first element of an array buffer, which is where the getters in this class
     * put their result marker. An empty array is left alone, so this method never throws on a
     * zero-length buffer.
     */
    private void clearBuffer( Object buffer ){
        if( buffer instanceof int[] ){
            int[] buf = (int[]) buffer;
            if( buf.length > 0 ) {
                buf[0] = 0;
            }
        }else if( buffer instanceof char[] ){
            char[] buf = (char[]) buffer;
            if( buf.length > 0 ) {
                buf[0] = '\0';
            }
        }else if( buffer instanceof ArrayList ){
            ((ArrayList)buffer).clear();;
        }

    }

    /**
     * It searches for the printers which can be connected by a Bluetooth port. <br>
     * @param listener Printer listener
     * @param activity Context
     * @throws PrinterException Error Code: -9999, Parameter is invalid.<br>
     */
    public void startDiscoveryPrinter(PrinterListener listener, Context activity) throws PrinterException {
        try {
            if (null == activity) {
                throw new PrinterException(-9999
                        , String.format("Parameter is invalid.:%s is null.", "context"));
            }
            // Each call replaces mPortManager. Cancelling or listing results then uses only the
            // most recent search.
            mPortManager = new BluetoothManager(BluetoothManager.SPP);
            // Start searching.
            mPortManager.startDiscoveryPrinter(listener, activity);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "startDiscoveryPrinter", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "startDiscoveryPrinter", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It starts searching the network printer. <br>
     * @param listener Printer listener
     * @param retry Number of retries. Range:1 to 5
     * @param timeout Time[ms]. Range:3000 to 60000ms
     * @throws PrinterException If an error occurs while searching, an exception is generated. <br>
     */
    public void startDiscoveryPrinter(PrinterListener listener, int retry, int timeout) throws PrinterException {
        // Correct the limit.
        if (retry < DISCOVERY_RETRY_MIN) {
            retry = DISCOVERY_RETRY_MIN;
        }else if (retry > DISCOTERY_RETRY_MAX) {
            retry = DISCOTERY_RETRY_MAX;
        }
        if (timeout < DISCOVERY_TIMEOUT_MIN) {
            timeout = DISCOVERY_TIMEOUT_MIN;
        }else if (timeout > DISCOVERY_TIMEOUT_MAX) {
            timeout = DISCOVERY_TIMEOUT_MAX;
        }
        try {
            // Generate Tcp Manager.
            mPortManager = new TcpManager( 0 );
            // Start searching.
            mPortManager.startDiscoveryPrinter(listener, retry, timeout);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "startDiscoveryPrinter", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "startDiscoveryPrinter", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

   /**
    * It cancels the printer search.
    */
    public void cancelDiscoveryPrinter() {
        try {
            // Cancel only if a search was started.
            if (null != mPortManager) {
                mPortManager.cancelDiscoveryPrinter();
            }
        }catch ( Exception e ) {
            LogCatUtil.debug(CLASS_NAME, "cancelDiscoveryPrinter", 2, e.getMessage());
        }
    }

    /**
     * It gets a list of found printers.
     * @return List of the printer information
     */
    public ArrayList<PrinterInfo> getFoundPrinter() {
        // Requires that startDiscoveryPrinter was called first, because mPortManager stays null
        // until then. Results come from whichever search started last.
        return mPortManager.getFoundPrinter();
    }

    /**
     * It gets the function setting.
     * @param buffer Buffer that receives the setting.
     * @throws PrinterException Error Code: -9999, Parameter is invalid. <br>
     *  Error Code: -12, Port closed. <br>
     */
    public void getFunctionSetting( byte[] buffer ) throws PrinterException {
        try {
            if (null == buffer || 0 == buffer.length) {
                throw new PrinterException(-9999
                        , String.format("Parameter is invalid.:%s is null or 0.", "buffer"));
            }
            // As in getStatus, element 0 is reset before the port check, so it reads 0 on any
            // later failure.
            buffer[0] = 0;
            checkData();
            mPrinter.getFunctionSetting(buffer);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "getFunctionSetting", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "getFunctionSetting", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It gets a setting value for the transmission timeout time.
     * @return Transmission timeout time
     */
    public int getSendTimeout() {
        return mSendTimeout;
    }

    /**
     * It sets the transmission timeout time. <br>
     * @param  sendTimeout Transmission timeout time
     */
    public void setSendTimeout(int sendTimeout) {
        // Out-of-range values reset the timeout to the 10000 ms default instead of being clamped.
        // For example, 50 becomes 10000, not 100.
        if (sendTimeout < SEND_TIMEOUT_MIN || sendTimeout > SEND_TIMEOUT_MAX) {
            mSendTimeout = SEND_TIMEOUT_DEFAULT;
        } else {
            mSendTimeout = sendTimeout;
        }
        // If already connected.
        if (null != mPrinter) {
            // Transfer change contents to printer.
            mPrinter.setSendTimeout( mSendTimeout );
        }
    }

    /**
     * It gets a setting value for the receive timeout time.
     * @return Receive timeout time[ms]<br>
     */
    public int getReceiveTimeout() {
        return mReceiveTimeout;
    }

    /**
     * It sets the receive timeout time. <br>
     * @param  receiveTimeout Receive timeout time
     */
    public void setReceiveTimeout( int receiveTimeout ) {
        // As with the send timeout, values outside 100..90000 fall back to the 10000 ms default.
        if (receiveTimeout < RECEIVE_TIMEOUT_MIN || receiveTimeout > RECEIVE_TIMEOUT_MAX) {
            mReceiveTimeout = RECEIVE_TIMEOUT_DEFAULT;
        } else {
            mReceiveTimeout = receiveTimeout;
        }
        // If already connected.
        if (null != mPrinter) {
            // Transfer change contents to printer.
            mPrinter.setReceiveTimeout( mReceiveTimeout );
        }
    }

    /**
     * It gets the socket keeping time.
     * @return Socket keeping time
     */
    public int getSocketKeepingTime() {
        return mSocketKeepingTime;
    }

    /**
     * It sets the socket keeping time.<br>
     * @param socketKeepingTime Socket keeping time
     */
    public void setSocketKeepingTime( int socketKeepingTime ) {
        // Values outside 60000..300000 ms fall back to the 300000 default. For example, 30000
        // becomes 300000.
        if( socketKeepingTime < SOCKET_KEEPING_TIME_MIN || socketKeepingTime > SOCKET_KEEPING_TIME_MAX ){
            mSocketKeepingTime = SOCKET_KEEPING_TIME_DEFAULT;
        }else{
            mSocketKeepingTime = socketKeepingTime;
        }
        // The value is pushed only to an existing printer object. It is otherwise used at the next
        // createPrinterClass.
        if( null != mPrinter ){
            mPrinter.setSocketKeepingTime( mSocketKeepingTime );
        }
    }

    /**
     * It gets international character.
     * @return International character
     */
    public int getInternationalCharacter() {
        return mInternationalCharacter;
    }

    /**
     * It sets international character.
     * @param newInternationalCharacter International character
     */
    public void setInternationalCharacter( int newInternationalCharacter ) {
        boolean dataError = false;
        switch( newInternationalCharacter ){
        // COUNTRY_ARABIA is accepted and applied, but it is not recorded as the last mobile
        // international character. Mobile models built later by createPrinterClass therefore
        // receive the previous recorded value as their fallback.
        case COUNTRY_ARABIA:
            dataError = true;
            break;
        case COUNTRY_USA:
        case COUNTRY_FRANCE:
        case COUNTRY_GERMANY:
        case COUNTRY_ENGLAND:
        case COUNTRY_DENMARK_1:
        case COUNTRY_SWEDEN:
        case COUNTRY_ITALY:
        case COUNTRY_SPAIN:
        case COUNTRY_JAPAN:
        case COUNTRY_NORWAY:
        case COUNTRY_DENMARK_2:
        case COUNTRY_SPAIN_2:
        case COUNTRY_LATIN_AMERICA:
            break;
        // Any value outside the listed constants is ignored without an exception. The current
        // setting and the remembered mobile setting both stay as they were.
        default:
            return; // Do nothing.
        }
        // Save.
        if( ! dataError ){
             mLastMobileInternationalCharacter = newInternationalCharacter;
        }
        // Setting user
        mInternationalCharacter = newInternationalCharacter;
        // If already connected.
        if( null != mPrinter ){
            // When a printer object exists, the value it returns replaces the one just stored.
            // That value may differ from the requested one. mLastMobileInternationalCharacter
            // keeps the requested value either way.
            mInternationalCharacter = mPrinter.setInternationalCharacter( newInternationalCharacter );
        }

    }

    /**
     * It gets code page.
     * @return Code page
     */
    public int getCodePage() {
        return mCodePage;
    }

    /**
     * It sets code page.
     * @param newCodePage Code page
     */
    public void setCodePage( int newCodePage ) {
        boolean dataError = false;
        switch( newCodePage ){
        // These code pages are applied to mCodePage but are not recorded in mLastMobileCodePage.
        // Only CODE_PAGE_KATAKANA and CODE_PAGE_1252 update the remembered mobile value.
        case CODE_PAGE_437:
        case CODE_PAGE_850:
        case CODE_PAGE_860:
        case CODE_PAGE_863:
        case CODE_PAGE_865:
            dataError = true;
            break;
        // Both the current and the remembered mobile code page take these two values.
        case CODE_PAGE_KATAKANA:
        case CODE_PAGE_1252:
            break;
        case CODE_PAGE_857:
        case CODE_PAGE_737:
        case CODE_PAGE_866:
        case CODE_PAGE_852:
        case CODE_PAGE_858:
        case CODE_PAGE_864:
        case CODE_PAGE_1250:
        case CODE_PAGE_1251:
        case CODE_PAGE_1253:
        case CODE_PAGE_1254:
        case CODE_PAGE_855:
            dataError = true;
            break;
        // Unlisted code pages are ignored without an exception, so 6 through 12, for example,
        // change nothing.
        default:
            return; // Do nothing.
        }
        // Save.
        if( ! dataError ){
             mLastMobileCodePage = newCodePage;
        }
        // Setting user
        mCodePage = newCodePage;
        // If already connected.
        if( null != mPrinter ){
            // As with the international character, the printer object's return value becomes the
            // stored code page once a printer exists.
            mCodePage = mPrinter.setCodePage( newCodePage );
        }
    }

    /**
     * It gets printer model you have set.
     * @return Printer model ID
     */
    public int getPrinterModel() {
        return mPrinterModel;
    }

    /**
     * It sets printer model.
     * @param printerModel Printer model
     * @throws PrinterException Invalid value was set for Printer model. <br>
     *  Error Code: -9999, Parameter is invalid. <br>
     */
    private void setPrinterModel( int printerModel) throws PrinterException {
        // Only the five model constants are accepted. PRINTER_MODEL_DEFAULT shares its value with
        // DPU-S245, so it is accepted too. On rejection, mPrinterModel keeps its previous value.
        if ( PRINTER_MODEL_DPU_S245 != printerModel
                && PRINTER_MODEL_DPU_S445 != printerModel
                && PRINTER_MODEL_RP_E10 != printerModel
                && PRINTER_MODEL_RP_D10 != printerModel
                && PRINTER_MODEL_MP_B20 != printerModel ) {
            throw new PrinterException(-9999
                    , String.format("Parameter is invalid.:%s = ", "printerModel") + printerModel);
        }else{
            mPrinterModel = printerModel;   // Save.
        }
    }

    /**
     * It gets the port type.
     * @return Port type ID
     */
    public int getPortType() {
        return mPortType;
    }

    /**
     * It sets  the port type.
     * @param portType Port type
     */
    private void setPortType( int portType ) {
        mPortType = portType;
    }

    /**
     * It gets the information whether or not the printer is connected.
     * @return true: Connected to the printer or false: Not connected
     */
    public boolean isConnect() {
        // Port open determination.
        if( null == mPrinter ){
            return false;
        }
        // A printer object existing is not enough. The object's own link state decides the result.
        return mPrinter.isConnect();
    }

    /**
     * It confirms whether the address is the Bluetooth address.
     * @param address address
     * @return true: The Bluetooth address. false: The other address. <br>
     */
    private boolean isBluetoothAddress(String address) {
        boolean ret = false;
        // A new pattern is compiled on each call. This runs only while connecting.
        final Pattern pattern = Pattern.compile(BLUETOOTH_ADDRES_REGEX);
        final Matcher matcher = pattern.matcher(address);
        if (matcher.matches()) {
            ret = true;
        }
        return ret;
    }

    /**
     * It opens a connection with the printer. (USB use)
     * @param printerModel Printer model
     * @param activity Context
     * @throws PrinterException Error Code: -9999, Parameter is invalid. <br>
     *  Error Code: -11, Port already open.
     */
    public void openConnection( int printerModel, Context activity ) throws PrinterException {
        try {
            // Check to see if you are already connected.
            checkConnectParam( printerModel, activity );
            // Specify the printer model ID(Check).
            setPrinterModel( printerModel );
            // Set port type
            setPortType( PRINTER_TYPE_USB );
            // As in connect, the new printer object replaces mPrinter before the connection
            // attempt. A failure leaves this unconnected object in place with the open flag
            // unchanged.
            createPrinterClass( printerModel ); // Create printer class(Corresponding printer only).
            mPrinter.openConnection( printerModel, activity );
            // The Context is stored only after a successful USB open.
            mContext = activity;
            mOpenFlag = true;   // Set port open flag.
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "openConnection", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "openConnection", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It opens a connection with the printer. (Bluetooth or network)
     * @param printerModel Printer model
     * @param address Address of the printer.
     * @throws PrinterException Error Code: -1, The port which cannot be used was specified.<br>
     *  Error Code: -9999, Parameter is invalid. <br>
     *  Error Code: -11, Port already open.
     */
    public void openConnection( int printerModel, String address ) throws PrinterException {
        try {
            // Check to see if you are already connected.
            checkConnectParam( printerModel, address );
            // Specify the printer model ID(Check).
            setPrinterModel( printerModel );
            // Set port type
            boolean isBluetoothAddress = isBluetoothAddress(address);
            if( isBluetoothAddress ) {
                setPortType( PRINTER_TYPE_BLUETOOTH );
            }else{
                setPortType( PRINTER_TYPE_TCP );
            }
            // The mobile printers can only be connected through Bluetooth.
            if ((printerModel == PRINTER_MODEL_DPU_S245 && ! isBluetoothAddress)
                    || (printerModel == PRINTER_MODEL_DPU_S445 && ! isBluetoothAddress)
                    || (printerModel == PRINTER_MODEL_MP_B20 && ! isBluetoothAddress)
                    ) {
                // The same mobile-model restriction as in connect(int, String) applies, and it is
                // checked before any printer object is built.
                throw new PrinterException(-1, "The port which cannot be used was specified.");
            }
            createPrinterClass( printerModel ); // Create printer class(Corresponding printer only).
            if( isBluetoothAddress ){
                // Bluetooth-format addresses always use the default device in this overload.
                mPrinter.openConnection( printerModel, address, true ); // Only when Bluetooth, use the default device.
            }else{ // In other cases
                mPrinter.openConnection( printerModel, address );
            }
            mAddress = address;
            mOpenFlag = true;   // Set port open flag.
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "openConnection", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "openConnection", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It opens a connection with the printer through Bluetooth. <br>
     * @param printerModel Printer model
     * @param address Address of the printer.
     * @param useDefaultBluetoothDevice Whether the default Bluetooth device is used.
     * @throws PrinterException Error Code: -9999, Parameter is invalid. <br>
     *  Error Code: -11, Port already open.
     */
    public void openConnection( int printerModel, String address, boolean useDefaultBluetoothDevice ) throws PrinterException {
        try {
            // Check to see if you are already connected.
            checkConnectParam( printerModel, address );
            // Specify the printer model ID(Check).
            setPrinterModel( printerModel );
            // Set port type
            setPortType( PRINTER_TYPE_BLUETOOTH );
            createPrinterClass( printerModel ); // Create printer class(Corresponding printer only).
            // No address-format check is made here, because the caller chose Bluetooth explicitly.
            mPrinter.openConnection( printerModel, address, useDefaultBluetoothDevice );
            mAddress = address;
            mOpenFlag = true;   // Set port open flag.
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "openConnection", 2, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogCatUtil.debug(CLASS_NAME, "openConnection", 2, e.getMessage());
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
    }

    /**
     * It checks to see if the port is open. <br>
     */
    private void checkOpenFlag() throws PrinterException {
        // mOpenFlag is set only after a printer connect or openConnection call returns normally.
        // It is cleared only by disconnect, so it can still be true after the link has dropped.
        if (false == mOpenFlag) {
            throw new PrinterException(-12, "Port closed.");
        }
    }

    /**
     * It checks to see if the port is open. <br>
     */
    private void checkData() throws PrinterException {
        // Check port state.
        checkOpenFlag();
        // The printer class must exist.
        if (null == mPrinter) {
            throw new PrinterException(-12, "Port closed.");
        }
    }

    /**
     * It checks the data and whether the port is open.
     * @param data Print data
     */
    private void checkData(String data) throws PrinterException {
        // Check the data size 0. 
        if(null == data || data.length() == 0){
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }
        // Check port state.
        checkData();
    }


    /**
     * It checks the data, the ID and whether the port is open.
     * @param data Print data
     * @param id Logo ID
     * @throws PrinterException Error Code: -101, The data whose data size is 0 byte was specified. <br>
     */
    private void checkData(String data, String id) throws PrinterException {
        // Check the data size 0; 
        if(null == data || data.length() == 0){
            // The path is checked before the ID, so an empty path is reported even when the ID is
            // also empty. The single-argument checkData then checks the ID and the port.
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }
        // Check the ID and port state.
        checkData(id);
    }

    /**
     * It checks the data and whether the port is open.
     * @param rawData Print data
     */
    private void checkData(byte[] rawData) throws PrinterException {
        // Check the data size 0. 
        if (null == rawData || 0 == rawData.length) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }
        // Check port state.
        checkData();
    }

    /**
     * It checks the connection parameters. <br>
     * @param printerModel Printer model
     * @param address Address
     * @throws PrinterException Error Code: -9999, Parameter is invalid. <br>
     *  Error Code: -11, Port already open.
     */
    private void checkConnectParam( int printerModel, String address ) throws PrinterException {
        // Check address.
        if (null == address || address.length() == 0) {
            throw new PrinterException(-9999
                    , String.format("Parameter is invalid.:%s is null or 0.", "address"));
        }
        // Check to see if you are already connected.
        checkConnect();
    }

    /**
     * It checks the connection parameters. <br>
     * @param printerModel Printer model
     * @param activity Context
     * @throws PrinterException Error Code: -9999, Parameter is invalid. <br>
     *  Error Code: -11, Port already open.
     */
    private void checkConnectParam( int printerModel, Context activity ) throws PrinterException{
        // Check activity.
        if (null == activity) {
            throw new PrinterException(-9999
                    , String.format("Parameter is invalid.:%s is null.", "activity"));
        }
        // Check to see if you are already connected.
        checkConnect();
    }
    /**
     * It checks that the printer is not already connected. <br>
     * @throws PrinterException Port already open.<br>
     * Error Code: -11, Port already open. <br>
     */
    private void checkConnect() throws PrinterException {
        // Check to see if you are already connected.
        if( null != mPrinter && mPrinter.isConnect() ) {
            throw new PrinterException(-11, "Port already open.");
        }
    }

    /**
     * Choose a class that matches the printer model ID and generate it.<br>
     * @param printerModel Printer model
     */
    private void createPrinterClass( int printerModel ) throws PrinterException {
        // Each call builds a new printer object from the current timeouts and character settings.
        // Any earlier mPrinter is replaced without disconnect being called on it.
        switch( printerModel ){
        case PrinterManager.PRINTER_MODEL_DPU_S445:
            // Only DPU_S445 and DPU_S245 receive the last mobile international character and code
            // page in addition to the current ones. The other models get only the current values,
            // and RP_D10 also receives the port type.
            mPrinter = new DPU_S445( mSendTimeout, mReceiveTimeout, mSocketKeepingTime, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage,  mLastMobileCodePage  );
            break;
        case PrinterManager.PRINTER_MODEL_DPU_S245:
            mPrinter = new DPU_S245( mSendTimeout, mReceiveTimeout, mSocketKeepingTime, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage );
            break;
        case PrinterManager.PRINTER_MODEL_RP_E10:
            mPrinter = new RP_E10( mSendTimeout, mReceiveTimeout, mSocketKeepingTime, mInternationalCharacter, mCodePage );
            break;
        case PrinterManager.PRINTER_MODEL_RP_D10:
            // mPortType must already be set before this call. Every connect and openConnection
            // overload calls setPortType before createPrinterClass.
            mPrinter = new RP_D10( mSendTimeout, mReceiveTimeout, mSocketKeepingTime, mInternationalCharacter, mCodePage, mPortType);
            break;
        case PrinterManager.PRINTER_MODEL_MP_B20:
            mPrinter = new MP_B20( mSendTimeout, mReceiveTimeout, mSocketKeepingTime, mInternationalCharacter, mCodePage );
            break;
        // Reached only if a model passes setPrinterModel but has no case here. Both lists must be
        // kept in step when a model is added.
        default:
            // Unknown printer model.
            throw new PrinterException(-9999
                    , String.format("Parameter is invalid.:%s = ", "printerModel") + printerModel);
        }
    }

}
