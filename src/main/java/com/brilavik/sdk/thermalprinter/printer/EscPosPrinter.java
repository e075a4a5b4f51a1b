package com.brilavik.sdk.thermalprinter.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.data.TcpRequestPacket;
import com.brilavik.sdk.thermalprinter.port.BluetoothManager;
import com.brilavik.sdk.thermalprinter.port.TcpManager;
import com.brilavik.sdk.thermalprinter.port.UsbManager;
import com.brilavik.sdk.thermalprinter.printerenum.BarcodeSymbol;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterBold;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterFont;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterReverse;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterScale;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.brilavik.sdk.thermalprinter.printerenum.DataMatrixModule;
import com.brilavik.sdk.thermalprinter.printerenum.Dithering;
import com.brilavik.sdk.thermalprinter.printerenum.DrawerNum;
import com.brilavik.sdk.thermalprinter.printerenum.ErrorCorrection;
import com.brilavik.sdk.thermalprinter.printerenum.HriPosition;
import com.brilavik.sdk.thermalprinter.printerenum.ModuleSize;
import com.brilavik.sdk.thermalprinter.printerenum.NwRatio;
import com.brilavik.sdk.thermalprinter.printerenum.Pdf417Symbol;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;
import com.brilavik.sdk.thermalprinter.printerenum.PulseWidth;
import com.brilavik.sdk.thermalprinter.printerenum.QrModel;
import com.brilavik.sdk.thermalprinter.util.FileUtil;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;
import com.brilavik.sdk.thermalprinter.util.RLETool;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class EscPosPrinter extends PrinterBase {

	private static final String CLASS_NAME = "EscPosPrinter";

	public static final int MAX_GS1_EXPANDED_SIZE = 255;

	public static final int GS1_STACKED_SIZE = 13;

	private static final int GS1_OMNI_HEIGHT_MIN = 33;

	protected static final byte MS_MUSK_PAPER_SIZE = 0x18;

	protected static final int MS_NUM_PAPER_SIZE = 3;


	protected static final byte[] INITIALIZE_PRINTER = { 0x1b, 0x40 };

	protected static final byte[] SEND_PRINTER_ID = { 0x1d, 0x49, 0x01 };

	protected static final byte[] SELECT_IMAGE_LSB_MSB = { 0x12, 0x3d };

	protected static final byte[] IMAGE_MSB = { 0x01 };

	private static final byte[] IMAGE_LSB = { 0x00 };

	protected static final byte[] AUTO_STATUS_RESPONSE = { 0x1d, 0x61 };

	protected static final byte[] AUTO_STATUS_RESPONSE_ON = { (byte) 0xFF };

	protected static final byte[] FUNCTION_SET_RESPONCE = { 0x12, 0x6c, 0x00 };

	private static final byte[] READING_BLUETOOTH_DEVICE_NAME = { 0x12, 0x69, 0x34 };

	private static final byte[] SELECT_INTERNATIONAL_CHARACTER = { 0x1b, 0x52 };

	private static final byte[] SELECT_CHARA_CODE_TABLE = { 0x1b, 0x74 };

	private static final byte[] SELECT_KANJI_CODE_SYSTEM = { 0x1c, 0x43 };

	private static final byte[] KANJI_CODE_SYSTEM_JIS = { 0x00 };

	private static final byte[] KANJI_CODE_SYSTEM_SJIS = { 0x01 };

	protected static final byte[] CANCEL_KANJI_MODE = { 0x1c, 0x2e };

	private static final byte[] SET_BOLD = { 0x1b, 0x45 };

	private static final byte[] BOLD_DEFAULT = { 0x00 };

	private static final byte[] BOLD = { 0x01 };

	private static final byte[] SET_UNDERLINE = { 0x1c, 0x2d };

	private static final byte[] SET_KANJI_UNDERLINE = { 0x1b, 0x2d };

	private static final byte[] SET_REVERSE = { 0x1d, 0x42 };

	private static final byte[] REVERSE_DEFAULT = { 0x00 };
	private static final byte[] REVERSE = { 0x01 };

	private static final byte[] SELECT_FONT_SIZE = { 0x1b, 0x4d };
	private static final byte[] SELECT_KANJI_FONT_SIZE = { 0x12, 0x2e };
	private static final byte[] FONT_SIZE_16 = { 0x01 };
	private static final byte[] FONT_SIZE_24 = { 0x00 };
	private static final byte[] SELECT_CHARA_SIZE = { 0x1d, 0x21 };

	private static final byte[] SET_POSITION = { 0x1b, 0x61 };
	private static final byte[] FEED_FORWARD_PAPER = { 0x1b, 0x4a, 0x0 };

	private static final byte[] PRINT_RASTER_BIT_IMAGE = { 0x1d, 0x76, 0x30 };

	private static final byte[] START_TAG_PROCESSING = { 0x1d, 0x7b, 0x30 };

	private static final byte[] REGISTER_STAMP = { 0x1d, 0x38, 0x4c, 0x0, 0x0, 0x0, 0x0, 0x30, 0x43, 0x30, 0x0, 0x0,
			0x1, 0x0, 0x0, 0x0, 0x0, 0x31 };

	private static final byte[] PRINT_STAMP = { 0x1d, 0x28, 0x4c, 0x6, 0x0, 0x30, 0x45, 0x0, 0x0, 0x1, 0x1 };

	private static final byte[] UNREGISTER_STAMP = { 0x1d, 0x28, 0x4c, 0x4, 0x0, 0x30, 0x42, 0x0, 0x0 };

	private static final byte[] REGISTER_STYLE_SHEET = { 0x1d, 0x7b, 0x31 };

	private static final byte[] UNREGISTER_STYLE_SHEET = { 0x1d, 0x7b, 0x32 };

	private static final byte[] EXECUTION_RESPONSE_REQUEST = { 0x12, 0x71 };

	private static final byte[] USER_AREA_REMAINING_CAPACITY_RESPONSE = { 0x12, 0x2a, 0x32 };

	private static final byte[] ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE = { 0x12, 0x2a, 0x36 };

	private static final byte[] NV_GRAPHICS_MEMORY_REMAINING_CAPACITY = { 0x1d, 0x28, 0x4c, 0x2, 0x0, 0x30, 0x3 };

	private static final byte[] NV_GRAPHICS_MEMORY_KEY_CODE = { 0x1d, 0x28, 0x4c, 0x4, 0x0, 0x30, 0x40, 0x4b, 0x43 };

	private static final byte[] PRINT_BARCODE = { 0x1d, 0x6b };
	private static final byte[] BARCODE_HORIZONTAL_SIZE = { 0x1d, 0x77 };
	private static final byte[] BARCODE_HEIGHT = { 0x1d, 0x68 };
	private static final byte[] BARCODE_NW_RATIO = { 0x12, 0x3a };
	private static final byte[] HRI_CHARACTER_SIZE = { 0x1d, 0x66 };
	private static final byte[] HRI_PRINT_POSITION = { 0x1d, 0x48 };

	private static final int BARCODE_SYMBOL_CODE93 = 0x48;
	private static final int BARCODE_SYMBOL_CODE128 = 0x49;

	private static final byte[] PRINT_PDF417 = { 0x1d, 0x70, 0x00 };
	private static final byte[] PDF_ROW_HEIGHT = { 0x1d, 0x6f };
	private static final byte[] PDF_NARROW_WIDTH = { 0x1d, 0x6e };

	private static final byte[] PRINT_QRCODE = { 0x1d, 0x70, 0x01 };
	private static final byte[] QRCODE_MODULE_SIZE = { 0x12, 0x3b };

	private static final byte[] PRINT_DATAMATRIX = { 0x1d, 0x70, 0x02 };

	private static final byte[] PRINT_MAXICODE = { 0x1d, 0x70, 0x03 };

	private static final byte[] PRINT_GS1_STACKED = { 0x1d, 0x70, 0x04, 0x00 };

	private static final byte[] PRINT_GS1_STACKED_OMNIDIR = { 0x1d, 0x70, 0x04, 0x01 };

	private static final byte[] PRINT_GS1_EXPANDED_STACKED = { 0x1d, 0x70, 0x04, 0x02 };

	private static final byte[] CUT_PAPER = { 0x1d, 0x56, 0x00, 0x00 };

	private static final byte[] GENERATE_PULSE = { 0x10, 0x14, 0x01 };

	private static final byte[] BUZZER = { 0x1b, 0x1e };

	private static final byte[] REALTIME_RESET = { 0x13, 0x28, 0x72, 0x65, 0x73, 0x65, 0x74, 0x13, 0x72, 0x65, 0x73,
			0x65, 0x74, 0x29 };

	private static final byte[] REAL_TIME_COMMAND = { 0x1d, 0x28, 0x44, 0x03, 0x00, 0x14, 0x01, 0x01 };
	private static final byte[] RESPONSE_FUNCTION_SETTING = { 0x12, 0x6c, 0x00 };

	private static final int INDEX_COMMAND_SETTING = 12;


	protected static final int COMMAND_INITIALIZE_PRINTER = 1000;

	private static final int COMMAND_RESPONSE_FUNCTION_SETTING = 2000;

	private static final int COMMAND_PRINTER_RESET = 1001;

	private static final byte ENABLE_SELECT_REAL_TIME_COMMAND = 0x04;

	protected static final int PRINTER_ID_SIZE = 1;

	protected static final int FUNCTION_SETTING_RESPONSE_SIZE = 40;

	protected static final int PAPER_WIDTH_CONSTANT = 0;

	protected static final int PAPER_WIDTH_VARIABLE_RP = 1;

	public static final int BARCODE_SIZE_MAX = 150;

	protected static final int PDF417_MODULE_HEIGHT_MAX = 127;

	protected static final int PDF417_MODULE_HEIGHT_MIN = 2;

	protected static final int PDF417_DATA_SIZE_MAX = 499;

	protected static final int BARCODE_PARAMETER_TYPE_RP = 1;
	protected static final int BARCODE_PARAMETER_TYPE_MP_B = 2;

	protected static final int TIMEOUT_BEFORE_RECOVERY = 500;

	private static final int PRINT_RASTER_BIT_IMAGE_MAX_WIDTH = 2400;

	private static final int PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT = 2400;

	private static final int REGISTER_STAMP_MAX_WIDTH = 2400;
	private static final int REGISTER_STAMP_MAX_HEIGHT = 2304;

	protected static final int MAX_PRINT_SPAN_384 = 384;

	private static final int PRINT_SPAN_360 = 0x00;
	private static final int MAX_PRINT_SPAN_360 = 360;

	private static final int PRINT_SPAN_432 = 0x10;
	private static final int MAX_PRINT_SPAN_432 = 432;

	private static final int PRINT_SPAN_512 = 0x08;
	private static final int MAX_PRINT_SPAN_512 = 512;

	private static final int PRINT_SPAN_576 = 0x18;
	private static final int MAX_PRINT_SPAN_576 = 576;

	private static final int REGISTER_STAMP_MAX_NUM = 126;

	private static final int REGISTER_STAMP_MIN_NUM = 32;

	private static final int REGISTER_STYLE_SHEET_MAX_NUM = 4;
	private static final int REGISTER_STYLE_SHEET_MIN_NUM = 1;

	private static final int REGISTER_STYLE_SHEET_MAX_STYLE = 64;

	protected byte PRINTER_ID;

	protected int PAPER_WIDTH_VARIABILITY;

	protected int REAL_TIME_COMMAND_SETTING_WAY;

	protected static final int REAL_TIME_COMMAND_SETTING_FUNCTION_SETTING = 2;
	protected static final int REAL_TIME_COMMAND_SETTING_NONE = 0;
	protected static final int REAL_TIME_COMMAND_SETTING_COMMAND = 1;

	protected int BARCODE_PARAMETER_TYPE;

	protected int PDF417_PARAMETER_TYPE;

	protected int QRCODE_PARAMETER_TYPE;

	protected int DATAMATRIX_PARAMETER_TYPE;

	protected int GS1_STACKED_PARAMETER_TYPE;

	protected int GS1_STACKED_OMNI_DIRECTIONAL_PARAMETER_TYPE;

	protected int GS1_EXPANDED_STACKED_PARAMETER_TYPE;

	private byte[] mChangeFunctionSetting = { 0x12, 0x77, 0x0d, 0x00, 0x00 };

	protected Boolean BUZZER_CAPABILITY;

	protected Boolean DRAWER_OPEN_CAPABILITY;

	protected Boolean HTML_FILE_CAPABILITY;

	protected Boolean RLE_CAPABILITY;

	protected Boolean BATTERY_EQUIPPED;

	protected Boolean REGISTER_STYLE_SHEET_CAPABILITY;

	protected Boolean UNREGISTER_STYLE_SHEET_CAPABILITY;

	protected int mMaxPrintSpan;

	public EscPosPrinter(int portType, int connectTimeout, int sendTimeout, int receiveTimeout, int maxRetry) {
		super(portType, connectTimeout, sendTimeout, receiveTimeout, maxRetry);
	}

	@Override
	public void initializePrinter(int sequential, int waitConnect) throws PrinterException {
		deleteReceiveData(1);

		mPortManager.send(1, SEND_PRINTER_ID, mSendTimeout);
		int[] result = new int[1];
		try {
			LogCatUtil.debug(CLASS_NAME, "initializePrinter", 2, "analyzeReceiveData Start");

			analyzeReceiveData(result, 9, TIMEOUT_BEFORE_RECOVERY);

			LogCatUtil.debug(CLASS_NAME, "initializePrinter", 2, "analyzeReceiveData End");

			if (result[0] != PRINTER_ID) {
				throw new PrinterException(-9999, "Parameter is invalid.:Printer model does not match.");
			}
		} catch (PrinterException e) {
			// retry once after resetting the printer
			resetPrinter();
			try {
				preprocessor(1);
				mPortManager.send(1, SEND_PRINTER_ID, mSendTimeout);
				analyzeReceiveData(result, 9);
			} catch (PrinterException f) {
			}
			if (result[0] != PRINTER_ID) {
				throw new PrinterException(-9999, "Parameter is invalid.:Printer model does not match.");
			}
		}


		if (PAPER_WIDTH_VARIABILITY == PAPER_WIDTH_CONSTANT) {
			mMaxPrintSpan = MAX_PRINT_SPAN_384;
		}
		else {
			final int printingAreaSize = 40;

			mPortManager.send(1, FUNCTION_SET_RESPONCE, mSendTimeout);
			int[] functionSetting = new int[printingAreaSize];
			analyzeReceiveData(functionSetting, 8);

			analyzePrintSpan((byte) (functionSetting[MS_NUM_PAPER_SIZE] & MS_MUSK_PAPER_SIZE));
		}
		byte[] command = joinByteArrays(null, INITIALIZE_PRINTER);
		command = joinByteArrays(command, SELECT_IMAGE_LSB_MSB);
		command = joinByteArrays(command, IMAGE_MSB);
		command = joinByteArrays(command, AUTO_STATUS_RESPONSE);
		command = joinByteArrays(command, AUTO_STATUS_RESPONSE_ON);
		command = joinByteArrays(command, getCommandInternationalCharacter());
		command = joinByteArrays(command, getCommandCharacterCode());
		command = joinByteArrays(command, getCommandKanjiCodeSystem());
		command = joinByteArrays(command, CANCEL_KANJI_MODE);

		mPortManager.send(1, command, mSendTimeout);

		switch(REAL_TIME_COMMAND_SETTING_WAY){
			case REAL_TIME_COMMAND_SETTING_FUNCTION_SETTING:
				deleteReceiveData(1);
				mPortManager.send(1, RESPONSE_FUNCTION_SETTING, mSendTimeout);

				byte[] response = new byte[FUNCTION_SETTING_RESPONSE_SIZE];
				analyzeReceiveData(response, COMMAND_RESPONSE_FUNCTION_SETTING);
				if(((response[INDEX_COMMAND_SETTING] & ENABLE_SELECT_REAL_TIME_COMMAND) != 
					ENABLE_SELECT_REAL_TIME_COMMAND)){
					mChangeFunctionSetting[INDEX_COMMAND_SETTING - 9] = 
						(byte) (response[INDEX_COMMAND_SETTING] | ENABLE_SELECT_REAL_TIME_COMMAND);
					mPortManager.send(1, mChangeFunctionSetting, mSendTimeout);
				}
				break;
			case REAL_TIME_COMMAND_SETTING_COMMAND:
				setRealTimeCommand();
				break;
			case REAL_TIME_COMMAND_SETTING_NONE:
				break;
		}
	}

	@Override
	public byte[] getPrinterCommand(int code, int target, int data1, int data2, int data3){
		byte[] result;
		switch (code) {
		case 1:
			if (mPortManager instanceof TcpManager){
				result = getCommandTcpStatusResponse();
			} else {
				result = getCommandAutoStatusResponse();
			}
			break;
		case 2:
			result = getCommandExecutionResponseRequest(target);
			break;

		case 3:
			result = getCommandUserAreaRemainingCapacityResponse();
			break;

		case 5:
			result = getCommandNvGraphicsMemoryRemainingCapacity();
			break;

		case 6:
			result = getCommandNvGraphicsMemoryKeyCode();
			break;

		case 4:
			result = getCommandArrangeUserAreaRemainingCapacityResponse();
			break;

		case 8:
			result = getCommandFunctionSettingResponse();
			break;

		case 9:
			result = getCommandSendPrinterID();
			break;

		case 13:

			result = getCommandReadingBluetoothDeviceName();

			break;

		case 10:
			result = getCommandRegisterStamp(target, data1, data2, data3);
			break;

		case 12:
			result = getCommandPrintStamp(target, data1);
			break;

		case 11:
			result = getCommandUnregisterStamp(target, data1);
			break;

		case 20:
			result = getCommandRegisterStyleSheet(target, data1);
			break;

		case 21:
			result = getCommandUnregisterStyleSheet(target);
			break;

		case 400:
			result = getCommandSelectImageMsb();
			break;

		case 100:
			result = getCommandInternationalCharacter();
			break;

		case 101:
			result = getCommandCharacterCode();
			break;

		case 102:
			result = getCommandKanjiCodeSystem(target);
			break;

		case 200:
			result = getCommandPrintRasterBitImage(target, data1, data2);
			break;

		case 300:
			result = getCommandTagProcessing();
			break;

		case 500:
			result = getCommandPrintBarcode(target, data1);
			break;

		case 501:
			result = getCommandBarcodeHorizontalSize(target);
			break;

		case 502:
			result = getCommandBarcodeHeight(target);
			break;

		case 503:
			result = getCommandBarcodePosition(target);
			break;

		case 504:
			result = getCommandBarcodeNwRatio(target);
			break;

		case 505:
			result = getCommandHriCharacterSize(target);
			break;

		case 506:
			result = getCommandHriPrintPosition(target);
			break;

		case 601:
			result = getCommandPdfRowHeight(target);
			break;

		case 602:
			result = getCommandPdfNarrowWidth(target);
			break;

		case 600:
			result = getCommandPrintPdf417(target, data1, data2, data3);
			break;

		case 700:
			result = getCommandPrintQrcode(target, data1, data2);
			break;

		case 701:
			result = getCommandQrcodeModuleSize(target);
			break;

		case 900:
			result = getCommandDataMatrix(target);
			break;

		case 1000:
			result = getCommandPrintMaxiCode(target);
			break;

		case 1100:
			result = getCommandPrintGS1Stacked();
			break;

		case 1101:
			result = getCommandPrintGS1StackedOminiDirectional(target);
			break;

		case 1102:
			result = getCommandPrintGS1ExpandedStacked(target);
			break;

		case 800:
			result = getCommandCutPaper(target);
			break;

		case 801:
			result = getCommandGeneratePulse(target, data1);
			break;

		case 802:
			result = getCommandBuzzer(target, data1);
			break;

		case 1001:

			if (mPortManager instanceof TcpManager){
				result = getCommandTcpResetRequest();
			} else {
				result = getRealtimeCommandReset();
			}

			break;

		default:
			result = new byte[0];
			break;
		}
		return result;
	}

	private byte[] getCommandAutoStatusResponse() {

		byte[] result = new byte[AUTO_STATUS_RESPONSE.length + AUTO_STATUS_RESPONSE_ON.length];

		System.arraycopy(AUTO_STATUS_RESPONSE, 0, result, 0, AUTO_STATUS_RESPONSE.length);
		System.arraycopy(AUTO_STATUS_RESPONSE_ON, 0, result, AUTO_STATUS_RESPONSE.length,
				AUTO_STATUS_RESPONSE_ON.length);
		return result;
	}

	private byte[] getCommandTcpStatusResponse() {

		TcpRequestPacket packet = new TcpRequestPacket((byte) 0);
		return packet.getPacketData();
	}

	protected byte[] getCommandInternationalCharacter() {

		byte[] result = new byte[SELECT_INTERNATIONAL_CHARACTER.length + 1];

		System.arraycopy(SELECT_INTERNATIONAL_CHARACTER, 0, result, 0, SELECT_INTERNATIONAL_CHARACTER.length);
		result[SELECT_INTERNATIONAL_CHARACTER.length] = (byte) (mInternationalCharacter & 0xff);

		return result;
	}

	protected byte[] getCommandCharacterCode() {

		byte[] result = new byte[SELECT_CHARA_CODE_TABLE.length + 1];

		System.arraycopy(SELECT_CHARA_CODE_TABLE, 0, result, 0, SELECT_CHARA_CODE_TABLE.length);
		result[SELECT_CHARA_CODE_TABLE.length] = (byte) (mCodePage & 0xff);

		return result;
	}

	protected byte[] getCommandKanjiCodeSystem() {
		return getCommandKanjiCodeSystem(0);
	}

	private byte[] getCommandKanjiCodeSystem(int type) {

		byte[] result = new byte[SELECT_KANJI_CODE_SYSTEM.length + KANJI_CODE_SYSTEM_SJIS.length];

		System.arraycopy(SELECT_KANJI_CODE_SYSTEM, 0, result, 0, SELECT_KANJI_CODE_SYSTEM.length);
		final int systemNum = SELECT_KANJI_CODE_SYSTEM.length;

		if (type == 1) {
			System.arraycopy(KANJI_CODE_SYSTEM_JIS, 0, result, systemNum, KANJI_CODE_SYSTEM_JIS.length);
		} else {

			if (mCodePage == 1) {
				System.arraycopy(KANJI_CODE_SYSTEM_SJIS, 0, result, systemNum, KANJI_CODE_SYSTEM_SJIS.length);
			} else {
				System.arraycopy(KANJI_CODE_SYSTEM_JIS, 0, result, systemNum, KANJI_CODE_SYSTEM_JIS.length);
			}
		}

		return result;
	}

	private byte[] getCommandPrintBarcode(int symbol, int number) {

		byte[] result;

		if ((symbol == BARCODE_SYMBOL_CODE93) || (symbol == BARCODE_SYMBOL_CODE128)) {
			result = new byte[PRINT_BARCODE.length + 2];
		} else {
			result = new byte[PRINT_BARCODE.length + 1];
		}

		System.arraycopy(PRINT_BARCODE, 0, result, 0, PRINT_BARCODE.length);
		result[PRINT_BARCODE.length] = (byte) (symbol & 0x7f);

		if ((symbol == BARCODE_SYMBOL_CODE93) || (symbol == BARCODE_SYMBOL_CODE128)) {
			result[PRINT_BARCODE.length + 1] = (byte) (number & 0xff);
		}

		return result;
	}

	private byte[] getCommandBarcodeHorizontalSize(int size) {

		byte[] result = new byte[BARCODE_HORIZONTAL_SIZE.length + 1];
		System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, result, 0, BARCODE_HORIZONTAL_SIZE.length);
		result[BARCODE_HORIZONTAL_SIZE.length] = (byte) (size & 0x7f);

		return result;
	}

	private byte[] getCommandBarcodeHeight(int height) {

		byte[] result = new byte[BARCODE_HEIGHT.length + 1];
		System.arraycopy(BARCODE_HEIGHT, 0, result, 0, BARCODE_HEIGHT.length);
		result[BARCODE_HEIGHT.length] = (byte) (height & 0xff);

		return result;
	}

	private byte[] getCommandBarcodePosition(int position) {

		byte[] result = new byte[SET_POSITION.length + 1];
		System.arraycopy(SET_POSITION, 0, result, 0, SET_POSITION.length);
		result[SET_POSITION.length] = (byte) (position & 0xff);

		return result;
	}

	private byte[] getCommandBarcodeNwRatio(int nwRatio) {

		byte[] result = new byte[BARCODE_NW_RATIO.length + 1];
		System.arraycopy(BARCODE_NW_RATIO, 0, result, 0, BARCODE_NW_RATIO.length);
		result[BARCODE_NW_RATIO.length] = (byte) ((nwRatio - 11) & 0x7f);

		return result;
	}

	private byte[] getCommandHriCharacterSize(int size) {
		byte[] result = new byte[HRI_CHARACTER_SIZE.length + 1];
		System.arraycopy(HRI_CHARACTER_SIZE, 0, result, 0, HRI_CHARACTER_SIZE.length);
		result[HRI_CHARACTER_SIZE.length] = (byte) (size & 0x7f);

		return result;
	}

	private byte[] getCommandHriPrintPosition(int position) {
		byte[] result = new byte[HRI_PRINT_POSITION.length + 1];
		System.arraycopy(HRI_PRINT_POSITION, 0, result, 0, HRI_PRINT_POSITION.length);
		result[HRI_PRINT_POSITION.length] = (byte) (position & 0x7f);

		return result;
	}

	private byte[] getCommandPrintPdf417(int option, int column, int column1, int column2) {
		byte[] result = new byte[PRINT_PDF417.length + 4];
		System.arraycopy(PRINT_PDF417, 0, result, 0, PRINT_PDF417.length);
		result[PRINT_PDF417.length] = (byte) (option & 0x7f);
		result[PRINT_PDF417.length + 1] = (byte) (column & 0x7f);
		result[PRINT_PDF417.length + 2] = (byte) (column1 & 0x7f);
		result[PRINT_PDF417.length + 3] = (byte) (column2 & 0x7f);

		return result;
	}

	private byte[] getCommandPdfRowHeight(int height) {
		byte[] result = new byte[PDF_ROW_HEIGHT.length + 1];
		System.arraycopy(PDF_ROW_HEIGHT, 0, result, 0, PDF_ROW_HEIGHT.length);
		result[PDF_ROW_HEIGHT.length] = (byte) (height & 0x7f);

		return result;
	}

	private byte[] getCommandPdfNarrowWidth(int width) {
		byte[] result = new byte[PDF_NARROW_WIDTH.length + 1];
		System.arraycopy(PDF_NARROW_WIDTH, 0, result, 0, PDF_NARROW_WIDTH.length);
		result[PDF_NARROW_WIDTH.length] = (byte) (width & 0x7f);

		return result;
	}

	private byte[] getCommandPrintQrcode(int model, int option, int column) {
		byte[] result = new byte[PRINT_QRCODE.length + 4];
		System.arraycopy(PRINT_QRCODE, 0, result, 0, PRINT_QRCODE.length);
		result[PRINT_QRCODE.length] = (byte) (model & 0x7f);
		result[PRINT_QRCODE.length + 1] = (byte) (option & 0x7f);
		result[PRINT_QRCODE.length + 2] = (byte) ('\0');
		result[PRINT_QRCODE.length + 3] = (byte) ('M');

		return result;
	}

	private byte[] getCommandQrcodeModuleSize(int size) {
		byte[] result = new byte[QRCODE_MODULE_SIZE.length + 1];
		System.arraycopy(QRCODE_MODULE_SIZE, 0, result, 0, QRCODE_MODULE_SIZE.length);
		result[QRCODE_MODULE_SIZE.length] = (byte) (size & 0x7f);

		return result;
	}

	private byte[] getCommandDataMatrix(int size) {
		byte[] result = new byte[PRINT_DATAMATRIX.length + 3];
		System.arraycopy(PRINT_DATAMATRIX, 0, result, 0, PRINT_DATAMATRIX.length);
		result[PRINT_DATAMATRIX.length] = (byte) ('\0');
		int height;
		int weight;

		switch (size) {
		case 1:
			height = 10;
			weight = 10;
			break;
		case 2:
			height = 12;
			weight = 12;
			break;
		case 3:
			height = 14;
			weight = 14;
			break;
		case 4:
			height = 16;
			weight = 16;
			break;
		case 5:
			height = 18;
			weight = 18;
			break;
		case 6:
			height = 20;
			weight = 20;
			break;
		case 7:
			height = 22;
			weight = 22;
			break;
		case 8:
			height = 24;
			weight = 24;
			break;
		case 9:
			height = 26;
			weight = 26;
			break;
		case 10:
			height = 32;
			weight = 32;
			break;
		case 11:
			height = 36;
			weight = 36;
			break;
		case 12:
			height = 40;
			weight = 40;
			break;
		case 13:
			height = 44;
			weight = 44;
			break;
		case 14:
			height = 48;
			weight = 48;
			break;
		case 15:
			height = 52;
			weight = 52;
			break;
		case 16:
			height = 64;
			weight = 64;
			break;
		case 17:
			height = 72;
			weight = 72;
			break;
		case 18:
			height = 80;
			weight = 80;
			break;
		case 19:
			height = 88;
			weight = 88;
			break;
		case 20:
			height = 96;
			weight = 96;
			break;
		case 21:
			height = 104;
			weight = 104;
			break;
		case 22:
			height = 120;
			weight = 120;
			break;
		case 23:
			height = 132;
			weight = 132;
			break;
		case 24:
			height = 144;
			weight = 144;
			break;
		case 25:
			height = 8;
			weight = 18;
			break;
		case 26:
			height = 8;
			weight = 32;
			break;
		case 27:
			height = 12;
			weight = 26;
			break;
		case 28:
			height = 12;
			weight = 36;
			break;
		case 29:
			height = 16;
			weight = 36;
			break;
		case 30:
			height = 16;
			weight = 48;
			break;
		default:
			height = 0;
			weight = 0;
			break;
		}
		result[PRINT_DATAMATRIX.length + 1] = (byte) height;
		result[PRINT_DATAMATRIX.length + 2] = (byte) weight;

		return result;
	}

	private byte[] getCommandPrintMaxiCode(int mode) {
		byte[] result = new byte[PRINT_MAXICODE.length + 1];
		System.arraycopy(PRINT_MAXICODE, 0, result, 0, PRINT_MAXICODE.length);
		result[PRINT_MAXICODE.length] = (byte) (mode & 0xff);

		return result;
	}

	private byte[] getCommandPrintGS1Stacked() {

		byte[] result = new byte[PRINT_GS1_STACKED.length];
		System.arraycopy(PRINT_GS1_STACKED, 0, result, 0, PRINT_GS1_STACKED.length);

		return result;
	}

	private byte[] getCommandPrintGS1StackedOminiDirectional(int height) {
		byte[] result = new byte[PRINT_GS1_STACKED_OMNIDIR.length + 1];
		System.arraycopy(PRINT_GS1_STACKED_OMNIDIR, 0, result, 0, PRINT_GS1_STACKED_OMNIDIR.length);
		result[PRINT_GS1_STACKED_OMNIDIR.length] = (byte) (height & 0xff);

		return result;
	}

	private byte[] getCommandPrintGS1ExpandedStacked(int column) {
		byte[] result = new byte[PRINT_GS1_EXPANDED_STACKED.length + 1];
		System.arraycopy(PRINT_GS1_EXPANDED_STACKED, 0, result, 0, PRINT_GS1_EXPANDED_STACKED.length);
		result[PRINT_GS1_EXPANDED_STACKED.length] = (byte) (column & 0xff);

		return result;
	}

	private byte[] getCommandCutPaper(int pattern) {
		byte[] result = new byte[CUT_PAPER.length];
		System.arraycopy(CUT_PAPER, 0, result, 0, CUT_PAPER.length);

		result[2] = (byte) (pattern & 0x7f);

		return result;
	}

	private byte[] getCommandGeneratePulse(int drawer, int pulseWidth) {
		byte[] result = new byte[GENERATE_PULSE.length + 2];
		System.arraycopy(GENERATE_PULSE, 0, result, 0, GENERATE_PULSE.length);

		result[GENERATE_PULSE.length] = (byte) ((drawer - 1) & 0x7f);
		result[GENERATE_PULSE.length + 1] = (byte) (pulseWidth & 0x7f);

		return result;
	}

	private byte[] getCommandBuzzer(int time0, int time1){

		byte[] result = new byte[BUZZER.length + 2];
		System.arraycopy(BUZZER, 0, result, 0, BUZZER.length);

		int positionCurrent = BUZZER.length;

		time0 = (time0 + 1) / 2;
		result[positionCurrent] = (byte)(time0 & 0xff);
		positionCurrent++;

		time1 = (time1 + 1) / 2;
		result[positionCurrent] = (byte)(time1 & 0xff);

		return result;
	}

	private byte[] getCommandPrintRasterBitImage(int mode, int width, int height) {

		byte[] result = new byte[PRINT_RASTER_BIT_IMAGE.length + 5];
		System.arraycopy(PRINT_RASTER_BIT_IMAGE, 0, result, 0, PRINT_RASTER_BIT_IMAGE.length);

		int positionCurrent = PRINT_RASTER_BIT_IMAGE.length;

		result[positionCurrent] = (byte) (mode & 0xff);
		positionCurrent++;

		// width in bytes, rounded up
		if (width % 8 != 0) {
			width = (width / 8) + 1;
		} else {
			width = width / 8;
		}
		final int base = 256;
		final int width_l = width % base;
		result[positionCurrent] = (byte) (width_l & 0xff);
		positionCurrent++;

		final int width_h = width / base;
		result[positionCurrent] = (byte) (width_h & 0xff);
		positionCurrent++;

		final int height_l = height % base;
		result[positionCurrent] = (byte) (height_l & 0xff);
		positionCurrent++;

		final int height_h = height / base;
		result[positionCurrent] = (byte) (height_h & 0xff);

		return result;

	}

	private byte[] getCommandTagProcessing() {
		return START_TAG_PROCESSING;
	}

	private byte[] getCommandRegisterStamp(int n1, int n2, int width, int height) {

		byte[] result = new byte[REGISTER_STAMP.length];
		System.arraycopy(REGISTER_STAMP, 0, result, 0, REGISTER_STAMP.length);

		if (width % 8 != 0) {
			width = (width / 8) + 1;
		} else {
			width = width / 8;
		}

		final int length = 11 + ((width) * (height));
		final int base = 256;
		final int n1_1 = length % base;
		final int n1_2 = length / base;
		final int n1_3 = length / (base * base);
		final int n1_4 = length / (base * base * base);
		result[3] = (byte) (n1_1 & 0xff);
		result[4] = (byte) (n1_2 & 0xff);
		result[5] = (byte) (n1_3 & 0xff);
		result[6] = (byte) (n1_4 & 0xff);
		result[10] = (byte) (n1 & 0xff);
		result[11] = (byte) (n2 & 0xff);
		width = width * 8;
		final int width_l = width % base;
		final int width_h = width / base;
		final int height_l = height % base;
		final int height_h = height / base;
		result[13] = (byte) (width_l & 0xff);
		result[14] = (byte) (width_h & 0xff);
		result[15] = (byte) (height_l & 0xff);
		result[16] = (byte) (height_h & 0xff);
		return result;
	}

	private byte[] getCommandPrintStamp(int n1, int n2) {

		byte[] result = new byte[PRINT_STAMP.length];
		System.arraycopy(PRINT_STAMP, 0, result, 0, PRINT_STAMP.length);

		result[7] = (byte) (n1 & 0xff);
		result[8] = (byte) (n2 & 0xff);

		return result;
	}

	private byte[] getCommandUnregisterStamp(int n1, int n2) {

		byte[] result = new byte[UNREGISTER_STAMP.length];
		System.arraycopy(UNREGISTER_STAMP, 0, result, 0, UNREGISTER_STAMP.length);
		result[7] = (byte) (n1 & 0xff);
		result[8] = (byte) (n2 & 0xff);

		return result;
	}

	private byte[] getCommandRegisterStyleSheet(int n, int num) {

		byte[] result = new byte[REGISTER_STYLE_SHEET.length + 2];
		System.arraycopy(REGISTER_STYLE_SHEET, 0, result, 0, REGISTER_STYLE_SHEET.length);
		result[REGISTER_STYLE_SHEET.length] = (byte) (n & 0xff);
		result[REGISTER_STYLE_SHEET.length + 1] = (byte) (num & 0xff);

		return result;
	}

	private byte[] getCommandUnregisterStyleSheet(int n) {

		byte[] result = new byte[UNREGISTER_STYLE_SHEET.length + 1];
		System.arraycopy(UNREGISTER_STYLE_SHEET, 0, result, 0, UNREGISTER_STYLE_SHEET.length);
		result[UNREGISTER_STYLE_SHEET.length] = (byte) (n & 0xff);
		return result;
	}

	private byte[] getCommandExecutionResponseRequest(int n) {

		byte[] result = new byte[EXECUTION_RESPONSE_REQUEST.length + 1];
		System.arraycopy(EXECUTION_RESPONSE_REQUEST, 0, result, 0, EXECUTION_RESPONSE_REQUEST.length);
		result[EXECUTION_RESPONSE_REQUEST.length] = (byte) (n & 0xff);

		return result;
	}

	private byte[] getCommandUserAreaRemainingCapacityResponse() {

		return USER_AREA_REMAINING_CAPACITY_RESPONSE;
	}

	private byte[] getCommandArrangeUserAreaRemainingCapacityResponse() {

		return ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE;
	}

	private byte[] getCommandNvGraphicsMemoryRemainingCapacity() {

		return NV_GRAPHICS_MEMORY_REMAINING_CAPACITY;
	}

	private byte[] getCommandNvGraphicsMemoryKeyCode() {

		return NV_GRAPHICS_MEMORY_KEY_CODE;
	}

	private byte[] getCommandSelectImageMsb() {
		return getCommandSelectImageLsbMsb(true);
	}


	private byte[] getCommandSelectImageLsbMsb(Boolean msb) {

		byte[] result = new byte[SELECT_IMAGE_LSB_MSB.length + IMAGE_MSB.length];

		System.arraycopy(SELECT_IMAGE_LSB_MSB, 0, result, 0, SELECT_IMAGE_LSB_MSB.length);

		System.arraycopy(msb ? IMAGE_MSB : IMAGE_LSB, 0, result, SELECT_IMAGE_LSB_MSB.length, msb ? IMAGE_MSB.length
				: IMAGE_LSB.length);

		return result;
	}

	private byte[] getCommandSendPrinterID() {
		return SEND_PRINTER_ID;
	}

	private byte[] getCommandTcpResetRequest() {

		TcpRequestPacket packet = new TcpRequestPacket((byte) 64);
		return packet.getPacketData();
	}

	private byte[] getRealtimeCommandReset() {
		return REALTIME_RESET;
	}

	@Override
	public byte[] getPrinterCommandTextDecoration(CharacterBold bold, CharacterUnderline underline,
			CharacterReverse reverse, CharacterFont font, CharacterScale scale, PrintAlignment alignment) throws PrinterException {

		byte[] result = new byte[SELECT_FONT_SIZE.length + SELECT_KANJI_FONT_SIZE.length + SET_BOLD.length
				+ SET_UNDERLINE.length + SET_KANJI_UNDERLINE.length + SET_REVERSE.length + SELECT_CHARA_SIZE.length
				+ SET_POSITION.length + FEED_FORWARD_PAPER.length + 8];

		System.arraycopy(FEED_FORWARD_PAPER, 0, result, 0, FEED_FORWARD_PAPER.length);

		int offset = FEED_FORWARD_PAPER.length;

		System.arraycopy(SELECT_FONT_SIZE, 0, result, offset, SELECT_FONT_SIZE.length);

		offset += SELECT_FONT_SIZE.length;

		switch (font) {
		case FONT_A:
			result[offset++] = FONT_SIZE_24[0];
			break;
		case FONT_B:
			result[offset++] = FONT_SIZE_16[0];
			break;
		}

		System.arraycopy(SELECT_KANJI_FONT_SIZE, 0, result, offset, SELECT_KANJI_FONT_SIZE.length);

		offset += SELECT_KANJI_FONT_SIZE.length;


		switch (font) {
		case FONT_A:
			result[offset++] = FONT_SIZE_24[0];
			break;
		case FONT_B:
			result[offset++] = FONT_SIZE_16[0];
			break;
		}

		System.arraycopy(SET_BOLD, 0, result, offset, SET_BOLD.length);

		offset += SET_BOLD.length;

		switch (bold) {
		case BOLD_CANCEL:
			result[offset++] = BOLD_DEFAULT[0];
			break;
		case BOLD:
			result[offset++] = BOLD[0];
			break;
		}

		System.arraycopy(SET_UNDERLINE, 0, result, offset, SET_UNDERLINE.length);

		offset += SET_UNDERLINE.length;

		result[offset++] = (byte) (underline.getValue() & 0x7f);

		System.arraycopy(SET_KANJI_UNDERLINE, 0, result, offset, SET_KANJI_UNDERLINE.length);

		offset += SET_KANJI_UNDERLINE.length;

		result[offset++] = (byte) (underline.getValue() & 0x7f);

		System.arraycopy(SET_REVERSE, 0, result, offset, SET_REVERSE.length);

		offset += SET_REVERSE.length;

		switch (reverse) {
		case REVERSE_CANCEL:
			result[offset++] = REVERSE_DEFAULT[0];
			break;
		case REVERSE:
			result[offset++] = REVERSE[0];
			break;
		}

		System.arraycopy(SELECT_CHARA_SIZE, 0, result, offset, SELECT_CHARA_SIZE.length);

		offset += SELECT_CHARA_SIZE.length;


		result[offset++] = (byte) (scale.getValue() & 0x7f);

		switch (alignment) {
		case ALIGNMENT_LEFT:
		case ALIGNMENT_CENTER:
		case ALIGNMENT_RIGHT:
			System.arraycopy(SET_POSITION, 0, result, offset, SET_POSITION.length);
			offset += SET_POSITION.length;
			result[offset] = (byte) (alignment.getValue() & 0x7f);
			break;
		}
		return result;
	}

	@Override
	protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleSize) throws PrinterException {
		return getPrinterCommandBarcodeModuleSize(moduleSize, NwRatio.NWRATIO_1TO2_5);
	}

	@Override
	protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleSize, NwRatio nwRatio) throws PrinterException {
		byte[] commandBarcodeModuleSize = new byte[BARCODE_HORIZONTAL_SIZE.length + BARCODE_NW_RATIO.length + 2];

		System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, commandBarcodeModuleSize, 0,
				BARCODE_HORIZONTAL_SIZE.length);

		int offset = BARCODE_HORIZONTAL_SIZE.length;

		commandBarcodeModuleSize[offset++] = (byte) (moduleSize.getValue() & 0x7f);

		System.arraycopy(BARCODE_NW_RATIO, 0, commandBarcodeModuleSize, offset, BARCODE_NW_RATIO.length);

		offset += BARCODE_NW_RATIO.length;
		commandBarcodeModuleSize[offset] = (byte) (nwRatio.getValue() - 11 & 0x7f);

		return commandBarcodeModuleSize;
	}

	private byte[] getCommandFunctionSettingResponse() {
		return FUNCTION_SET_RESPONCE;
	}

	private byte[] getCommandReadingBluetoothDeviceName(){

		return READING_BLUETOOTH_DEVICE_NAME;

	}

	protected void setRealTimeCommand() throws PrinterException {
		mPortManager.send(1, REAL_TIME_COMMAND, mSendTimeout);
	}

	@Override
	protected void analyzeReceiveData(int[] result, int waitCommand) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "analyzeReceiveData", 0);
		int funcid = 0;
		long end_time = 0;
		long time = 0;
		switch (waitCommand) {
		case 1:
			if (mPortManager instanceof TcpManager){
				mReceiveData = new byte[21];
			} else {
				mReceiveData = new byte[8];
			}
			mReceiveOffset = 0;
			funcid = 6;
			break;
		case 2:
			funcid = 13;
			break;
		case 3:
		case 4:
		case 5:
			mReceiveData = new byte[8];
			mReceiveOffset = 0;
			funcid = 13;
			break;

		case 8:
			mReceiveData = new byte[82];
			mReceiveOffset = 0;
			funcid = 1;
			break;

		case 9:
			mReceiveData = new byte[4];
			mReceiveOffset = 0;
			funcid = 1;
			break;

		case 1000:
			funcid = 1;
			break;

		case COMMAND_PRINTER_RESET:

			if (mPortManager instanceof TcpManager){
				mReceiveData = new byte[21];
			} else {
				mReceiveData = new byte[1];
			}
			mReceiveOffset = 0;

			LogCatUtil.debug(CLASS_NAME, "analyzeReceiveData", 2, "mReceiveData = " + mReceiveData.toString());

			funcid = 12;
			break;

		default:
			break;

		}

		end_time = new Date().getTime() + mReceiveTimeout;

		boolean checkResponse = false;
		byte[] tempResult;
		while (true) {
			time = new Date().getTime();
			tempResult = mPortManager.receive(funcid, (int) (end_time - time));

			checkResponse = checkPrinterResponse(result, tempResult, waitCommand);

			if (checkResponse) {
				break;
			}

		}

		LogCatUtil.debug(CLASS_NAME, "analyzeReceiveData", 1);
	}

	@Override
	protected void analyzeReceiveData(int[] result, int waitCommand, int timeoutperiod) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "analyzeReceiveData", 0);
		int funcid = 0;
		long end_time = 0;
		long time = 0;

		switch (waitCommand) {
		case 9:
			mReceiveData = new byte[4];
			mReceiveOffset = 0;
			funcid = 1;
			break;

		default:
			break;

		}

		end_time = new Date().getTime() + timeoutperiod;

		boolean checkResponse = false;
		byte[] tempResult;

		while (true) {
			time = new Date().getTime();
			tempResult = mPortManager.receive(funcid, (int) (end_time - time));

			checkResponse = checkPrinterResponse(result, tempResult, waitCommand);

			if (checkResponse) {
				break;
			}

		}

		LogCatUtil.debug(CLASS_NAME, "analyzeReceiveData", 1);
	}

	@Override
	protected void analyzeReceiveData(ArrayList<String> result, int waitCommand) throws PrinterException {

		int funcid = 0;
		long end_time = 0;
		long time = 0;

		switch (waitCommand) {
		case 6:
			mReceiveData = new byte[128];
			mReceiveOffset = 0;
			funcid = 13;
			break;

		default:
			break;

		}

		end_time = new Date().getTime() + mReceiveTimeout;

		boolean checkResponse = false;
		byte[] tempResult;

		while (true) {
			time = new Date().getTime();
			tempResult = mPortManager.receive(funcid, (int) (end_time - time));

			checkResponse = checkPrinterResponse(result, tempResult, waitCommand);

			if (checkResponse) {
				break;
			}

		}

	}

	@Override
	protected void analyzeReceiveData(char[] result, int waitCommand) throws PrinterException {

		int funcid = 0;
		long end_time = 0;
		long time = 0;

		switch (waitCommand) {
		case 13:
			mReceiveData = new byte[33];
			mReceiveOffset = 0;
			funcid = 13;
			break;

		default:
			break;

		}

		end_time = new Date().getTime() + mReceiveTimeout;

		boolean checkResponse = false;
		byte[] tempResult;

		while (true) {
			time = new Date().getTime();
			tempResult = mPortManager.receive(funcid, (int) (end_time - time));

			checkResponse = checkPrinterResponse(result, tempResult, waitCommand);

			if (checkResponse) {
				break;
			}

		}

	}

	protected void analyzeReceiveData(byte[] result, int waitCommand) throws PrinterException {

		int funcid = 0;
		long end_time = 0;
		long time = 0;

		switch (waitCommand) {
		case COMMAND_RESPONSE_FUNCTION_SETTING:
			mReceiveData = new byte[80];
			mReceiveOffset = 0;
			funcid = 1;
			break;

		default:
			break;

		}

		end_time = new Date().getTime() + mReceiveTimeout;

		boolean checkResponse = false;
		byte[] tempResult;

		while (true) {
			time = new Date().getTime();
			tempResult = mPortManager.receive(funcid, (int) (end_time - time));

			checkResponse = checkPrinterResponse(result, tempResult, waitCommand);

			if (checkResponse) {
				break;
			}

		}
	}

	private boolean checkPrinterResponse(int[] result, byte[] data, int command) throws PrinterException {

		boolean endFlag = false;

		LogCatUtil.debug(CLASS_NAME, "checkPrinterResponse", 0);

		if ((data != null) && (data.length != 0)) {

			if (command == 1) {

				if (mPortManager instanceof TcpManager){
					for (int i = 0; i < data.length; i++) {

						// 'S' starts a new TCP status packet
						if (data[i] == 'S'){

							mReceiveOffset = 0;

							mReceiveData[mReceiveOffset++] = data[i];

						} else {

							mReceiveData[mReceiveOffset++] = data[i];

							if (mReceiveOffset == 6){

								if (data[i] == (byte) 0xC0){
									result[0] = 0;
									endFlag = true;
									break;
								}

							} else if (mReceiveOffset == 21){

								byte[] buf = new byte[4];
								buf[0] = (byte) (((byte) (mReceiveData[20] & 0x0f) << 4) + (byte) (mReceiveData[19] & 0x0f));
								buf[1] = (byte) (((byte) (mReceiveData[18] & 0x0f) << 4) + (byte) (mReceiveData[17] & 0x0f));
								buf[2] = (byte) (((byte) (mReceiveData[16] & 0x0f) << 4) + (byte) (mReceiveData[15] & 0x0f));
								buf[3] = (byte) (((byte) (mReceiveData[14] & 0x0f) << 4) + (byte) (mReceiveData[13] & 0x0f));

								DataInputStream dis = null;
								try {
									dis = new DataInputStream(new ByteArrayInputStream(buf));
									result[0] = dis.readInt();
								} catch (final IOException e1) {
									result[0] = 0;
								} finally {
									if (dis != null) {
										try {
											dis.close();
										} catch (final IOException e) {

										}
									}
								}
								endFlag = true;
								break;

							}

						}

					}

				} else {
					for (int i = 0; i < data.length; i++) {

						// 0xCX starts a status block, 0xDX continues it
						if ((data[i] & 0xf0) == 0xc0) {

							mReceiveOffset = 0;

							mReceiveData[mReceiveOffset++] = (byte) (data[i] & 0x0f);

						} else if (mReceiveOffset > 0 && (data[i] & 0xf0) == 0xd0) {

							mReceiveData[mReceiveOffset++] = (byte) (data[i] & 0x0f);

							if (mReceiveOffset == 8) {

								byte[] buf = new byte[4];
								buf[0] = (byte) ((mReceiveData[7] << 4) + mReceiveData[6]);
								buf[1] = (byte) ((mReceiveData[5] << 4) + mReceiveData[4]);
								buf[2] = (byte) ((mReceiveData[3] << 4) + mReceiveData[2]);
								buf[3] = (byte) ((mReceiveData[1] << 4) + mReceiveData[0]);

								DataInputStream dis = null;
								try {
									dis = new DataInputStream(new ByteArrayInputStream(buf));
									result[0] = dis.readInt();
								} catch (final IOException e1) {
									result[0] = 0;
								} finally {
									if (dis != null) {
										try {
											dis.close();
										} catch (final IOException e) {

										}
									}
								}
								endFlag = true;
								break;

							}
						} else if ((data[i] & 0xf0) != 0x10){
							mReceiveOffset = 0;
						}
					}
				}

			} else if (command == 2) {

				// execution response: 0x8X whose low nibble matches the request
				for (int i = 0; i < data.length; i++) {
					final int value = data[i] & 0xff;
					if (value >= 0x80 && value <= 0x8f && (result[0] & 0x0f) == (data[i] & 0x0f)) {
						result[0] = value;
						endFlag = true;
					}
				}

			} else if (command == 3 || command == 4 || command == 5) {
				for (int i = 0; i < data.length; i++) {

					if ((data[i] & 0xff) == 0x0e) {

						mReceiveOffset = 0;

					} else if ((data[i] & 0xff) == 0x00) {

						if (mReceiveOffset == 8) {

							byte[] buf = new byte[4];
							buf[0] = (byte) ((mReceiveData[7] << 4) + mReceiveData[6]);
							buf[1] = (byte) ((mReceiveData[5] << 4) + mReceiveData[4]);
							buf[2] = (byte) ((mReceiveData[3] << 4) + mReceiveData[2]);
							buf[3] = (byte) ((mReceiveData[1] << 4) + mReceiveData[0]);

							DataInputStream dis = null;
							try {
								dis = new DataInputStream(new ByteArrayInputStream(buf));
								result[0] = dis.readInt();
							} catch (final IOException e1) {
								result[0] = 0;
							} finally {
								if (dis != null) {
									try {
										dis.close();
									} catch (final IOException e) {

									}
								}
							}
							endFlag = true;
							break;

						}
					} else if ((data[i] & 0xf0) == 0xf0 || (data[i] & 0xf0) == 0xe0) {
						if (mReceiveOffset < mReceiveData.length) {
							mReceiveData[mReceiveOffset++] = (byte) (data[i] & 0x0f);
						} else {
							mReceiveOffset = 0;
						}
					} else if ((data[i] & 0xf0) != 0x10) {
						mReceiveOffset = 0;
					}
				}

			} else if (command == 8) {
				for (int i = 0; i < data.length; i++) {

					if ((data[i] & 0xff) == 0x0e) {

						mReceiveOffset = 0;

					} else if ((data[i] & 0xff) == 0x00) {

						if (mReceiveOffset == 80) {
							for (int j = 0; j < 40; j++) {
								result[j] = (byte) ((mReceiveData[(2 * j) + 1] << 4) + mReceiveData[2 * j]);
							}
							endFlag = true;
							break;
						}
					} else if ((data[i] & 0xf0) == 0xf0 || (data[i] & 0xf0) == 0xe0) {
						if (mReceiveOffset < mReceiveData.length) {
							mReceiveData[mReceiveOffset++] = (byte) (data[i] & 0x0f);
						} else {
							mReceiveOffset = 0;
						}
					} else if ((data[i] & 0xf0) != 0x10) {
						mReceiveOffset = 0;
					}
				}
			} else if (command == 9) {
				for (int i = 0; i < data.length; i++) {

					if ((data[i] & 0xff) == 0x0e) {

						mReceiveOffset = 0;

					} else if ((data[i] & 0xff) == 0x00) {

						if (mReceiveOffset == PRINTER_ID_SIZE * 2) {
							result[0] = (byte) ((mReceiveData[1] << 4) + mReceiveData[0]);
							endFlag = true;
							break;
						}

					} else if ((data[i] & 0xf0) == 0xf0 || (data[i] & 0xf0) == 0xe0) {
						if (mReceiveOffset < mReceiveData.length) {
							mReceiveData[mReceiveOffset++] = (byte) (data[i] & 0x0f);
						} else {
							mReceiveOffset = 0;
						}
					} else if ((data[i] & 0xf0) != 0x10) {
						mReceiveOffset = 0;
					}
				}
			} else if (command == 1000) {
				for (int i = 0; i < data.length; i++) {
					if ((data[i] & 0xff) == 0xb2) {
						result[0] = data[i];
						endFlag = true;
					}
				}
			} else if (command == COMMAND_PRINTER_RESET) {
				if (mPortManager instanceof TcpManager){

					for (int i = 0; i < data.length; i++) {

						if (data[i] == 'S'){

							mReceiveOffset = 0;

							mReceiveData[mReceiveOffset++] = data[i];

						} else {

							mReceiveData[mReceiveOffset++] = data[i];

							if (mReceiveOffset == 6){

								if (data[i] == (byte) 0xC0){
									result[0] = 0;
									endFlag = true;
									break;
								}

							} else if (mReceiveOffset == 21){

								byte[] buf = new byte[4];
								buf[0] = (byte) (((byte) (mReceiveData[20] & 0x0f) << 4) + (byte) (mReceiveData[19] & 0x0f));
								buf[1] = (byte) (((byte) (mReceiveData[18] & 0x0f) << 4) + (byte) (mReceiveData[17] & 0x0f));
								buf[2] = (byte) (((byte) (mReceiveData[16] & 0x0f) << 4) + (byte) (mReceiveData[15] & 0x0f));
								buf[3] = (byte) (((byte) (mReceiveData[14] & 0x0f) << 4) + (byte) (mReceiveData[13] & 0x0f));

								DataInputStream dis = null;
								try {
									dis = new DataInputStream(new ByteArrayInputStream(buf));
									result[0] = dis.readInt();
								} catch (final IOException e1) {
									result[0] = 0;
								} finally {
									if (dis != null) {
										try {
											dis.close();
										} catch (final IOException e) {

										}
									}
								}
								endFlag = true;
								break;

							}

						}

					}

				} else if (mPortManager instanceof BluetoothManager) {
					for (int i = 0; i < data.length; i++) {

						if ((data[i] & 0xff) == 0xb3) {

							result[0] = data[i];
							endFlag = true;

						}
					}
				} else {
					for (int i = 0; i < data.length; i++) {

						if ((data[i] & 0xff) == 0xb1) {

							result[0] = data[i];
							endFlag = true;

						}
					}
				}

			}
			LogCatUtil.debug(CLASS_NAME, "checkPrinterResponse", 1);
		}
		return endFlag;
	}

	private boolean checkPrinterResponse(ArrayList<String> result, byte[] data, int command) throws PrinterException {

		boolean endFlag = false;

		if ((data != null) && (data.length != 0)) {

			if (command == 6) {

				for (int i = 0; i < data.length; i++) {

					if ((data[i] & 0xff) == 0x02) {

						mReceiveOffset = 0;

					} else if ((data[i] & 0xff) == 0x00) {

						int offset = mReceiveOffset - 1;

						for (int j = 1; j < offset; j += 2) {
							result.add(new String(mReceiveData, j, 2));
						}

						// acknowledge the response
						byte[] buf = new byte[1];
						buf[0] = 0x06;
						mPortManager.send(13, buf, 0, 1, mSendTimeout);

						endFlag = (mReceiveData[0] == 0x40);

						return endFlag;

					} else if (data[i] >= 32 && data[i] <= 127) {
						if (mReceiveOffset < mReceiveData.length) {
							mReceiveData[mReceiveOffset++] = data[i];
						} else {
							mReceiveOffset = 0;
						}
					} else if ((data[i] & 0xf0) != 0x10) {
						mReceiveOffset = 0;
					}
				}

			}
		}

		return endFlag;
	}

	private boolean checkPrinterResponse(char[] result, byte[] data, int command) throws PrinterException {

		boolean endFlag = false;

		if (data != null && data.length != 0) {

			if (command == 13) {

				for (int i = 0; i < data.length; i++) {

					if ((data[i] & 0xff) == 0x02) {
						mReceiveOffset = 0;
					} else if ((data[i] & 0xff) == 0) {
						for (int j = 0; j < mReceiveOffset; j++) {

							result[j] = (char) mReceiveData[j];

						}

						if (mReceiveOffset == 32) {

							result[32 + 1] = '\0';
						}

						endFlag = true;

						return endFlag;
					} else if (data[i] >= 32 && data[i] <= 127) {

						if (mReceiveOffset < mReceiveData.length) {
							mReceiveData[mReceiveOffset++] = data[i];
						} else {
							mReceiveOffset = 0;
						}

					}
				}
			}
		}

		return endFlag;
	}

	private boolean checkPrinterResponse(byte[] result, byte[] data, int command) throws PrinterException {

		boolean endFlag = false;

		if ((data != null) && (data.length != 0)) {

			if (command == COMMAND_RESPONSE_FUNCTION_SETTING) {
				for (int i = 0; i < data.length; i++) {

					if ((data[i] & 0xff) == 0x0e) {

						mReceiveOffset = 0;

					} else if ((data[i] & 0xff) == 0x00) {

						endFlag = true;
						// two received nibbles make one setting byte
						for (int j = 0; (2 * j) < mReceiveData.length; j++) {

							result[j] = (byte) (((byte) ((mReceiveData[(2 * j) + 1]) & 0x0f) << 4) + (byte) ((mReceiveData[2 * j]) & 0x0f));

						}

						break;

					} else {

						if (mReceiveOffset < mReceiveData.length) {
							mReceiveData[mReceiveOffset++] = data[i];
						} else {
							mReceiveOffset = 0;
						}
					}
				}
			}
		}

		return endFlag;
	}

	@Override
	protected boolean checkImageFileSize(int func, int width, int height) {

		boolean result = false;

		switch (func) {

		case 200:
			
			if (width <= PRINT_RASTER_BIT_IMAGE_MAX_WIDTH && height <= PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT) {
				if (width <= mMaxPrintSpan || height <= mMaxPrintSpan) {
					result = true;
				}
			}
			break;
		case 10:

			if (width <= REGISTER_STAMP_MAX_WIDTH && height <= REGISTER_STAMP_MAX_HEIGHT) {
				if (width <= mMaxPrintSpan || height <= mMaxPrintSpan) {
					result = true;

				}
			}
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline, CharacterFont characterFont,
			CharacterScale scale) throws PrinterException {

		throw new PrinterException(-1, "Failed to get handle.");
	}


	@Override
	public void printBarcode(BarcodeSymbol symbol, String data, ModuleSize moduleSize, int height, HriPosition hriPosition,
			CharacterFont hriFont, PrintAlignment alignment) throws PrinterException {

		if (!isConnect()) {
			throw new PrinterException(-12, "Port closed.");
		}

		final NwRatio nwRatio = NwRatio.NWRATIO_1TO2_5;
		checkParamPrintBarcode(symbol, data, moduleSize, height, nwRatio);

		printBarcodeProcess(symbol, data, moduleSize, height, hriPosition, hriFont, alignment, nwRatio);

	}



	@Override
	protected void checkParamPrintBarcode(BarcodeSymbol symbol, String data, ModuleSize moduleSize, int height,
			NwRatio nwRatio) throws PrinterException {
		final int size = data.length();

		if (BARCODE_PARAMETER_TYPE == BARCODE_PARAMETER_TYPE_MP_B && symbol == BarcodeSymbol.BARCODE_SYMBOL_GS1_EXPANDED) {
			if (MAX_GS1_EXPANDED_SIZE < size) {
				final String exceptionMessage = String.format("Barcode data size is over %d bytes.", MAX_GS1_EXPANDED_SIZE);
				throw new PrinterException(-102, exceptionMessage);
			}
		} else {
			if (BARCODE_SIZE_MAX < size) {
				final String exceptionMessage = String.format("Barcode data size is over %d bytes.", BARCODE_SIZE_MAX);
				throw new PrinterException(-102, exceptionMessage);
			}
		}

		switch (moduleSize) {
		case BARCODE_MODULE_WIDTH_2:
		case BARCODE_MODULE_WIDTH_3:
		case BARCODE_MODULE_WIDTH_4:
		case BARCODE_MODULE_WIDTH_5:
		case BARCODE_MODULE_WIDTH_6:
			break;
		default:
			throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
		}

		if (height < 0x01 || 0xff < height) {
			final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "height");
			throw new PrinterException(-9999, exceptionMessage);
		}
		switch (nwRatio) {
		case NWRATIO_1TO2:
		case NWRATIO_1TO2_5:
		case NWRATIO_1TO3:
			break;
		default:
			throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "nwRatio"));
		}

		switch (symbol) {
		case BARCODE_SYMBOL_CODE39:

			patternCheck(data, "^[ \\$%\\+\\-\\./0-9A-Z]+$");

			break;
		case BARCODE_SYMBOL_ITF:

			if ((size % 2) != 0) {
				final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data length");
				throw new PrinterException(-9999, exceptionMessage);
			}

			patternCheck(data, "^[0-9]+$");
			break;
		case BARCODE_SYMBOL_EAN13:
		case BARCODE_SYMBOL_JAN13:
			if (size != 0xc && size != 0xd) {
				final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data length");
				throw new PrinterException(-9999, exceptionMessage);
			}

			patternCheck(data, "^[0-9]+$");

			break;
		case BARCODE_SYMBOL_EAN8:
		case BARCODE_SYMBOL_JAN8:
			if (size != 0x07 && size != 0x08) {
				final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data length");
				throw new PrinterException(-9999, exceptionMessage);
			}

		patternCheck(data, "^[0-9]+$");

			break;
		case BARCODE_SYMBOL_UPC_A:
		case BARCODE_SYMBOL_UPC_E:
			if (size != 0x0b && size != 0x0c) {
				final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data length");
				throw new PrinterException(-9999, exceptionMessage);
			}

		patternCheck(data, "^[0-9]+$");

			break;
		case BARCODE_SYMBOL_CODABAR:


		patternCheck(data, "^[A-D][0-9\\+\\./:\\$\\-]+[A-D]$");

			break;
		case BARCODE_SYMBOL_EAN13_ADDON:
		case BARCODE_SYMBOL_JAN13_ADDON:


			if (size != 0xe && size != 0xf
					&& size != 0x11 && size != 0x12) {
				final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data length");
				throw new PrinterException(-9999, exceptionMessage);
			}

		patternCheck(data, "^[0-9]+$");

			break;

		case BARCODE_SYMBOL_GS1_OMNI_DIRECTIONAL:

			if (BARCODE_PARAMETER_TYPE == BARCODE_PARAMETER_TYPE_MP_B) {

				if (height < (GS1_OMNI_HEIGHT_MIN * moduleSize.getValue())) {
					final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "height");
					throw new PrinterException(-9999, exceptionMessage);
				}

				if (size != GS1_STACKED_SIZE) {
					final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data length");
					throw new PrinterException(-9999, exceptionMessage);
				}

			patternCheck(data, "^[0-9]+$");

			}
			break;


		case BARCODE_SYMBOL_GS1_TRUNCATED:
			if (BARCODE_PARAMETER_TYPE == BARCODE_PARAMETER_TYPE_MP_B) {
				if (height < (13 * moduleSize.getValue())) {
					final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "height");
					throw new PrinterException(-9999, exceptionMessage);
				}

				if (size != GS1_STACKED_SIZE) {
					final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data length");
					throw new PrinterException(-9999, exceptionMessage);
				}

			patternCheck(data, "^[0-9]+$");

			}
			break;
		case BARCODE_SYMBOL_GS1_LIMITED:
			if (BARCODE_PARAMETER_TYPE == BARCODE_PARAMETER_TYPE_MP_B) {
				if (height < (10 * moduleSize.getValue())) {
					final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "height");
					throw new PrinterException(-9999, exceptionMessage);
				}

				if (size != GS1_STACKED_SIZE) {
					final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data length");
					throw new PrinterException(-9999, exceptionMessage);
				}

			patternCheck(data, "^[0-9]+$");

			}
			break;
		case BARCODE_SYMBOL_GS1_EXPANDED:
			if (BARCODE_PARAMETER_TYPE == BARCODE_PARAMETER_TYPE_MP_B) {
				if (height < (34 * moduleSize.getValue())) {
					final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "height");
					throw new PrinterException(-9999, exceptionMessage);
				}

			patternCheck(data, "^[\\u0020-\\u0022\\u0025-\\u005A\\u005F-\\u007B]+$");

			}
			break;

		default:
			final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "barcode Symbol");
			throw new PrinterException(-9999, exceptionMessage);
		}
	}


	@Override
	protected void checkParamPrintBarcode(BarcodeSymbol symbol, byte[] data, ModuleSize moduleSize, int height) throws PrinterException{

		if (data.length > BARCODE_SIZE_MAX) {
			final String exceptionMessage = String.format("Barcode data size is over %d bytes.", BARCODE_SIZE_MAX);
			throw new PrinterException(-102, exceptionMessage);
		}

		switch (moduleSize) {
		case BARCODE_MODULE_WIDTH_2:
		case BARCODE_MODULE_WIDTH_3:
		case BARCODE_MODULE_WIDTH_4:
		case BARCODE_MODULE_WIDTH_5:
		case BARCODE_MODULE_WIDTH_6:
			break;
		default:
			throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
		}

		if (height < 0x01 || 0xff < height) {
			final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "height");
			throw new PrinterException(-9999, exceptionMessage);
		}

		switch (symbol) {
		case BARCODE_SYMBOL_CODE93:
			for (int i = 0; i < data.length - 1; i++) {
				int value = data[i] & 0xff;
				if(0 <= value && value <= 46 ){
					continue;
				}else{
					final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data length");
					throw new PrinterException(-9999, exceptionMessage);
				}
			}

			if((data[data.length - 1] & 0xff) < 47){
				final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data");
				throw new PrinterException(-9999, exceptionMessage);
			}

			break;
		case BARCODE_SYMBOL_CODE128:
			if ((data[0] & 0xff) < 103 || 105 < (data[0] & 0xff)) {
				final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data");
				throw new PrinterException(-9999, exceptionMessage);
			}

			if(data.length < 3){
				final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data length");
				throw new PrinterException(-9999, exceptionMessage);
			}

			for (int i = 1; i < data.length - 1; i++) {
				int value = data[i] & 0xff;
				if(0 <= value && value <= 102 ){
					continue;
				}else{
					final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data");
					throw new PrinterException(-9999, exceptionMessage);
				}
			}

			if((data[data.length - 1] & 0xff) < 103){
				final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "data");
				throw new PrinterException(-9999, exceptionMessage);
			}
			break;
		default:
			final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "barcode Symbol");
			throw new PrinterException(-9999, exceptionMessage);
		}
	}

	@Override
	protected void checkParamPrintQRcode(int size, ErrorCorrection errorCorrection, ModuleSize position, QrModel forwardMode) throws PrinterException{

		checkModelIndependentParamPrintQRcode(size, errorCorrection, forwardMode);

		if (QRCODE_PARAMETER_TYPE == 1) {

			switch (position) {
			case QR_MODULE_SIZE_2:
			case QR_MODULE_SIZE_3:
			case QR_MODULE_SIZE_4:
			case QR_MODULE_SIZE_5:
			case QR_MODULE_SIZE_6:
			case QR_MODULE_SIZE_7:
			case QR_MODULE_SIZE_8:
			case QR_MODULE_SIZE_9:
			case QR_MODULE_SIZE_10:
			case QR_MODULE_SIZE_11:
				break;
			default:
				throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
			}

		} else if (QRCODE_PARAMETER_TYPE == 2) {
			switch (position) {
			case QR_MODULE_SIZE_2:
			case QR_MODULE_SIZE_3:
			case QR_MODULE_SIZE_4:
			case QR_MODULE_SIZE_5:
			case QR_MODULE_SIZE_6:
			case QR_MODULE_SIZE_7:
			case QR_MODULE_SIZE_8:
			case QR_MODULE_SIZE_9:
			case QR_MODULE_SIZE_10:
			case QR_MODULE_SIZE_11:
			case QR_MODULE_SIZE_12:
			case QR_MODULE_SIZE_13:
			case QR_MODULE_SIZE_14:
			case QR_MODULE_SIZE_15:
			case QR_MODULE_SIZE_16:
				break;
			default:
				throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
			}
		}
	}

	@Override
	protected void checkParamPrintDataMatrix(int size, DataMatrixModule symbol, ModuleSize moduleSize) throws PrinterException{

		checkParameterPrintDataMatrix(size, symbol);

		if (DATAMATRIX_PARAMETER_TYPE == 1) {
			switch (moduleSize) {
			case DATAMATRIX_MODULE_SIZE_2:
			case DATAMATRIX_MODULE_SIZE_3:
			case DATAMATRIX_MODULE_SIZE_4:
			case DATAMATRIX_MODULE_SIZE_5:
			case DATAMATRIX_MODULE_SIZE_6:
			case DATAMATRIX_MODULE_SIZE_7:
			case DATAMATRIX_MODULE_SIZE_8:
			case DATAMATRIX_MODULE_SIZE_9:
			case DATAMATRIX_MODULE_SIZE_10:
			case DATAMATRIX_MODULE_SIZE_11:
				break;
			default:
				throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
			}

		} else {
			switch (moduleSize) {
			case DATAMATRIX_MODULE_SIZE_2:
			case DATAMATRIX_MODULE_SIZE_3:
			case DATAMATRIX_MODULE_SIZE_4:
			case DATAMATRIX_MODULE_SIZE_5:
			case DATAMATRIX_MODULE_SIZE_6:
			case DATAMATRIX_MODULE_SIZE_7:
			case DATAMATRIX_MODULE_SIZE_8:
			case DATAMATRIX_MODULE_SIZE_9:
			case DATAMATRIX_MODULE_SIZE_10:
			case DATAMATRIX_MODULE_SIZE_11:
			case DATAMATRIX_MODULE_SIZE_12:
			case DATAMATRIX_MODULE_SIZE_13:
			case DATAMATRIX_MODULE_SIZE_14:
			case DATAMATRIX_MODULE_SIZE_15:
			case DATAMATRIX_MODULE_SIZE_16:
				break;
			default:
				throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
			}

		}

	}

	@Override
	protected void checkParamPrintPDF417(int option, ErrorCorrection errorCorrection, int rows, int columns, ModuleSize moduleSize, int truncated, Pdf417Symbol columnType) throws PrinterException {
		checkParameterPrintPDF417(option, errorCorrection, rows, columns, truncated, columnType,
				String.format("PDF417 data size is over %d bytes.", PDF417_DATA_SIZE_MAX), PDF417_DATA_SIZE_MAX,
				PDF417_MODULE_HEIGHT_MIN, PDF417_MODULE_HEIGHT_MAX);
		if (PDF417_PARAMETER_TYPE == 1) {

			switch (moduleSize) {
			case PDF417_MODULE_WIDTH_2:
			case PDF417_MODULE_WIDTH_3:
			case PDF417_MODULE_WIDTH_4:
				break;
			default:
				throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
			}

		} else {
			switch (moduleSize) {
			case PDF417_MODULE_WIDTH_2:
			case PDF417_MODULE_WIDTH_3:
			case PDF417_MODULE_WIDTH_4:
			case PDF417_MODULE_WIDTH_5:
			case PDF417_MODULE_WIDTH_6:
			case PDF417_MODULE_WIDTH_7:
			case PDF417_MODULE_WIDTH_8:
				break;
			default:
				throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
			}
		}

	}


	@Override
	public void printGS1DataBarStacked(String data, ModuleSize moduleSize, PrintAlignment position) throws PrinterException {
		if (!isConnect()) {
			throw new PrinterException(-12, "Port closed.");
		}

		final byte[] symbolData = getTextBinaryData(data);

		checkParamPrintGS1DataBarStacked(symbolData, moduleSize);

		final byte[] fixedSizeCmd = getPrinterCommand(1100);

		printGS1DataBarCreateCommandAndSend(25, fixedSizeCmd, moduleSize, position, symbolData);
	}

	@Override
	public void printGS1DataBarStackedOmnidirectional(String data, int moduleHeight, ModuleSize moduleSize, PrintAlignment position) throws PrinterException {
		if (!isConnect()) {
			throw new PrinterException(-12, "Port closed.");
		}

		final byte[] symbolData = getTextBinaryData(data);

		checkParamPrintGS1DataBarStackedOmnidirectional(symbolData, moduleHeight, moduleSize);
		final byte[] stackedCmd = getPrinterCommand(1101, moduleHeight);

		printGS1DataBarCreateCommandAndSend(26, stackedCmd, moduleSize, position, symbolData);

	}

	@Override
	public void printGS1DataBarExpandedStacked(String data, int column, ModuleSize moduleSize, PrintAlignment position) throws PrinterException {
		if (!isConnect()) {
			throw new PrinterException(-12, "Port closed.");
		}

		final byte[] symbolData = getTextBinaryData(data);

		checkParamPrintGS1DataBarExpandedStacked(symbolData, column, moduleSize);
		final byte[] epandedCmd = getPrinterCommand(1102, column);
		printGS1DataBarCreateCommandAndSend(27, epandedCmd, moduleSize, position, symbolData);
	}

	private void printGS1DataBarCreateCommandAndSend(int symbol, byte[] cmd, ModuleSize moduleSize, PrintAlignment position, byte[] data) throws PrinterException{
		final byte[] command = new byte[1];
		command[0] = (byte) data.length;

		byte[] send_data = null;

		send_data = joinByteArrays(send_data, getPrinterCommand(701, moduleSize.getValue()));
		send_data = joinByteArrays(send_data, getPrinterCommand(503, position.getValue()));
		send_data = joinByteArrays(send_data, cmd);
		send_data = joinByteArrays(send_data, command);
		send_data = joinByteArrays(send_data, data);
		send_data = joinByteArrays(send_data, getPrinterCommand(503, PrintAlignment.ALIGNMENT_LEFT.getValue()));

		try {
			sendAndReconnect(symbol, preprocessor(symbol), send_data, mSendTimeout);
		} catch (Throwable e) {
			postprocessor(symbol, false);
			throw e;
		}
		postprocessor(symbol, true);

	}

	@Override
	protected void checkParamPrintGS1DataBarStacked(byte[] data, ModuleSize moduleSize) throws PrinterException{
		if (GS1_STACKED_PARAMETER_TYPE == 1) {
			throw new PrinterException(-1, "The port which cannot be used was specified.");
		}
		if (data.length != GS1_STACKED_SIZE) {
			throw new PrinterException(-102, "Parameter is invalid.");
		}
		for (int i = 0; i < data.length; i++) {
			if (data[i] < '0' || '9' < data[i]) {
				throw new PrinterException(-9999, "Parameter is invalid.");
			}
		}

		switch (moduleSize) {
		case GS1DATABAR_MODULE_SIZE_2:
		case GS1DATABAR_MODULE_SIZE_3:
		case GS1DATABAR_MODULE_SIZE_4:
		case GS1DATABAR_MODULE_SIZE_5:
		case GS1DATABAR_MODULE_SIZE_6:
		case GS1DATABAR_MODULE_SIZE_7:
		case GS1DATABAR_MODULE_SIZE_8:
		case GS1DATABAR_MODULE_SIZE_9:
		case GS1DATABAR_MODULE_SIZE_10:
		case GS1DATABAR_MODULE_SIZE_11:
		case GS1DATABAR_MODULE_SIZE_12:
		case GS1DATABAR_MODULE_SIZE_13:
		case GS1DATABAR_MODULE_SIZE_14:
		case GS1DATABAR_MODULE_SIZE_15:
		case GS1DATABAR_MODULE_SIZE_16:
			break;
		default:
			throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
		}

	}

	@Override
	protected void checkParamPrintGS1DataBarStackedOmnidirectional(byte[] data, int moduleHeight, ModuleSize moduleSize) throws PrinterException{
		if (GS1_STACKED_PARAMETER_TYPE == 1) {
			throw new PrinterException(-1, "The port which cannot be used was specified.");
		}
		if (data.length != GS1_STACKED_SIZE) {
			throw new PrinterException(-102, "Parameter is invalid.");
		}
		for (int i = 0; i < data.length; i++) {
			if (data[i] < '0' || '9' < data[i]) {
				throw new PrinterException(-9999, "Parameter is invalid.");
			}
		}
		switch (moduleSize) {
		case GS1DATABAR_MODULE_SIZE_2:
		case GS1DATABAR_MODULE_SIZE_3:
		case GS1DATABAR_MODULE_SIZE_4:
		case GS1DATABAR_MODULE_SIZE_5:
		case GS1DATABAR_MODULE_SIZE_6:
		case GS1DATABAR_MODULE_SIZE_7:
		case GS1DATABAR_MODULE_SIZE_8:
		case GS1DATABAR_MODULE_SIZE_9:
		case GS1DATABAR_MODULE_SIZE_10:
		case GS1DATABAR_MODULE_SIZE_11:
		case GS1DATABAR_MODULE_SIZE_12:
		case GS1DATABAR_MODULE_SIZE_13:
		case GS1DATABAR_MODULE_SIZE_14:
		case GS1DATABAR_MODULE_SIZE_15:
		case GS1DATABAR_MODULE_SIZE_16:

			break;
		default:
			throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
		}
		if (moduleHeight < GS1_OMNI_HEIGHT_MIN || MAX_GS1_EXPANDED_SIZE < moduleHeight) {
			throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleHeight"));
		}
	}

	@Override
	protected void checkParamPrintGS1DataBarExpandedStacked(byte[] data, int column, ModuleSize moduleSize) throws PrinterException{
		if(GS1_STACKED_PARAMETER_TYPE == 1){
			throw new PrinterException(-1, "The port which cannot be used was specified.");
		}
		if(data.length > MAX_GS1_EXPANDED_SIZE){
			throw new PrinterException(-102, "GS1 Databar data size is over " + MAX_GS1_EXPANDED_SIZE + " bytes.");
		}

		for(int i = 0; i < data.length; i++){
			if((0x23 <= data[i]) && (data[i] < 0x25) || (data[i] == 0x40) || (0x5B <= data[i]) && (data[i] < 0x5F) || (data[i] == 0x60) || (0x7B <= data[i]) ){
				throw new PrinterException(-9999, "Parameter is invalid.");
			}
		}

		if(column < 2 || 20 < column || (column % 2) == 1){
			throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "column"));
		}

		switch(moduleSize){
		case GS1DATABAR_MODULE_SIZE_2:
		case GS1DATABAR_MODULE_SIZE_3:
		case GS1DATABAR_MODULE_SIZE_4:
		case GS1DATABAR_MODULE_SIZE_5:
		case GS1DATABAR_MODULE_SIZE_6:
		case GS1DATABAR_MODULE_SIZE_7:
		case GS1DATABAR_MODULE_SIZE_8:
		case GS1DATABAR_MODULE_SIZE_9:
		case GS1DATABAR_MODULE_SIZE_10:
		case GS1DATABAR_MODULE_SIZE_11:
		case GS1DATABAR_MODULE_SIZE_12:
		case GS1DATABAR_MODULE_SIZE_13:
		case GS1DATABAR_MODULE_SIZE_14:
		case GS1DATABAR_MODULE_SIZE_15:
		case GS1DATABAR_MODULE_SIZE_16:

			break;
		default:
			throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));

		}

	}

	@Override
	public void printLogo(int n) throws PrinterException {
		throw new PrinterException(-1, "The port which cannot be used was specified.");

	}

	@Override
	public void unregisterLogo(int n) throws PrinterException {
		throw new PrinterException(-1, "The port which cannot be used was specified.");

	}

	@Override
	protected int countStyleNum(File file) throws PrinterException {

		final int count = FileUtil.countStyleNum(file);

		if (count > REGISTER_STYLE_SHEET_MAX_STYLE) {
			throw new PrinterException(-502, "The number of styles is over 64.");
		}

		return (count < 0) ? 0 : count;
	}

	@Override
	public void resetPrinter() throws PrinterException {

		if (!isConnect()) {
			throw new PrinterException(-12, "Port closed.");
		}

		try {
			boolean handle = preprocessor(12);

			deleteReceiveData(12);

			if (mPortManager instanceof UsbManager) {
				mPortManager.reset(mSendTimeout);
			} else {
				sendAndReconnect(12, handle, getPrinterCommand(COMMAND_PRINTER_RESET), mSendTimeout);
			}


			mChangeCodePage = true;
			mChangeInternationalCharacter = true;
			mChangeSelectImageLsbMsb = true;

			boolean bBT21Ver2 = mPortManager instanceof BluetoothManager;

			if (bBT21Ver2){
				mPortManager.closeConnection();
				postprocessor(12, false);
			}

			int[] result = new int[1];
			analyzeReceiveData(result, COMMAND_PRINTER_RESET);

			if (!bBT21Ver2) {

				mPortManager.closeConnection();

			}

		} finally {
			if (mPortManager instanceof TcpManager) {
				postprocessor(12, false);
			}
		}

	}

	private void analyzePrintSpan(final int paperWidth){

		switch (paperWidth) {
		case PRINT_SPAN_360:
			mMaxPrintSpan = MAX_PRINT_SPAN_360;
			break;
		case PRINT_SPAN_432:
			mMaxPrintSpan = MAX_PRINT_SPAN_432;
			break;
		case PRINT_SPAN_512:
			mMaxPrintSpan = MAX_PRINT_SPAN_512;
			break;
		case PRINT_SPAN_576:
			mMaxPrintSpan = MAX_PRINT_SPAN_576;
			break;
		default:
			mMaxPrintSpan = MAX_PRINT_SPAN_576;
			break;
		}
	}
	
	@Override
	protected void getBatteryStatus(int[] pStatus) throws PrinterException {
		if (!BATTERY_EQUIPPED) {
			final String exceptionMessage = String.format("Parameter is invalid.:%s is invalid.", "BATTERY_EQUIPPED");
			throw new PrinterException(-9999, exceptionMessage);
		}
		int[] printerStatus = new int[1];
		getStatus(printerStatus);
		// battery state is held in bits 20-22 of the status
		final int batteryMuskStatus = (printerStatus[0] & 0x700000) >> 20;
		switch (batteryMuskStatus) {
		case 1:
			pStatus[0] = 2;
			break;
		case 3:
			pStatus[0] = 1;
			break;
		case 7:
			pStatus[0] = 0;
			break;
		default:
			pStatus[0] = 3;
			break;
		}
	}
	
	@Override
	protected void setFunctionSettingValue(byte[] FSBuffer, int[] AreaRemain) throws PrinterException {

		if (FSBuffer == null) {
			throw new PrinterException(-9999, String.format("Parameter is invalid.:buffer size is less than %d.", FUNCTION_SETTING_RESPONSE_SIZE));
		}
		if (FSBuffer.length < FUNCTION_SETTING_RESPONSE_SIZE) {
			throw new PrinterException(-9999, String.format("Parameter is invalid.:buffer size is less than %d.", FUNCTION_SETTING_RESPONSE_SIZE));
		}

		for (int i = 0; i < FUNCTION_SETTING_RESPONSE_SIZE; i++) {
			FSBuffer[i] = (byte) (AreaRemain[i] & 0xff);
		}
	}
	
	@Override
	protected boolean checkFile(String path) throws PrinterException {
		return checkFiles(path, HTML_FILE_CAPABILITY);

	}
	
	@Override
	protected void sendImageFile(String absolutePath, PrintAlignment alignment, Dithering dithering) throws PrinterException {

		byte[] printData = null;

		Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		printData = getRasterBitImage(dithering, bitmap, width, height);

		int mode = 128;
		if (RLE_CAPABILITY) {
			try {
				final RLETool rleTool = new RLETool(printData, width);
				final boolean markerSet = rleTool.optimizePrintData();
				printData = rleTool.getCompressedData();

				if (markerSet) {
					mode = 64;
				}
			} catch (OutOfMemoryError e) {
				throw new PrinterException(-311, "Out of Memory.");
			}
		}

		sendRasterBitImage(printData, alignment, width, height, mode);

	}


	@Override
	public void buzzer(int time0, int time1) throws PrinterException {

		if (!BUZZER_CAPABILITY) {
			throw new PrinterException(-1, "The port which cannot be used was specified.");
		}
		super.buzzer(time0, time1);
	}

	@Override
	public void openDrawer(DrawerNum drawerNum, PulseWidth pulseWidth) throws PrinterException {

		if (!DRAWER_OPEN_CAPABILITY) {
			throw new PrinterException(-1, "The port which cannot be used was specified.");
		}
		super.openDrawer(drawerNum, pulseWidth);
	}
	
	@Override
	public void registerStyleSheet(String filePath, int rs) throws PrinterException {

		if (!REGISTER_STYLE_SHEET_CAPABILITY) {
			throw new PrinterException(-1, "The port which cannot be used was specified.");
		}
		super.registerStyleSheet(filePath, rs);
	}

	@Override
	public void unregisterStyleSheet(int rs) throws PrinterException {

		if (!UNREGISTER_STYLE_SHEET_CAPABILITY) {
			throw new PrinterException(-1, "The port which cannot be used was specified.");
		}
		super.unregisterStyleSheet(rs);

	}

	@Override
	protected boolean checkLogoId(int start, int end) {

		if ((start < REGISTER_STAMP_MIN_NUM) || (end < REGISTER_STAMP_MIN_NUM)) {
			return false;
		}

		if ((start > REGISTER_STAMP_MAX_NUM) || (end > REGISTER_STAMP_MAX_NUM)) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean checkStyleSheetNum(int rs) {

		if (rs < REGISTER_STYLE_SHEET_MIN_NUM) {
			return false;
		}

		if (rs > REGISTER_STYLE_SHEET_MAX_NUM) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean isStatusError(int status, int mask) {

		return (status & mask) != 0;

	}

}
