/*
 * Builds the byte command sequences for a printer and parses the bytes the printer sends back.
 * initializePrinter asks for a 254-byte function-setting response. If that response does not
 * arrive, it resets the printer on USB or sends blocks of zero bytes on other ports. It then
 * records the CPU and ROM IDs from the response and sends one setup sequence.
 * isCodePageFontPackage reads those IDs, so the international character set and code page checks
 * accept their extended values only after a response has been parsed. getPrinterCommand and
 * getPrinterCommandTextDecoration turn numbers and enums into fixed-layout commands,
 * analyzeReceiveData and checkPrinterResponse assemble responses in the shared
 * mReceiveData/mReceiveOffset state, and many base-class operations just throw a PrinterException.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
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
import com.brilavik.sdk.thermalprinter.printerenum.ModuleSize;
import com.brilavik.sdk.thermalprinter.printerenum.NwRatio;
import com.brilavik.sdk.thermalprinter.printerenum.Pdf417Symbol;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;
import com.brilavik.sdk.thermalprinter.printerenum.PulseWidth;
import com.brilavik.sdk.thermalprinter.printerenum.QrModel;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 本クラスは、ESC/P系機種の印刷命令制御を行うクラスです。
 *
 */
public class EscPPrinter extends PrinterBase {

	/******************************************************
	 *				定数
	 ******************************************************/
	/** このクラス名 */
	private static final String CLASS_NAME   = "EscPPrinter";
	/** 初回の応答解析のタイムアウト時間(ミリ秒)。 */
	private static final int TIMEOUT_BEFORE_RECOVERY = 500;
	/** 内蔵フォントの印刷コードページ(日本向け) */
	private static final int CODE_PAGE_JAPAN_DEFAULT = 1;
	/** 内蔵フォントの印刷コードページ(その他向け) */
	private static final int CODE_PAGE_OTHER_DEFAULT = 16;
	/** 受信バッファ解放のために送信するNULLデータのサイズ。 */
	private static final int NULL_DATA_SIZE = 10240;
	/** CPU バージョンがこの値の場合はCPU バージョンを判別しない。 */
	private static final int CPU_ID_UNSUPPORTED = 0xff;
	/** 原寸フォント */
	private static final int ROM_ID_ORIGINAL_FONTS = 0x00;
	/** 受信バッファ解放後の応答解析のタイムアウト時間(ミリ秒)。 */
	private static final int ANALYZE_SPAN = 100;
	/** 基本コマンド(お知らせ)の応答の長さ。 */
	private static final int	DIP_BATCH_RESPONSE_SIZE = 254;
	/** 基本コマンド(お知らせ)の応答のROM ID の値のインデックス。 */
	private static final int	DIP_BATCH_RESPONSE_ROM_ID_INDEX = 248;
	/** 基本コマンド(お知らせ)の応答のCPU ID の値のインデックス。 */
	private static final int	DIP_BATCH_RESPONSE_CPU_ID_INDEX = 253;
	/** 印刷コードページ切り替え対応フォントのROM ID */
	private static final int ROM_ID_CODE_PAGE_FONTS = 0x08;
	/** ロケール切り替え(国外向け) */
	private static final int INTERNATIONAL_CHARACTER_OTHER_DEFAULT = 0x00;
	/** ロケール切り替え(日本向け) */
	private static final int INTERNATIONAL_CHARACTER_JAPAN_DEFAULT = 0x08;
	/** 登録スタンプ番号の最大値 */
	private static final int REGISTER_STAMP_MAX_NUM = 127;
	/** 登録スタンプの最大高さ */
	private static final int REGISTER_STAMP_MAX_HEIGHT = 2047;
	/** 登録スタンプの最大幅 */
	private static final int REGISTER_STAMP_MAX_WIDTH = 1016;
	/** 登録スタンプコマンドの合計データサイズの制限 */
	private static final int REGISTER_STAMP_MAX_SIZE = 65535;
	/** PDF417の最大データサイズ */
	private static final int PDF417_DATA_SIZE_MAX = 1023;
	/** PDF417の１行あたりのモジュール数の最小値 */
	private static final int PDF417_MODULE_HEIGHT_MIN = 2;
	/** PDF417の１行あたりのモジュール数の最大値 */
	private static final int PDF417_MODULE_HEIGHT_MAX = 85;
	
	
	/******************************************************
	 *				変数
	 ******************************************************/
	/**
	 * プリンタの初期化コマンドを表す。
	 */
	private static final byte[] INITIALIZE_PRINTER
				= new byte[]{ 0x1B, 0x40 };

	//--------------------------------------------------------------------

	/**
	 * 印刷するビットイメージのビット順を設定するコマンドを表す。
	 * 1バイトのデータ(IMAGE_MSBまたはIMAGE_LSBの値)が必要。
	 */
	private static final byte[] SELECT_IMAGE_LSB_MSB
				= new byte[]{ 0x12, 0x3D };

	/** SelectImageLsbMsbで、MSBファーストを表す。 */
	private static final byte[] IMAGE_MSB = new byte[] { 0x01 };

	/** SelectImageLsbMsbで、LSBファーストを表す。 */
	private static final byte[] IMAGE_LSB = new byte[] { 0x00 };

	//--------------------------------------------------------------------

	/**
	 * 自動ステータス受信機能の設定を行う。
	 * 1バイトのデータ(ON/OFFの値)が必要。
	 */
	private static final byte[] AUTO_STATUS_RESPONSE
				= new byte[]{ 0x12, 0x65 };

	/** AutoStatusResponseを自動返信ON にする場合に必要なデータ。 */
	private static final byte[] AUTO_STATUS_RESPONSE_ON = new byte[] { 0x01 };

	/** AutoStatusResponseを自動返信OFF にする場合に必要なデータ。 */
	private static final byte[] AUTO_STATUS_RESPONSE_OFF = new byte[] { 0x00 };

	//--------------------------------------------------------------------

	/**
	 * 基本コマンドの機能設定応答を要求する。
	 */
	private static final byte[] DIP_BATCH_RESPONSE
				= new byte[] 
				   { 0x11, 0x40,
				     (byte) 0xAA, 0x55, 0x00, (byte) 0xFF,
				     (byte) 0xAA, 0x55, 0x00, (byte) 0xFF,
				     (byte) 0xAA, 0x55, 0x00, (byte) 0xFF,
				     (byte) 0xAA, 0x55, 0x00, (byte) 0xFF,
				     0x44, 0x41, 0x52 };

	//--------------------------------------------------------------------

	/**
	 * 国際文字セットの設定を行う。
	 * 1バイトのデータ(mInternationalCharacterの値)が必要。
	 */
	private static final byte[] SELECT_INTERNATIONAL_CHARACTER
				= new byte[]{ 0x1B, 0x52 };

	//--------------------------------------------------------------------

	/**
	 * 文字コードの設定を行う。
	 * 1バイトのデータが必要。
	 */
	private static final byte[] SELECT_CHARA_CODE_TABLE
				= new byte[] { 0x1B, 0x74 };

	/** SelectCharaCodeTableで、フォントテーブルのカタカナ部分を表す。0x01 */
	private static final byte[] CHARA_CODE_TABLE_KATAKANA = new byte[] { 0x01 };

	/** SelectCharaCodeTableで、フォントテーブルの欧文指定  CodePage1252 を表す。0x02 */
	private static final byte[] CHARA_CODE_TABLE_CODE_PAGE_1252 = new byte[] { 0x02 };

	/** 文字コードの設定を切り替えない場合に使用するデータ。 */
	private static final byte[] CHARA_CODE_TABLE_IGNORE
				= new byte[] { 0x03 };

	//--------------------------------------------------------------------

	/**
	 * 漢字コード体系の設定を行う。
	 * 1バイトのデータが必要。
	 */
	
	private static final byte[] SELECT_KANJI_CODE_SYSTEM = new byte[] { 0x1C, 0x43 };

	/**
	 * SelectKanjiCodeSystemで、JIS 漢字コードを表す。
	 */
	private static final byte[] KANJI_CODE_SYSTEM_JIS = new byte[]{ 0x00 };

	/**
	 * SelectKanjiCodeSystemで、Shift JIS漢字コードを表す。
	 */
	private static final byte[] KANJI_CODE_SYSTEM_SJIS = new byte[]{ 0x01 };

	//--------------------------------------------------------------------

	/**
	 * 漢字モードを解除する。
	 */
	private static final byte[] CANCEL_KANJI_MODE = new byte[]{ 0x1C, 0x2E };

	//--------------------------------------------------------------------

	/**
	 * 縦倍角指定コマンドを表す。
	 * 1バイトのデータ(n)が必要。
	 * ０：標準文字サイズ
	 * １：垂直（上下）方向に２倍角で印刷
	 */
	private static final byte[] SET_DOUBLE_HEIGHT = new byte[]{ 0x1B, 0x77 };

	/** 縦倍角指定コマンドで、縦２倍角を表す。 */
	private static final byte[] DOUBLE_HEIGHT = new byte[] { 0x01 };

	/** 縦倍角指定コマンドで、縦等倍を表す。 */
	private static final byte[] DEFAULT_HEIGHT = new byte[] { 0x00 };

	//--------------------------------------------------------------------

	/**
	 * 漢字モード中の文字サイズ指定を行う。
	 * 1バイトのデータ(n)が必要。
	 * n= (下記の値を加算)
	 * ８         ：垂直（上下）方向に２倍角で印刷
	 * ４         ：水平（左右）方向に２倍角で印刷
	 */
	private static final byte[] KANJI_BATCH_SPECIFICATION = new byte[] { 0x1C, 0x21 };

	/** 指定した場合、漢字が縦２倍角になる値。 */
	private static final byte[] KANJI_DOUBLE_HEIGHT = new byte[] { 0x08 };

	/** 指定した場合、漢字が横２倍角になる値。 */
	private static final byte[] KANJI_DOUBLE_WIDTH = new byte[] { 0x04 };

	//--------------------------------------------------------------------

	/**
	 * 一括指定コマンドを表す。
	 * 1バイトのデータが必要。
	 * n=（下記の値を加算）
	 */
	private static final byte[] BATCH_SPECIFICATION = new byte[] { 0x1B, 0x21 };

	/** 強調指定コマンドで、Bold を表す。 */
	private static final byte[] BOLD = new byte[] { 0x08 };

	/** 強調指定コマンドで、２倍角を表す。 */
	private static final byte[] DOUBLE_WIDTH = new byte[] { 0x20 };

	/** アンダーライン指定コマンドで、アンダーラインを表す。 */
	private static final byte[] UNDERLINE = new byte[] { (byte)0x80 };

	//--------------------------------------------------------------------

	/**
	 * 漢字アンダーライン指定コマンドを表す。
	 * 1バイトのデータ(m)が必要。
	 * ０：アンダーラインなし
	 * １：太さが１ドットのアンダーライン
	 * ２：太さが２ドットのアンダーライン
	 */
	private static final byte[] SET_KANJI_UNDERLINE = new byte[] { 0x1C, 0x2D };

	/** 漢字アンダーラインデフォルト値。 */
	private static final byte[] KANJI_UNDERLINE_DEFAULT = new byte[] { 0x00 };

	/** 漢字アンダーライン１ドット値 */
	private static final byte[] KANJI_UNDERLINE_1 = new byte[] { 0x01 };

	/** 漢字アンダーライン２ドット値 */
	private static final byte[] KANJI_UNDERLINE_2 = new byte[] { 0x02 };

	//--------------------------------------------------------------------

	/**
	 * 文字フォント指定コマンドを表す。
	 * 1バイトのデータ（n）が必要。
	 */
	private static final byte[] SELECT_FONT_SIZE = new byte[] { 0x12, 0x46 };

	/** Ｂフォント */
	private static final byte[] FONT_SIZE_16 = new byte[] { 0x00 };

	/** Ａフォント */
	private static final byte[] FONT_SIZE_24 = new byte[] { 0x01 };

	//--------------------------------------------------------------------

	/**
	 * 画像印刷のコマンドを表す。
	 * ４バイトのデータ（wL,wH,hＬ,hＨ）
	 * wL,wH：水平方向のバイト数、wL: バイト数を２５６で割った剰余、wH：商。
	 * hＬ,hＨ：縦方向（上下方向）のドット数、hＬ: ドット数を２５６で割った剰余、hＨ：商。
	 */
	private static final byte[] PRINT_RASTER_BIT_IMAGE = new byte[] { 0x1D, 0x76, 0x30, 0x00 };

	//--------------------------------------------------------------------

	/**
	 * 登録スタンプコマンドを表す。
	 * 4バイトのデータ（n, width, hＬ, hＨ）
	 * n：スタンプ番号
	 * width：水平方向のバイト数（ドット数を８で割って切り上げた値）
	 * hＬ,hＨ：縦方向（上下方向）のドット数、hＬ: ドット数を２５６で割った剰余、hＨ：商。
	 */
	private static final byte[] REGISTER_STAMP = new byte[]{ 0x12, 0x54 };

	/** 選択スタンプコマンドを表す。 */
	private static final byte[] SELECT_STAMP = new byte[]{ 0x12, 0x53 };

	/** スタンプ印刷コマンドを表す。 */
	private static final byte[] PRINT_STAMP = new byte[]{ 0x12, 0x56 };

	//--------------------------------------------------------------------

	/**
	 * スタンプ登録解除コマンドを表す。
	 * 1バイトのデータ(n = スタンプ番号) が必要
	 */
	private static final byte[] UNREGISTER_STAMP = new byte[]{ 0x12, 0x55 };

	//--------------------------------------------------------------------

	/**
	 * 実行結果応答要求コマンドを表す。
	 * 1バイトのデータ(n = 実行ID) が必要
	 * 
	 */
	private static final byte[] EXECUTION_RESPONSE_REQUEST = new byte[]{ 0x12, 0x6A };

	//--------------------------------------------------------------------

	/**
	 * ユーザーエリア残容量応答要求コマンドを表す。
	 * データ不要。
	 */
	private static final byte[] USER_AREA_REMAINING_CAPACITY_RESPONSE = new byte[]{0x12,0x2A,0x32};

	//--------------------------------------------------------------------

	/**
	 * 外部ＲＡＭ残容量応答要求コマンドを表す。
	 * データ不要
	 */
	private static final byte[] EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE = new byte[]{0x12,0x72};

	//--------------------------------------------------------------------

	/**
	 * ユーザーエリア 登録項目指定クリアコマンドを表す。
	 * 3バイトのデータ(m,行番号 ,登録モード) が必要
	 */
	private static final byte[] USER_AREA_DATA_RESISTRATION_CLEARS = new byte[]{0x12,0x7B};

	//--------------------------------------------------------------------
	
	/**
	 * バーコード印刷のコマンドを表す。
	 * 1バイトのデータ(m)が必要。
	 */
	private static final byte[] PRINT_BARCODE = new byte[]{ 0x1D, 0x6B };

	/** バーコード水平サイズ・バーコード横倍率（モジュール幅）を設定するコマンドを表す */
	private static final byte[] BARCODE_HORIZONTAL_SIZE = new byte[]{ 0x1D, 0x77 };

	/** バーコードの高さを設定するコマンド */
	private static final byte[] BARCODE_HEIGHT = new byte[]{ 0x1D, 0x68 };

	/** ＨＲＩ印刷の有無を設定するコマンド */
	private static final byte[] BARCODE_POSITION = new byte[]{ 0x1D, 0x50 };

	/** ＨＲＩ文字サイズを設定するコマンド */
	private static final byte[] HRI_CHARACTER_SIZE = new byte[]{ 0x1D, 0x66 };

	/** ＨＲＩ位置指定コマンド */
	private static final byte[] HRI_PRINT_POSITION = new byte[]{ 0x1D, 0x48 };
	
	/** PDF417印刷のコマンドを表す */
	private static final byte[] PRINT_PDF417 = new byte[]{ 0x1D, 0x70, 0x00 };

	/** PDF417の1行あたりの高さを設定するコマンドを表す */
	private static final byte[] PDF_ROW_HEIGHT = new byte[]{0x1D, 0x6F};

	/** PDF417のナローバー幅を設定するコマンドを表す */
	private static final byte[] PDF_NARROW_WIDTH = new byte[]{0x1D, 0x6E};
	
	/** QRCode印刷のコマンドを表す */
	private static final byte[] PRINT_QRCODE = new byte[]{ 0x1D, 0x70, 0x01 };

	/** QRCodeの１モジュールあたりのドット数を設定するコマンドを表す */
	private static final byte[] QRCODE_MODULE_SIZE = new byte[]{ 0x12, 0x3B };

	/** DataMatrix印刷のコマンドを表す。3バイトのデータが必要。 */
	private static final byte[] PRINT_DATAMATRIX = new byte[]{ 0x1D, 0x70, 0x02 };

	/** MaxiCode印刷のコマンドを表す。1バイトのデータが必要。 */
	private static final byte[] PRINT_MAXICODE = new byte[]{ 0x1D, 0x70, 0x03 };
	
	/******************************************************
	 *				フィールド
	 ******************************************************/

	/** 原寸ビットイメージ最大幅 */
	private int     mRasterBitImageMaxWidth;

	/** 原寸ビットイメージ最大高さ */
	private int     mRasterBitImageMaxHeight;

	/** 印刷可能データ領域(最大) */
	private int     mMaxPrintSpan;

	/** デフォルトの国際文字セット */
	private int     mDefaultInternationalCharacter;

	/** 内蔵フォントの印刷コードページデフォルト値。 */
	private int     mDefaultCodePage;

	/** 最小CPU ID(印刷コードページ切り替え可能版) */
	private int     mMinimumCodePageCpuId;

	/** CPU ID(版数) */
	protected int       mCpuId     = CPU_ID_UNSUPPORTED;

	/** ROM ID(フォント種別) */
	protected int       mRomId     = 0xff;

	//--------------------------------------------------------------------

	/**
	 * コンストラクタ。
	 * @param[in] port インタフェース指定
	 * @param[in] baudrate 通信速度
	 * @param[in] dataBits データサイズ
	 * @param[in] parity パリティ
	 * @param[in] stopBits ストップビット
	 */
	public EscPPrinter (int port, int baudrate, int dataBits, int parity, int stopBits) {
		// Port settings go to PrinterBase unchanged; this constructor only chooses the fallback
		// character set and code page that initializePrinter uses when the current values fail
		// validation.
		super(port, baudrate, dataBits, parity, stopBits);

		// Locale.JAPAN is ja_JP, so a default locale that differs in country or variant, including
		// plain "ja", takes the else branch and gets character set 0x00 with code page 16.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			// 日本向け
			mDefaultInternationalCharacter = INTERNATIONAL_CHARACTER_JAPAN_DEFAULT; // Japan(08)
			mDefaultCodePage = CODE_PAGE_JAPAN_DEFAULT; // Japan
		} else {
			// その他
			mDefaultInternationalCharacter = INTERNATIONAL_CHARACTER_OTHER_DEFAULT; // 00
			mDefaultCodePage = CODE_PAGE_OTHER_DEFAULT; // CodePage1252
		}
	}

	//--------------------------------------------------------------------

	/**
	 * コンストラクタ。
	 * @param[in] port インターフェース指定
	 * @param[in] baudrate 通信速度
	 * @param[in] dataBits データサイズ
	 * @param[in] parity パリティ
	 * @param[in] internationalCharacter 国際文字セット
	 *  <blockquote>
	 *      印刷コードページ切り換え非対応版： 0～12
	 * 		印刷コードページ切り替え対応版： 0～12, 17=Code Page Font
	 * </blockquote>
	 * @param[in] stopBits ストップビット
	 * @param[in] codePage 文字コード <br>
	 * 		   1:   SJIS
	 * 			16:  Code Page 1252
	 * 			37:  Code Page 864
	 * 			45:  Code Page 1250
	 * 			46:  Code Page 1251
	 * 			47:  Code Page 1253
	 * 			48:  Code Page 1254
	 */
	public EscPPrinter (int port, int baudrate, int dataBits, int parity,
						int internationalCharacter, int stopBits, int codePage) {

		// These fallbacks are stored exactly as given, with no range check; initializePrinter
		// copies them into mInternationalCharacter or mCodePage when the current value is rejected
		// and does not check them a second time.
		super(port, baudrate, dataBits, parity, stopBits);
		mDefaultInternationalCharacter = internationalCharacter;
		mDefaultCodePage = codePage;
	}

	//--------------------------------------------------------------------

	/**
	 * プリンタへ初期化コマンドを送信する。
	 *
	 * 応答を受信できない場合、以下の動作を行う。
	 *  <ol>
	 *  <li> USB接続の場合、プリンタをリセットして再度応答を要求する。
	 *  <li> それ以外の場合、受信バッファ解放のためにNULLデータを送信して応答を待つ。
	 *  </ol>
	 * 
	 * @param[in] reset 未使用
	 * @param[in] lstringencoding 未使用
	 * 
	 * @throws PrinterException 応答を受信できなかった場合。
	 */
	@Override
	public void initializePrinter(int reset, int lstringencoding)
		throws PrinterException {

		// The reset and lstringencoding parameters are not read. The sequence is fixed: clear
		// pending input, request the function-setting response, recover if it does not arrive,
		// record the CPU and ROM IDs, then send all setup commands as one buffer.
		LogCatUtil.debug(CLASS_NAME, "initializePrinter",
				2, "initialize Start");


		// esttime marks the start of the whole call, and the recovery loop's deadline is esttime +
		// mReceiveTimeout, so the first 500 ms attempt counts against that same budget.
		long esttime = new Date().getTime();
		// statusBuf starts zero-filled; if no response is ever assembled, for example when the USB
		// path swallows its second failure, the CPU and ROM IDs read from it are 0, and
		// isCodePageFontPackage then returns false because 0 is not ROM ID 0x08.
		int[] statusBuf = new int[DIP_BATCH_RESPONSE_SIZE];
		byte[] sendBuf = null;
		boolean success = false;

		//----------------------------------------------------------
		// 受信データ削除
		//----------------------------------------------------------
		LogCatUtil.debug(CLASS_NAME, "initializePrinter",
				2, "deleteReceiveData Start");
		// This runs before the request goes out, so that bytes already waiting cannot be taken as
		// nibbles of the 508-byte function-setting answer.
		deleteReceiveData(1);
		LogCatUtil.debug(CLASS_NAME, "initializePrinter",
				2, "deleteReceiveData End");

		//----------------------------------------------------------
		// 応答を待たないで、基本コマンド(お知らせ)を送信
		//----------------------------------------------------------
		LogCatUtil.debug(CLASS_NAME, "initializePrinter",
				2, "send Start");
		// The answer is read by analyzeReceiveData in mode 8, which collects 508 bytes whose high
		// nibbles are zero and pairs them into 254 values.
		mPortManager.send(1, DIP_BATCH_RESPONSE, mSendTimeout);
		LogCatUtil.debug(CLASS_NAME, "initializePrinter",
				2, "send End");

		try {

			//------------------------------------------------------
			// 応答データを解析
			//------------------------------------------------------
			LogCatUtil.debug(CLASS_NAME, "initializePrinter",
					2, "analyzeReceiveData Start");

			// Mode 8 replaces mReceiveData with a fresh 508-byte array and sets mReceiveOffset to
			// 0 before reading, so a partial response from an earlier call cannot leak in;
			// TIMEOUT_BEFORE_RECOVERY caps this try at 500 ms so recovery can start early.
			analyzeReceiveData(statusBuf, 8,
					TIMEOUT_BEFORE_RECOVERY);
			// This line is reached only when checkPrinterResponse has assembled all 254 values.
			// Any PrinterException leaves success false, and the empty catch lets the recovery
			// branch below decide what happens.
			success = true;

		} catch (PrinterException e) {
			// 解析失敗時は以下で復旧処理を行う
		} finally {
			LogCatUtil.debug(CLASS_NAME, "initializePrinter",
					2, "analyzeReceiveData End");
		}


		//----------------------------------------------------------
		// 解析成功有無
		//----------------------------------------------------------

		if (!success) {
			// 解析失敗

			if (mPortManager instanceof UsbManager) {

				LogCatUtil.debug(CLASS_NAME, "initializePrinter",
						2, "resetPrinter Start");
				// On USB, recovery is a printer reset followed by one more request. If that second
				// read also fails, the exception is swallowed and initialization continues with
				// whatever statusBuf holds.
				resetPrinter();
				LogCatUtil.debug(CLASS_NAME, "initializePrinter",
						2, "resetPrinter End");
				try {
					mPortManager.send(1, DIP_BATCH_RESPONSE, mSendTimeout);
					// This overload has no deadline of its own. It keeps calling receive with
					// mReceiveTimeout until the response is complete or a PrinterException comes
					// out of the port layer.
					analyzeReceiveData(statusBuf, 8);

				} catch (PrinterException e) {
					// 応答が無くても初期化を続行する
				}

			} else {

				// The zero block is built once and reused; each pass sends it followed by the
				// request, 10240 + 21 = 10261 bytes in all.
				byte[] rawData = new byte[NULL_DATA_SIZE];
				Arrays.fill(rawData, (byte)0x00);
				long curtime = new Date().getTime();     // 現在時刻

				// If the first attempt already used up mReceiveTimeout, this loop body never runs
				// and no exception is thrown; setup then continues with the zero-filled statusBuf.
				while (curtime < (esttime + mReceiveTimeout)) {
					//------------------------------------------------------
					// バッファクリアコマンド
					//------------------------------------------------------
					sendBuf = joinByteArrays(rawData, DIP_BATCH_RESPONSE);
					//------------------------------------------------------
					// 残りの待ち時間(ミリ秒)
					//------------------------------------------------------
					curtime = new Date().getTime();
					// wait is the time left before the overall deadline and becomes the send
					// timeout; with mReceiveTimeout 3000 and 700 ms already spent, the send gets
					// 2300 ms.
					int wait = (int) ((esttime + mReceiveTimeout) - curtime);

					//------------------------------------------------------
					// 受信バッファ解放のため、NULLデータを送信後応答を解析する
					//------------------------------------------------------
					LogCatUtil.debug(CLASS_NAME, "initializePrinter",
							2, "sendForRelease Start");
					// sendBuf keeps this joined block after the loop ends. On this path the setup
					// commands appended below are therefore sent after one more zero block and
					// request, while on the USB and first-try paths sendBuf is still null when the
					// first setup command is appended.
					mPortManager.send(1, sendBuf, wait);
					LogCatUtil.debug(CLASS_NAME, "initializePrinter",
							2, "sendForRelease End");

					try {

						//--------------------------------------------------
						// ANALYZE_SPAN ミリ秒の間、応答を解析する。
						//--------------------------------------------------
						LogCatUtil.debug(CLASS_NAME, "initializePrinter",
								2, "analyzeAfterRelease Start");
						// ANALYZE_SPAN limits each try to 100 ms, and the mode 8 reset of
						// mReceiveData means every pass starts assembling from offset 0.
						analyzeReceiveData(statusBuf, 8,
										ANALYZE_SPAN);
						LogCatUtil.debug(CLASS_NAME, "initializePrinter",
								2, "analyzeSucceeded! End");
						// On success statusBuf is complete, and control goes straight to the ID
						// extraction below.
						break;
					} catch (PrinterException e) {

						// The clock is read again after the failed try. The method gives up with
						// -201 only once the deadline has passed; otherwise the loop sends the
						// zero block and request again.
						curtime = new Date().getTime();

						if (curtime >= (esttime + mReceiveTimeout)) {
							// 解析失敗
							throw new PrinterException(-201,
													"Receive timeout.");
						}
					} finally {
						LogCatUtil.debug(CLASS_NAME, "initializePrinter",
								2, "analyzeAfterRelease End");
					}
				}
			}

		}

		// Index 253 holds the CPU ID and index 248 the ROM ID. & 0xFF undoes the sign extension
		// left by the byte cast in checkPrinterResponse, so 0xA5 is stored as 165, not -91. Both
		// IDs must be set before the character set and code page checks below, because those
		// checks call isCodePageFontPackage.
		setCpuId(statusBuf[DIP_BATCH_RESPONSE_CPU_ID_INDEX] & 0xFF);
		setRomId(statusBuf[DIP_BATCH_RESPONSE_ROM_ID_INDEX] & 0xFF);

		//----------------------------------------------------------
		// プリンタの初期化コマンド
		//----------------------------------------------------------
		sendBuf = joinByteArrays(sendBuf, INITIALIZE_PRINTER);

		// By this point sendBuf holds the initialize command, preceded on the non-USB recovery
		// path by the last zero block and request. The next two arrays fix MSB-first bit order for
		// later bit images.
		sendBuf = joinByteArrays(sendBuf, SELECT_IMAGE_LSB_MSB);
		sendBuf = joinByteArrays(sendBuf, IMAGE_MSB);

		//---------------------------------------------------------------
		// 自動返信ＯＮコマンド
		//---------------------------------------------------------------
		sendBuf = joinByteArrays(sendBuf, AUTO_STATUS_RESPONSE);
		// Auto status response is switched on as part of every initialization, whatever it was
		// before.
		sendBuf = joinByteArrays(sendBuf, AUTO_STATUS_RESPONSE_ON);

		//---------------------------------------------------------------
		// 設定されている国際文字セットが不正値の場合
		//---------------------------------------------------------------
		if(!checkInternationalCharacter(mInternationalCharacter)){
			// A rejected value is replaced by the constructor's default. 0x11 passes only when the
			// IDs stored above identify the code-page font package, so after a failed detection a
			// previously set 0x11 falls back here.
			mInternationalCharacter = mDefaultInternationalCharacter;
		}

		//---------------------------------------------------------------
		// 選択した国際文字セットコマンド
		//---------------------------------------------------------------
		sendBuf = joinByteArrays(sendBuf, getCommandInternationalCharacter());

		//---------------------------------------------------------------
		// 設定されている文字コードが不正値の場合
		//---------------------------------------------------------------
		if(!checkCodePage(mCodePage)){
			// Code pages 1 and 16 always pass, while 37 and 45 to 48 pass only with the code-page
			// font package; an earlier 45 therefore reverts to the default on other printers. The
			// character-code and kanji-system commands are built after this line because both read
			// mCodePage.
			mCodePage = mDefaultCodePage;
		}

		//---------------------------------------------------------------
		// 選択した文字コードコマンド
		//---------------------------------------------------------------
		sendBuf = joinByteArrays(sendBuf, getCommandCharacterCode());

		//---------------------------------------------------------------
		// 選択した漢字コードコマンド
		//---------------------------------------------------------------
		sendBuf = joinByteArrays(sendBuf, getCommandKanjiCodeSystem());

		//--------------------------------------------------------------------
		// コマンドを設定
		//--------------------------------------------------------------------
		sendBuf = joinByteArrays(sendBuf, CANCEL_KANJI_MODE);

		//--------------------------------------------------------------------
		// コマンドを送信
		//--------------------------------------------------------------------
		mPortManager.send(1, sendBuf, mSendTimeout);
	}


	//--------------------------------------------------------------------

	/**
	 * コマンドを取得
	 * 
	 * コマンドを取得する。
	 *
	 * @param[in] command コマンド 
	 * @param[in] params0 引数0
	 * @param[in] params1 引数1
	 * @param[in] params2 引数2
	 * @param[in] params3 引数3
	 *
	 * @return コマンドバイト配列
	 * 
	 */
	@Override
	public byte[] getPrinterCommand(int command, int params0, int params1, int params2, int params3) {

		// Numeric command IDs select a builder; params0 to params3 are passed by position and
		// ignored by builders that take fewer. An unknown ID returns an empty array rather than
		// throwing, so callers cannot tell it from a builder that produced nothing.
		byte[] data = null;

		switch (command) {

			case 100:
				// IDs 100 to 102 rebuild the same three character commands that initializePrinter
				// sends, from the current mInternationalCharacter and mCodePage.
				data = getCommandInternationalCharacter();
				break;

			case 101:
				data = getCommandCharacterCode();
				break;

			case 102:
				data = getCommandKanjiCodeSystem();
				break;
	
			case 1:
				data = getCommandAutoStatusResponse();
				break;

			case 8:
				// IDs 8, 3 and 7 return the class's constant arrays themselves, not copies, so a
				// caller that writes into the result changes what every later call returns.
				data = getCommandFunctionSettingResponse();
				break;
	
			case 400:
				data = getCommandSelectImageMsb();
				break;

			case 2:
				// Only the low 8 bits of params0 survive the byte cast, so an ID of 300 is sent as
				// 44.
				data = getCommandExecutionResponseRequest(params0);
				break;

			case 3:
				data = getCommandUserAreaRemainingCapacityResponse();
				break;

			case 7:
				data = getCommandExternalRamRemainingCapacityResponse();
				break;

			case 201:
				// params0 to params2 are line number, registration mode and clear flag, masked to
				// 3, 7 and 1 bits respectively.
				data = getCommandUserAreaDataResistrationClears(params0, params1, params2);
				break;

			case 500:
				data = getCommandPrintBarcode(params0);
				break;

			case 501:
				// Raw integers here go through the same minus-2 and minus-1 offsets as the
				// enum-based getPrinterCommandBarcodeModuleSize.
				data = getCommandBarcodeHorizontalSize(params0, params1);
				break;

			case 502:
				data = getCommandBarcodeHeight(params0);
				break;

			case 503:
				data = getCommandBarcodePosition(params0);
				break;

			case 506:
				data = getCommandHriPrintPosition(params0);
				break;

			case 505:
				data = getCommandHriCharacterSize(params0);
				break;

			case 200:
				// params0 and params1 are width and height in dots; the width is turned into bytes
				// inside the builder.
				data = getCommandPrintRasterBitImage(params0, params1);
				break;

			case 10:
				data = getCommandRegisterStamp(params0, params1, params2);
				break;

			case 11:
				data = getCommandUnregisterStamp(params0);
				break;

			case 12:
				data = getCommandPrintStamp(params0);
				break;

			case 600:
				// The four PDF417 values are taken in order: version, error correction, symbol,
				// module height.
				data = getCommandPrintPdf417(params0, params1, params2, params3);
				break;

			case 601:
				data = getCommandPdfRowHeight(params0);
				break;

			case 602:
				data = getCommandPdfNarrowWidth(params0);
				break;

			case 700:
				// params2 is handed over as model, but getCommandPrintQrcode does not read it, so
				// the model has no effect on the bytes.
				data = getCommandPrintQrcode(params0, params1, params2);
				break;

			case 701:
				data = getCommandQrcodeModuleSize(params0);
				break;

			case 900:
				data = getCommandDataMatrix(params0);
				break;

			case 1000:
				data = getCommandPrintMaxiCode(params0);
				break;

			default:
				// An empty array is the only signal of an unknown ID.
				data = new byte[0];
				break;
		}

		return data;
	}

	//--------------------------------------------------------------------
	/**
	 * @brief 自動返信ＯＦＦ・ＯＮコマンド
	 * 自動ステータス受信機能をOFFにした後、ONに設定する。
	 * 
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandAutoStatusResponse() {
		// The result is six bytes, first switching auto status off and then on again. A
		// PrinterException from joinByteArrays becomes an empty array instead of propagating.
		byte[] autoStatusResponseOn;
		try {
		autoStatusResponseOn =
				joinByteArrays(AUTO_STATUS_RESPONSE, AUTO_STATUS_RESPONSE_OFF);
		autoStatusResponseOn =  joinByteArrays(autoStatusResponseOn, AUTO_STATUS_RESPONSE);
		autoStatusResponseOn =  joinByteArrays(autoStatusResponseOn, AUTO_STATUS_RESPONSE_ON);
		} catch (PrinterException e) {
			return new byte[0];
		}
		return autoStatusResponseOn;
	}

	//--------------------------------------------------------------------

	/**
	 * @brief 国際文字セット切替コマンド
	 * 国際文字セットを指定する
	 * 1バイトのデータ(mInternationalCharacterの値)が必要。
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandInternationalCharacter() {
		// The result is the two prefix bytes plus one data byte; only the low 8 bits of
		// mInternationalCharacter are kept, so 0x11 is sent as 0x11.
		byte[] internationalCharacter = new byte[SELECT_INTERNATIONAL_CHARACTER.length + 1];

		System.arraycopy(SELECT_INTERNATIONAL_CHARACTER, 0, internationalCharacter, 0,
		SELECT_INTERNATIONAL_CHARACTER.length);

		internationalCharacter[SELECT_INTERNATIONAL_CHARACTER.length] = (byte)(mInternationalCharacter & 0xFF);
		return internationalCharacter;
	}

	//--------------------------------------------------------------------

	/**
	 * @brief 文字コードテーブル切替コマンド
	 * フォント種別と文字コードにより該当するコードテーブルを指定する
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandCharacterCode() {
		byte[] characterCode = new byte[SELECT_CHARA_CODE_TABLE.length +
									    CHARA_CODE_TABLE_KATAKANA.length];

		System.arraycopy(SELECT_CHARA_CODE_TABLE, 0, characterCode, 0,
				SELECT_CHARA_CODE_TABLE.length);
		int count = SELECT_CHARA_CODE_TABLE.length;

		// With the code-page font package, the table byte is the code page number itself, so 45
		// becomes 0x2D. Without it, only 1 and 16 have table bytes (0x01 and 0x02), and any other
		// value sends 0x03.
		if (isCodePageFontPackage()) {

			characterCode[count] = (byte)(mCodePage & 0xFF);

		} else {
			
			switch (mCodePage) {
				case CODE_PAGE_JAPAN_DEFAULT:
					System.arraycopy(CHARA_CODE_TABLE_KATAKANA, 0, characterCode, count,
							CHARA_CODE_TABLE_KATAKANA.length);
					break;

				case CODE_PAGE_OTHER_DEFAULT:
					System.arraycopy(CHARA_CODE_TABLE_CODE_PAGE_1252, 0, characterCode, count,
							CHARA_CODE_TABLE_CODE_PAGE_1252.length);
					break;

				default:
					System.arraycopy(CHARA_CODE_TABLE_IGNORE, 0, characterCode, count,
							CHARA_CODE_TABLE_IGNORE.length);
					break;
			}
		}

		return characterCode;
	}

	//--------------------------------------------------------------------

	/**
	 * @brief 漢字コード指定コマンド
	 * 文字コードが日本向けの場合はShift JIS、それ以外の場合はJISを指定する。
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandKanjiCodeSystem() {
		byte[] kanjiCodeSystem = new byte[SELECT_KANJI_CODE_SYSTEM.length +
		                                  KANJI_CODE_SYSTEM_SJIS.length];

		System.arraycopy(SELECT_KANJI_CODE_SYSTEM, 0, kanjiCodeSystem, 0,
				SELECT_KANJI_CODE_SYSTEM.length);
		int index = SELECT_KANJI_CODE_SYSTEM.length;

		// Only code page 1 selects Shift JIS; every other code page, including 16 and the extended
		// pages, selects JIS.
		if(mCodePage != CODE_PAGE_JAPAN_DEFAULT){
			// 日本以外の場合
			System.arraycopy(KANJI_CODE_SYSTEM_JIS, 0, kanjiCodeSystem, index,
					KANJI_CODE_SYSTEM_JIS.length);
		} else {
			// 日本の場合
			System.arraycopy(KANJI_CODE_SYSTEM_SJIS, 0, kanjiCodeSystem, index,
					KANJI_CODE_SYSTEM_SJIS.length);
		}


		return kanjiCodeSystem;
	}

	//--------------------------------------------------------------------

	/**
	 * @brief バーコード印刷コマンド
	 * 指定したバーコードの印刷コマンドを取得する。
	 * 
	 * @param[in] symbol バーコードシンボル。
	 * 
	 * @return コマンドバイト配列
	 * 
	 */
	private byte[] getCommandPrintBarcode(int symbol) {

		byte[] command = new byte[PRINT_BARCODE.length + 1];
		System.arraycopy(PRINT_BARCODE, 0, command, 0,
				PRINT_BARCODE.length);

		int index = PRINT_BARCODE.length;
		
		// The Code128 symbol is replaced by the fixed byte 0x07 regardless of its enum value.
		// Every other symbol value is sent with only its low 7 bits, so 130 would go out as 2.
		if (symbol == BarcodeSymbol.BARCODE_SYMBOL_CODE128.getValue()) {
			// コードを変換
			command[index] = 0x07; // Code128のコード番号
		} else {
			command[index] = (byte)(symbol & 0x7F);
		}

		return command;
	}

	//------------------------------------------------------------------------------

	/**
	 * @brief バーコードのモジュール幅とナロー・ワイド比率を設定するコマンドを取得する。
	 *
	 * @param[in] moduleSize モジュール幅
	 * @param[in] barcodeWidthRatio ナロー・ワイド比率
	 * 
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandBarcodeHorizontalSize(int moduleSize, int barcodeWidthRatio) {

		// Both data bytes are offsets: module size minus 2 and ratio minus 1, each cut to 7 bits.
		// moduleSize 3 with ratio 3 gives 0x01, 0x02, while moduleSize 1 gives -1 & 0x7F = 0x7F.
		byte[] command = new byte[BARCODE_HORIZONTAL_SIZE.length + 2];
		System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, command, 0,
				BARCODE_HORIZONTAL_SIZE.length);
		int index = BARCODE_HORIZONTAL_SIZE.length;

		//----------------------------------------
		// モジュール幅
		//----------------------------------------
		command[index] = (byte)((moduleSize - 2) & 0x7F);

		//----------------------------------------
		// ナロー・ワイド比率
		//----------------------------------------
		command[index + 1] = (byte)((barcodeWidthRatio - 1) & 0x7F);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * @brief バーコード縦サイズを指定する。
	 *
	 * @param[in] barcodeHeight バーコードの高さ
	 *
	 * @return コマンドバイト配列
	 * 
	 */
	private byte[] getCommandBarcodeHeight(int barcodeHeight) {

		// The height is cut to 8 bits, so 300 is sent as 44.
		byte[] command = new byte[BARCODE_HEIGHT.length + 1];
		System.arraycopy(BARCODE_HEIGHT, 0, command, 0,
				BARCODE_HEIGHT.length);
		int index = BARCODE_HEIGHT.length;

		//----------------------------------------
		// バーコード縦サイズ
		//----------------------------------------
		command[index] = (byte)(barcodeHeight & 0xFF);

		return command;
	}


	//--------------------------------------------------------------------

	/**
	 * @brief バーコードＨＲＩ印刷有無設定。
	 *
	 * @param[in] barcodeBelow バーコードの下
	 *
	 * @return コマンドバイト配列
	 * 
	 */
	private byte[] getCommandBarcodePosition(int barcodeBelow) {

		// One data byte holding the low 8 bits of barcodeBelow follows the two-byte prefix.
		byte[] command = new byte[BARCODE_POSITION.length + 1];
		System.arraycopy(BARCODE_POSITION, 0, command, 0,
				BARCODE_POSITION.length);
		int index = BARCODE_POSITION.length;

		//----------------------------------------
		// バーコードの下
		//----------------------------------------
		command[index] = (byte)(barcodeBelow & 0xFF);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * @brief ＨＲＩ文字サイズ指定。
	 *
	 * @param[in] fontSize ＨＲＩ文字サイズ
	 *
	 * @return コマンドバイト配列
	 * 
	 */
	private byte[] getCommandHriCharacterSize(int fontSize) {

		// The size byte keeps only 7 bits, so 129 is sent as 1.
		byte[] command = new byte[HRI_CHARACTER_SIZE.length + 1];
		System.arraycopy(HRI_CHARACTER_SIZE, 0, command, 0,
				HRI_CHARACTER_SIZE.length);
		int index = HRI_CHARACTER_SIZE.length;

		//----------------------------------------
		// ＨＲＩ文字サイズ
		//----------------------------------------
		command[index] = (byte)(fontSize & 0x7F);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * @brief ＨＲＩ文字印刷位置指定.
	 *
	 * @param[in] position ＨＲＩ文字印刷位置
	 *
	 * @return コマンドバイト配列
	 * 
	 */
	private byte[] getCommandHriPrintPosition(int position) {

		// The position byte keeps only 7 bits, the same masking as the HRI size command.
		byte[] command = new byte[HRI_PRINT_POSITION.length + 1];
		System.arraycopy(HRI_PRINT_POSITION, 0, command, 0,
				HRI_PRINT_POSITION.length);
		int index = HRI_PRINT_POSITION.length;

		//----------------------------------------
		// ＨＲＩ文字印刷位置
		//----------------------------------------
		command[index] = (byte)(position & 0x7F);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * 2次元バーコードPDF417を印刷する
	 * 
	 * @param[in] version 最大データ容量指定
	 * @param[in] errorCorrection エラー訂正レベル
	 * @param[in] symbol 符号化方式
	 * @param[in] moduleHeight コードワードモジュールの縦幅
	 *
	 * @return コマンドバイト配列
	 *
	 */
	private byte[] getCommandPrintPdf417(int version, int errorCorrection, int symbol, int moduleHeight) {

		// The command is seven bytes: the three-byte prefix, then version, error correction,
		// symbol and module height, each masked to 7 bits.
		byte[] command = new byte[PRINT_PDF417.length + 4];

		System.arraycopy(PRINT_PDF417, 0, command, 0, PRINT_PDF417.length);

		int index = PRINT_PDF417.length;
	
		//----------------------------------------
		// 最大データ容量指定
		//----------------------------------------
		command[index] = (byte)(version & 0x7F);

		//----------------------------------------
		// エラー訂正レベル
		//----------------------------------------
		command[index + 1] = (byte)(errorCorrection & 0x7F);

		//----------------------------------------
		// 符号化方式
		//----------------------------------------
		command[index + 2] = (byte)(symbol & 0x7F);

		//----------------------------------------
		// コードワードモジュールの縦幅
		//----------------------------------------
		command[index + 3] = (byte)(moduleHeight & 0x7F);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * PDF417の1行あたりの高さを設定する。
	 * @param[in] rawHeight 1行あたりの高さ
	 *
	 * @return コマンドバイト配列
	 *
	 */
	private byte[] getCommandPdfRowHeight(int rawHeight) {

		// The height byte keeps only 7 bits, so 130 becomes 2.
		byte[] command = new byte[PDF_ROW_HEIGHT.length + 1];

		System.arraycopy(PDF_ROW_HEIGHT, 0, command, 0, PDF_ROW_HEIGHT.length);

		int index = PDF_ROW_HEIGHT.length;

		//----------------------------------------
		// 1行あたりの高さ
		//----------------------------------------
		command[index] = (byte)(rawHeight & 0x7F);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * PDF417のナローバー幅を設定する
	 * @param[in] moduleWidth ナローバー幅
	 *
	 * @return コマンドバイト配列
	 *
	 */
	private byte[] getCommandPdfNarrowWidth(int moduleWidth) {

		// The narrow bar width is masked to 7 bits like the row height.
		byte[] command = new byte[PDF_NARROW_WIDTH.length + 1];

		System.arraycopy(PDF_NARROW_WIDTH, 0, command, 0, PDF_NARROW_WIDTH.length);

		int index = PDF_NARROW_WIDTH.length;

		//----------------------------------------
		// ナローバー幅
		//----------------------------------------
		command[index] = (byte)(moduleWidth & 0x7F);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * 2次元バーコードQRcodeを印刷する
	 *
	 * @param[in] errorCorrection エラー訂正レベル
	 * @param[in] option 入力データ制限
	 * @param[in] model 符号指定(未使用)
	 *
	 * @return コマンドバイト配列
	 *
	 */
	private byte[] getCommandPrintQrcode(int errorCorrection, int option, int model) {

		// The command is seven bytes: the prefix, error correction, option, then a fixed 0 and the
		// character 'M' (0x4D).
		byte[] command = new byte[PRINT_QRCODE.length + 4];

		System.arraycopy(PRINT_QRCODE, 0, command, 0,
				PRINT_QRCODE.length);

		int index = PRINT_QRCODE.length;

		//----------------------------------------
		// エラー訂正レベル
		//----------------------------------------
		command[index] = (byte)(errorCorrection & 0x7F);

		//----------------------------------------
		// 入力データ制限
		//----------------------------------------
		command[index + 1] = (byte)(option & 0x7F);

		//----------------------------------------
		// 固定値
		//----------------------------------------
		command[index + 2] = 0;

		command[index + 3] = 'M';

		return command;
	}

	//--------------------------------------------------------------------
	
	/**
	 * QRCodeの１モジュールあたりのドット数を設定する。
	 * 
	 * @param[in] moduleSize モジュールサイズ（ドット）
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandQrcodeModuleSize(int moduleSize){
		// The dot count keeps only 7 bits; values from 0 to 127 pass through unchanged.
		byte[] command = new byte[QRCODE_MODULE_SIZE.length + 1];

		System.arraycopy(QRCODE_MODULE_SIZE, 0, command, 0,QRCODE_MODULE_SIZE.length);

		int index = QRCODE_MODULE_SIZE.length;

		command[index] = (byte)(moduleSize & 0x7F);
		
		return command;
	}
	
	//------------------------------------------------------------------------------
	
	/**
	 * DataMATRIX印刷コマンド 
	 * DataMATRIXを印刷する。
	 * 
	 * @param[in] symbolSize DataMATRIXのサイズ
	 * 
	 * @return コマンドバイト配列
	 * 
	 */
	private byte[] getCommandDataMatrix(int symbolSize) {

		// The command is six bytes: the prefix, a fixed 0, then width and height from the table
		// below. Sizes 1 to 24 are squares from 10 to 144, and sizes 25 to 30 are rectangles, for
		// example 25 gives 8 by 18.
		byte[] command = new byte[PRINT_DATAMATRIX.length + 3];
		System.arraycopy(PRINT_DATAMATRIX, 0, command, 0,
						PRINT_DATAMATRIX.length);

		int index = PRINT_DATAMATRIX.length;
		
		command[index++] = 0;

		// Any symbolSize outside 1 to 30 leaves both dimensions at 0 and does not throw.
		int width  = 0;
		int height = 0;

		// サイズ変換テーブル
		switch (symbolSize) {
		case 1: {
			width  = 10;
			height = 10;
			break;
		}
		case 2: {
			width  = 12;
			height = 12;
			break;
		}
		case 3: {
			width  = 14;
			height = 14;
			break;
		}
		case 4: {
			width  = 16;
			height = 16;
			break;
		}
		case 5: {
			width  = 18;
			height = 18;
			break;
		}
		case 6: {
			width  = 20;
			height = 20;
			break;
		}
		case 7: {
			width  = 22;
			height = 22;
			break;
		}
		case 8: {
			width  = 24;
			height = 24;
			break;
		}
		case 9: {
			width  = 26;
			height = 26;
			break;
		}
		case 10: {
			width  = 32;
			height = 32;
			break;
		}
		case 11: {
			width  = 36;
			height = 36;
			break;
		}
		case 12: {
			width  = 40;
			height = 40;
			break;
		}
		case 13: {
			width  = 44;
			height = 44;
			break;
		}
		case 14: {
			width  = 48;
			height = 48;
			break;
		}
		case 15: {
			width  = 52;
			height = 52;
			break;
		}
		case 16: {
			width  = 64;
			height = 64;
			break;
		}
		case 17: {
			width  = 72;
			height = 72;
			break;
		}
		case 18: {
			width  = 80;
			height = 80;
			break;
		}
		case 19: {
			width  = 88;
			height = 88;
			break;
		}
		case 20: {
			width  = 96;
			height = 96;
			break;
		}
		case 21: {
			width  = 104;
			height = 104;
			break;
		}
		case 22: {
			width  = 120;
			height = 120;
			break;
		}
		case 23: {
			width  = 132;
			height = 132;
			break;
		}
		case 24: {
			width  = 144;
			height = 144;
			break;
		}
		case 25: {
			width  = 8;
			height = 18;
			break;
		}
		case 26: {
			width  = 8;
			height = 32;
			break;
		}
		case 27: {
			width  = 12;
			height = 26;
			break;
		}
		case 28: {
			width  = 12;
			height = 36;
			break;
		}
		case 29: {
			width  = 16;
			height = 36;
			break;
		}
		case 30: {
			width  = 16;
			height = 48;
			break;
		}
		}

		// The cast keeps the bit pattern, so 144 is sent as 0x90 even though the Java byte reads
		// -112.
		command[index++] = (byte)width;
		command[index++] = (byte)height;

		return command;
	}
	
	//------------------------------------------------------------------------------
	
	/**
	 * <b>【機能】</b><br>
	 * MaxiCode印刷コマンド
	 * MAXICODE を印刷する。<br>
	 *
	 * @param[in] mode MaxiCode符号化モード
	 *
	 * @return コマンドバイト配列
	 *
	 */
	private byte[] getCommandPrintMaxiCode(int mode) {

		// The mode byte keeps the low 8 bits, unlike most builders here, which mask to 7.
		byte[] command = new byte[PRINT_MAXICODE.length + 1];
		System.arraycopy(PRINT_MAXICODE, 0, command, 0,
						PRINT_MAXICODE.length);


		int index = PRINT_MAXICODE.length;

		command[index] = (byte)(mode & 0xFF);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * 原寸ビットイメージコマンド
	 * @param[in] width 幅(ドット)
	 * @param[in] height 高さ(ドット)
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandPrintRasterBitImage(int width, int height) {

		// The four-byte prefix is followed by the width in bytes and the height in dots, each as a
		// low byte then a high byte.
		byte[] command = new byte[PRINT_RASTER_BIT_IMAGE.length + 4];
		System.arraycopy(PRINT_RASTER_BIT_IMAGE, 0, command, 0,
						PRINT_RASTER_BIT_IMAGE.length);

		int index = PRINT_RASTER_BIT_IMAGE.length;

		//--------------------------------------------------------------
		// 水平方向幅
		//--------------------------------------------------------------
		int dataSize = width / 8;

		// The width rounds up to whole bytes: 300 dots is 37 full bytes plus 4 dots, so dataSize
		// is 38.
		if (width % 8 != 0) {
			dataSize += 1;
		}

		// Continuing the example, 38 bytes gives nL 38 and nH 0, and a 600-dot height gives nL 88
		// and nH 2. Values of 65536 or more lose their top bits because nH is masked to 8 bits.
		int nL = dataSize % 256; // ＬＳｂ
		int nH = dataSize / 256; // ＭＳｂ

		command[index] = (byte)(nL & 0xFF);
		command[index + 1] = (byte)(nH & 0xFF);

		//--------------------------------------------------------------
		// 垂直方向高さ
		//--------------------------------------------------------------
		nL = height % 256; // ＬＳｂ
		nH = height / 256; // ＭＳｂ

		command[index + 2] = (byte)(nL & 0xFF);
		command[index + 3] = (byte)(nH & 0xFF);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * スタンプ登録コマンド
	 * @param[in] n スタンプ番号
	 * @param[in] width 幅(ドット)
	 * @param[in] height 高さ(ドット)
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandRegisterStamp(int n, int width, int height) {
		// The stamp width is a single byte, so only widths up to 2040 dots (255 bytes) are sent
		// intact; checkImageFileSize caps stamp width at 1016 dots, which is 127 bytes. The height
		// uses the same low/high pair as the raster command.
		byte[] command = new byte[REGISTER_STAMP.length + 4];
		System.arraycopy(REGISTER_STAMP, 0, command, 0,
				REGISTER_STAMP.length);

		int index = REGISTER_STAMP.length;

		//--------------------------------------------------------------
		// 登録スタンプ番号
		//--------------------------------------------------------------
		command[index] = (byte)(n & 0xFF);

		//--------------------------------------------------------------
		// 水平方向幅
		//--------------------------------------------------------------
		int dataSize = width / 8;

		if (width % 8 != 0) {
			dataSize = dataSize + 1;
		}

		command[index + 1] = (byte)(dataSize & 0xFF);

		//--------------------------------------------------------------
		// 垂直方向高さ
		//--------------------------------------------------------------
		int nL = height % 256; // ＬＳｂ
		int nH = height / 256; // ＭＳｂ

		command[index + 2] = (byte)(nL & 0xFF);
		command[index + 3] = (byte)(nH & 0xFF);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * スタンプ印刷コマンド
	 * @param[in] n スタンプ番号
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandPrintStamp(int n) {
		// Selecting and printing are combined into six bytes, SELECT_STAMP, n, 0x00, PRINT_STAMP,
		// so one call prints stamp n. n is masked to 7 bits here.
		byte[] command = new byte[SELECT_STAMP.length + 2 + PRINT_STAMP.length];

		System.arraycopy(SELECT_STAMP, 0, command, 0,
						SELECT_STAMP.length);
		int index = SELECT_STAMP.length;

		command[index] = (byte)(n & 0x7F);
		command[index + 1] = (byte)0x00;

		System.arraycopy(PRINT_STAMP, 0, command, index + 2,
						PRINT_STAMP.length);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * スタンプ登録解除コマンド
	 * @param[in] n スタンプ番号
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandUnregisterStamp(int n) {
		// Unlike printing, n is masked to 8 bits here, so 128 unregisters stamp 128 while the
		// print command would select stamp 0.
		byte[] command = new byte[UNREGISTER_STAMP.length + 1];

		System.arraycopy(UNREGISTER_STAMP, 0, command, 0,
						UNREGISTER_STAMP.length);

		int index = UNREGISTER_STAMP.length;

		//--------------------------------------------------------------
		// 登録スタンプ番号
		//--------------------------------------------------------------
		command[index] = (byte)(n & 0xFF);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * 実行結果応答要求コマンド
	 * @param[in] executionId 実行ＩＤ
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandExecutionResponseRequest(int executionId) {

		// The plain cast keeps the low 8 bits, the same as masking with 0xFF.
		byte[] command = new byte[EXECUTION_RESPONSE_REQUEST.length + 1];
		System.arraycopy(EXECUTION_RESPONSE_REQUEST, 0, command, 0,
						EXECUTION_RESPONSE_REQUEST.length);

		int index = EXECUTION_RESPONSE_REQUEST.length;

		command[index] = (byte) executionId;

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * ユーザーエリア残容量応答要求コマンド
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandUserAreaRemainingCapacityResponse() {
		// The shared constant is returned directly, and it needs no data bytes.
		return USER_AREA_REMAINING_CAPACITY_RESPONSE;
	}

	//--------------------------------------------------------------------

	/**
	 * 外部ＲＡＭ残容量応答要求コマンド
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandExternalRamRemainingCapacityResponse() {
		// The shared constant is returned directly, as with the user-area request.
		return EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE;
	}

	//--------------------------------------------------------------------

	/**
	 * ユーザーエリア 登録項目指定クリアコマンド
	 * @param[in] lineNo 行NO.
	 * @param[in] regMode 登録モード
	 * @param[in] bClear クリア・非クリア指定
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandUserAreaDataResistrationClears(int lineNo, int regMode, int bClear) {
		// Each field is masked to its own width: a lineNo of 9 becomes 1, and any odd bClear
		// becomes 1.
		byte[] command = new byte[USER_AREA_DATA_RESISTRATION_CLEARS.length + 3];
		System.arraycopy(USER_AREA_DATA_RESISTRATION_CLEARS, 0, command, 0,
						USER_AREA_DATA_RESISTRATION_CLEARS.length);

		int index = USER_AREA_DATA_RESISTRATION_CLEARS.length;

		command[index] = (byte)(lineNo & 0x07);
		command[index + 1] = (byte)(regMode & 0x7F);
		command[index + 2] = (byte)(bClear & 0x01);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * 選択ビットイメージコマンド
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandSelectImageMsb() {
		// getPrinterCommand ID 400 can only ask for MSB-first order; the LSB branch of the helper
		// is never chosen here.
		return getCommandSelectImageLsbMsb(true);
	}

	//--------------------------------------------------------------------

	/**
	 * 選択ビットイメージコマンド
	 * @param[in] isMsb MSBファーストの場合true
	 *
	 * @return コマンドバイト配列
	 */
	private byte[] getCommandSelectImageLsbMsb(Boolean isMsb) {
		// isMsb is a boxed Boolean, so passing null would throw NullPointerException when it is
		// unboxed.
		byte[] command = new byte[SELECT_IMAGE_LSB_MSB.length
									+ (isMsb ? IMAGE_MSB.length : IMAGE_LSB.length)];
		System.arraycopy(SELECT_IMAGE_LSB_MSB, 0, command, 0,
				SELECT_IMAGE_LSB_MSB.length);

		int index = SELECT_IMAGE_LSB_MSB.length;

		System.arraycopy(isMsb ? IMAGE_MSB : IMAGE_LSB, 0, command, index,
						(isMsb ? IMAGE_MSB.length : IMAGE_LSB.length));

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * <b>【機能】</b><br>
	 * 修飾設定コマンドを取得する。<br>
	 *
	 * @param[in] bold 文字太さ
	 * @param[in] underline 文字アンダーライン
	 * @param[in] reverse 文字白黒反転
	 * @param[in] font 文字フォント
	 * @param[in] charaSize 文字サイズ
	 * @param[in] alignment テキストアラインメント
	 *
	 * @return 修飾設定コマンド
	 *
	 * @throws PrinterException パラメータの設定に不正がある場合に発生する。
	 *
	 */
	@Override
	public byte[] getPrinterCommandTextDecoration(
		CharacterBold bold, CharacterUnderline underline, CharacterReverse reverse,
		CharacterFont font, CharacterScale charaSize, PrintAlignment alignment) throws PrinterException {

		// The command is fifteen bytes in five prefix-plus-one-byte groups: vertical size, kanji
		// size, batch flags, kanji underline and font. reverse and alignment do not affect these
		// bytes.
		byte[] command = new byte[SET_DOUBLE_HEIGHT.length
								+ KANJI_BATCH_SPECIFICATION.length
									+ BATCH_SPECIFICATION.length
										+ SET_KANJI_UNDERLINE.length
											+ SELECT_FONT_SIZE.length + 5];

		//---------------------------------------------------------------
		// 縦倍角指定
		//---------------------------------------------------------------
		System.arraycopy(SET_DOUBLE_HEIGHT, 0, command, 0,
							SET_DOUBLE_HEIGHT.length);

		// Any other CharacterScale value throws -9999 here, before any later group is checked.
		int index = SET_DOUBLE_HEIGHT.length;

		// 文字サイズ
		if (charaSize.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_1.getValue()
			|| charaSize.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_2.getValue()) {
			// 縦等倍
			command[index] = DEFAULT_HEIGHT[0]; // 0x00
		} else if (charaSize.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_1.getValue()
			|| charaSize.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_2.getValue()) {
			// 縦２倍角
			command[index] = DOUBLE_HEIGHT[0]; // 0x01
		} else {
			throw new PrinterException(-9999, "Parameter is invalid.");
		}

		//---------------------------------------------------------------
		// 漢字文字サイズ指定
		//---------------------------------------------------------------
		index += 1;

		System.arraycopy(KANJI_BATCH_SPECIFICATION, 0, command, index,
							KANJI_BATCH_SPECIFICATION.length);

		index += KANJI_BATCH_SPECIFICATION.length;

		// 文字サイズ
		byte kanjiSize = 0x00;

		// Example: VERTICAL_2_HORIZONTAL_2 gives vertical byte 0x01 and kanji byte 0x08 + 0x04 =
		// 0x0C, and HORIZONTAL_1 scales leave the kanji byte at 0x00 for width.
		if (charaSize.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_2.getValue()) {
			// 横２倍角
			kanjiSize |= KANJI_DOUBLE_WIDTH[0];
		} else if (charaSize.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_1.getValue()) {
			// 縦２倍角
			kanjiSize |= KANJI_DOUBLE_HEIGHT[0];
		} else if (charaSize.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_2.getValue()) {
			// 縦横２倍角
			kanjiSize |= KANJI_DOUBLE_HEIGHT[0] + KANJI_DOUBLE_WIDTH[0];
		}

		command[index] = kanjiSize;

		//---------------------------------------------------------------
		// 一括指定コマンド
		//---------------------------------------------------------------
		index += 1;

		System.arraycopy(BATCH_SPECIFICATION, 0, command, index,
						BATCH_SPECIFICATION.length);

		index += BATCH_SPECIFICATION.length;

		// The batch byte is a sum of flags: bold 0x08, double width 0x20 and underline 0x80. Bold,
		// double width and UNDERLINE_1 give 0xA8, which Java holds as -88.
		byte characterSize = 0x00;

	    switch (bold) {
	    case BOLD :
	        // 強調
	        characterSize += BOLD[0];
	        break;
	    default :
	        break;
	    }

	    // 横指定
		if (charaSize.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_2.getValue()
			|| charaSize.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_2.getValue()) {
			characterSize += DOUBLE_WIDTH[0];
	    }

		// アンダーライン
	    switch (underline) {
	    // Both underline thicknesses set the same single flag in the batch byte; the thickness
	    // only shows in the kanji underline byte further on.
	    case UNDERLINE_1 :
	    case UNDERLINE_2 :
	        characterSize += UNDERLINE[0];
	        break;
	    case UNDERLINE_CANCEL :
	        break;
	    default :
	        // Underline values other than the three named cases are rejected here, so the kanji
	        // underline switch below never sees them.
	        throw new PrinterException(-9999, "Parameter is invalid.");
	    }

	    command[index] = characterSize;

	    //---------------------------------------------------------------
	    // 文字アンダーライン
	    //---------------------------------------------------------------
		index += 1;

		System.arraycopy(SET_KANJI_UNDERLINE, 0, command, index,
				SET_KANJI_UNDERLINE.length);

		index += SET_KANJI_UNDERLINE.length;

		//---------------------------------------------------------------
		// アンダーライン
		//---------------------------------------------------------------
	    switch (underline) {
	    // UNDERLINE_1 and UNDERLINE_2 map to 1 and 2, and anything else sends 0.
	    case UNDERLINE_1:
	    	command[index] = KANJI_UNDERLINE_1[0];
	        break;
	    case UNDERLINE_2:
	    	command[index] = KANJI_UNDERLINE_2[0];
	        break;
	    case UNDERLINE_CANCEL :
		default:
			command[index] = KANJI_UNDERLINE_DEFAULT[0];
	        break;
	    }

	    index += 1;

	    //---------------------------------------------------------------
	    // 文字フォントコマンド
	    //---------------------------------------------------------------
		System.arraycopy(SELECT_FONT_SIZE, 0, command, index,
				SELECT_FONT_SIZE.length);

		index += SELECT_FONT_SIZE.length;

		// 文字フォント
		switch (font) {
		 // FONT_A sends 0x01 and FONT_B sends 0x00; any other font throws after the command array
		 // has been filled but before it is returned.
		 case FONT_A:
	        // Ａフォント
			command[index] = FONT_SIZE_24[0];
		    break;

		case FONT_B:
	        // Ｂフォント
			command[index] = FONT_SIZE_16[0];
		    break;

		 default:
			throw new PrinterException(-9999, "Parameter is invalid.");
		 }

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * バーコードモジュールサイズコマンド取得
	 *
	 * @param[in] moduleSize バーコードモジュールサイズ
	 *
	 * @return バーコードモジュールサイズコマンド
	 *
	 * @throws PrinterException パラメータの設定に不正がある場合。
	 *
	 */
	@Override
	protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleSize)
			throws PrinterException {
		// When no ratio is given, the default is WIDE_WIDTH_3, the same ratio printBarcode fixes.
		return getPrinterCommandBarcodeModuleSize(
				moduleSize, NwRatio.WIDE_WIDTH_3);
	}

	//--------------------------------------------------------------------

	/**
	 * バーコードモジュールサイズコマンド取得
	 *
	 * @param[in] moduleSize バーコードモジュールサイズ
	 * @param[in] nwRatio ナロー・ワイド比率
	 *
	 * @return バーコードモジュールサイズコマンド
	 *
	 * @throws PrinterException パラメータの設定に不正がある場合。
	 *
	 */
	@Override
	protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleSize, NwRatio nwRatio) 
			throws PrinterException {
		// The layout is the same as getCommandBarcodeHorizontalSize, but the values come from enum
		// getValue: module value minus 2 and ratio value minus 1, each cut to 7 bits.
		byte[] command = new byte[BARCODE_HORIZONTAL_SIZE.length + 2];
		System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, command, 0,
				BARCODE_HORIZONTAL_SIZE.length);

		int index = BARCODE_HORIZONTAL_SIZE.length;

		//----------------------------------------
		// モジュール幅
		//----------------------------------------
		command[index] = (byte)((moduleSize.getValue() - 2) & 0x7F);

		//----------------------------------------
		// ナロー・ワイド比率
		//----------------------------------------
		command[index + 1] = (byte)((nwRatio.getValue() - 1) & 0x7F);

		return command;
	}

	//--------------------------------------------------------------------

	/**
	 * 基本コマンドの機能設定応答要求コマンドを取得する。
	 *
	 * @return 機能設定応答要求コマンド
	 */
	private byte[] getCommandFunctionSettingResponse() {
		// The constant request array is returned directly, so initializePrinter and ID 8 send
		// identical bytes.
		return DIP_BATCH_RESPONSE;
	}

	//--------------------------------------------------------------------

	/**
	 * 応答データを解析する。
	 *
	 * @param[out] buffer 解析したレスポンスを出力するバッファ
	 * @param[in] mode 解析種別
	 *
	 * @throws PrinterException 受信データが無い場合。
	 *
	 */
	@Override
	protected void analyzeReceiveData(int[] buffer, int mode) throws PrinterException {
		
		// The mode sets how many bytes each receive asks for: 6 for status, 13 for a status
		// request or hex reply, and 1 for the function-setting reply. Any other mode asks for 0.
		int severalByte = 0;
		
		switch (mode) {
			case 1:	// ステータス応答
				severalByte = 6;
				break;

			case 2:	// ステータス要求応答
				severalByte = 13;
				break;
					
			case 3:
			case 7: // 16進数文字列の6バイト応答
				// Modes 3, 7 and 8 rebuild the shared accumulator and reset its offset, because
				// checkPrinterResponse fills mReceiveData across several receive calls.
				mReceiveData = new byte[6];
				mReceiveOffset = 0;
				severalByte = 13;
				break;
				
			case 8:           // 機能設定応答
				mReceiveData = new byte[DIP_BATCH_RESPONSE_SIZE *2];
				mReceiveOffset = 0;
				severalByte = 1;
				break;
				
			default:
				break;	
		}

		// This loop has no deadline of its own. It ends only when checkPrinterResponse reports a
		// complete reply or an exception propagates from receive or from the check.
		while (true) {
			byte[] list = mPortManager.receive(severalByte, mReceiveTimeout);

			if (checkPrinterResponse(buffer, list, mode)){
				return;
			}
		}
	}
	
	//--------------------------------------------------------------------

	/**
	 * 応答データを解析する。
	 *
	 * @param[out] buffer 解析したレスポンスを出力するバッファ
	 * @param[in] mode 解析種別
	 * @param[in] timeout 応答解析のタイムアウト時間。
	 *
	 * @throws PrinterException 受信エラーが起きた場合、または受信データが無い場合。
	 * 
	 */
	@Override
	protected void analyzeReceiveData(int[] buffer, int mode, int timeout) throws PrinterException {
		
		// Only mode 8 resets the accumulator in this overload; for other modes mReceiveData and
		// mReceiveOffset keep whatever an earlier call left.
		int severalByte = 0;
		
		switch (mode) {
			case 8: // 機能設定応答
				mReceiveData = new byte[DIP_BATCH_RESPONSE_SIZE * 2];
				mReceiveOffset = 0;
				severalByte = 1;
				break;

			default:
				break;	 
		}
		
		long st = new Date().getTime(); // 応答解析開始時間
		long nt;                        // 現在時刻
		
		while (true) {
			nt = new Date().getTime();

			// st is fixed at entry, so each receive gets the time remaining of the whole timeout
			// rather than a fresh one. With a 500 ms timeout and 320 ms used, the next receive
			// gets 180 ms.
			byte[]	list = mPortManager.receive(severalByte, (int)((st + timeout) - nt));
			
			if (checkPrinterResponse(buffer, list, mode)){
				return;
			}
		}
	}
	
	//--------------------------------------------------------------------

	/**
	 * プリンタからのレスポンスをチェックする。
	 *
	 * @param[in,out] buffer レスポンスを出力するバッファ
	 * @param[in] list 受信データ配列
	 * @param[in] mode 解析種別
	 *
	 * @return プリンタからのレスポンスが全て受信済みの場合はtrue、受信済みでない場合はfalseを返す。
	 */
	private boolean checkPrinterResponse(int[] buffer, byte[] list, int mode) throws PrinterException {
		
		// データ取得有無
		boolean success = false;

		//-----------------------------------------------------------
		// データ受信有
		//-----------------------------------------------------------
		if ((list != null) && !(list.length == 0)) {
			
			// データを解析
			switch (mode) {

				//-------------------------------------------------------
				// ステータス判定
				//-------------------------------------------------------
				case 1: {
					//----------------------------------------
					// 1バイト丸ごと
					//----------------------------------------
					for(int i = 0; i != list.length; ++i) {
						
						// 0x80 の解析
						if ((list[i] & 0x80) > 0) {
							// Mode 1 keeps the last byte in the chunk with bit 0x80 set; for the
							// chunk 0x10, 0x81, 0x90 the result is 0x90. A null or empty list
							// skips every mode and returns false so the caller receives again.
							buffer[0] = list[i] & 0xFF;
							success = true;

						}

					}

					// In modes 1 and 2 success depends only on this chunk, and true is returned
					// only after the whole chunk has been scanned.
					break;
				}

				case 2:
				{
					//----------------------------------------
					// 下位4ビットを解析。
					//----------------------------------------
					for(int i = 0; i != list.length; ++i) {
						// Mode 2 expects the caller to preload buffer[0] with the request ID. A
						// byte from 0x50 to 0x5F matches when its low nibble equals that ID's low
						// nibble: with buffer[0] 0x03, the byte 0x53 is accepted and stored in
						// full.
						byte buf = list[i];

						// 0x50-0x5F を解析。
						if((buf >= 0x50) && (buf <= 0x5F)) {

							// 要求時の値と下位4ビットが一致するか
							if ((buffer[0] & 0x0F) == (buf & 0x0F)) {
								buffer[0] = buf & 0xFF;
								success = true;
							}
						}
					}

					break;
				}

				//-------------------------------------------------------
				// 16進数文字列の応答
				//-------------------------------------------------------
				case 3:
				case 7:
						//----------------------------------------
						// 16 進数をキャラクタとして受信し、
						// 6文字たまったら数値に変換する。
						//----------------------------------------
						for(int i = 0; i != list.length; ++i) {

							// Modes 3 and 7 collect six ASCII hex digits across chunks. Any other
							// byte drops the digits gathered so far, so the six must arrive
							// without interruption.
							byte buf = list[i];

							// 0 ～ 9 の解析
							boolean decimal = (buf >= 0x30) && (buf <= 0x39);
							// A ～ F の解析
							boolean upperHex = (buf >= 0x41) && (buf <= 0x46);
							// a ～ f の解析
							boolean lowerHex = (buf >= 0x61) && (buf <= 0x66);

							// 上記以外はデータを捨てる。
							if (!decimal && !upperHex && !lowerHex) {
								this.mReceiveOffset = 0;
								continue;
							} else {
								mReceiveData[mReceiveOffset] = buf;
								mReceiveOffset += 1;

								//ため込んだデータが6バイトの場合
								if(mReceiveOffset == 6){
									// "00FF10" parses as 0xFF10, which is 65296; up to six hex
									// digits always fit in an int.
									String binStr = new String(mReceiveData);
									//16進数として数値に格納。
									try {
										buffer[0] = Integer.parseInt(binStr, 16);
									} catch (NumberFormatException e) {
										// 数字に変換できない場合は0を格納し、処理は終了させる。
										buffer[0] = 0;
									}
									// The method returns as soon as the sixth digit lands, so any
									// remaining bytes in this chunk are not examined.
									return true;
								}
							}
						}//for
					break;
					
					
				case 8:	
					//----------------------------------------
					// 上位4ビットが0のバイトの下位4ビットを
					// 2つずつ組み合わせて254バイトにする。
					//----------------------------------------
					for(int i = 0; i != list.length; ++i) {
						// Mode 8 accepts only bytes whose high nibble is 0. Any other byte resets
						// the offset, so all 508 nibbles must arrive as one unbroken run.
						byte buf = list[i];

						// 上位ビットが０ではない場合、受信データを破棄する。
						if ((buf & 0xF0) != 0) {
							mReceiveOffset = 0;
							continue;
						}
						
						//受信データの格納
						mReceiveData[mReceiveOffset] = (byte)(buf & 0x0F);
						mReceiveOffset++;
						
						//全データを受信した場合
						if(mReceiveOffset == DIP_BATCH_RESPONSE_SIZE *2){
														
							for (int j = 0; j < mReceiveOffset; j = j + 2){
								
								// Each pair is rebuilt low nibble first: 0x05 then 0x0A gives
								// 0xA5. The byte cast makes that -91 in the int buffer, which is
								// why readers mask with 0xFF.
								buffer[j/2] = (byte)((mReceiveData[j + 1] << 4) + mReceiveData[j]);
								
							}
														
							// This line is reached only after all 254 values are written; leftover
							// bytes in the chunk are ignored.
							return true;
						}
						
					}
					
					break;
			}
		}
		
		//-----------------------------------------------------------
		// データ受信無しまたは有りだが未コンプリートの場合は、
		// 再度受信データ取得リトライ
		//-----------------------------------------------------------
		return success;
	}

	//--------------------------------------------------------------------

	/**
	 * コードページを文字セット名に変換する。
	 * @param[in] codePage コードページ
	 *
	 * @return 文字セット名
	 */
	private String convertCharsetName(int codePage) {
		// The switch maps code page numbers to Java charset names, for example 16 to "Cp1252" and
		// 1 to "SJIS"; any number outside the seven cases yields the empty string.
		String charsetName = "";

		//-----------------------------------------------------
		// codePage を文字セット名に変換
		//-----------------------------------------------------
		switch (codePage) {
			case 1: {
				charsetName = "SJIS";
				break;
			}

			case 45: {      // CodePage1250
				charsetName = "Cp1250";
				break;
			}

			case 46: {      // CodePage1251
				charsetName = "Cp1251";
				break;
			}

			case 16: {      // CodePage1252
				charsetName = "Cp1252";
				break;
			}

			case 47: {      // CodePage1253
				charsetName = "Cp1253";
				break;
			}

			case 48: {      // CodePage1254
				charsetName = "Cp1254";
				break;
			}

			case 37: {       // CodePage864
				charsetName = "Cp864";
				break;
			}
		}

		return charsetName;
	}

	//--------------------------------------------------------------------

	/**
	 * プリントデータサイズがプリンタの最大要求を超えないかチェック。
	 *
	 * @param[in] mode 印刷指示種別
	 * @param[in] width 画像データサイズ <幅>
	 * @param[in] height 画像データサイズ <高さ>
	 *
	 * @return プリントデータサイズがプリンタの最大要求を超えていない場合はtrue,超えている場合はfalse。
	 * 
	 */
	@Override
	protected boolean checkImageFileSize(int mode, int width, int height) {
		// Modes other than 10 and 200 return false. The size limits default to 0 until the setters
		// are called, so before then any positive size fails.
		boolean result = false;

		switch (mode) {
			// A stamp must fit 1016 by 2047 dots and fit within mMaxPrintSpan in at least one
			// dimension. Its byte count, width/8*height + 11, must stay below 65535: 200 by 300
			// gives 25*300+11 = 7511 and passes, while 1016 by 2047 gives 259980 and fails.
			// width/8 rounds down here, not up.
			case 10 : {	// スタンプ登録
				// コマンド部分を含めた合計データサイズも制限する
				result =    width <= REGISTER_STAMP_MAX_WIDTH
					        && height <= REGISTER_STAMP_MAX_HEIGHT
					        && (width  <= mMaxPrintSpan || height <= mMaxPrintSpan)
					        && (width / 8 * height + 11) < REGISTER_STAMP_MAX_SIZE;
				break;
			}

			case 200 :{	// 原寸ビットイメージ
				// A raster image must fit both maxima and have at least one side within
				// mMaxPrintSpan.
				result =    width <= mRasterBitImageMaxWidth
							&& height <= mRasterBitImageMaxHeight
							&& (width  <= mMaxPrintSpan || height <= mMaxPrintSpan);
				break;
			}
		}

		return result;
	}

	//--------------------------------------------------------------------

	@Override
	public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline, CharacterReverse reverse,
			CharacterFont font, CharacterScale charaSize, PrintAlignment alignment)
			throws PrinterException {
		// This model rejects this operation with code -1, whatever the arguments.
		throw new PrinterException(-1, "Failed to get handle."); 
	}
		
	/**
	 * 修飾設定コマンド送信のパラメータをチェックする。
	 *
	 * @param[in] underline 文字アンダーライン
	 * @param[in] charaSize 文字サイズ
	 *
	 * @return  パラメータが正しい場合はtrue。
	 *
	 */
	@Override
	protected boolean checkParamSendTextEx(CharacterUnderline underline, CharacterScale charaSize ) {
		// The result is true for any of the three underline values combined with any of the four
		// scales, and false for everything else.
		boolean success = false;
		
		switch (underline) {
		
			case UNDERLINE_CANCEL:
			case UNDERLINE_1:
			case UNDERLINE_2:
				if (charaSize.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_1.getValue()
					|| charaSize.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_1.getValue()) {
					success = true;
				} else if (charaSize.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_2.getValue()
					|| charaSize.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_2.getValue()) {
					success = true;
				}	
				break;
			default:
				break;
		}
			
		return success;
	}

	/**
	 * バーコード印刷を指示する。
	 * @param[in] barcodeType バーコード種類指定
	 * @param[in] barcodeData 印刷対象のデータ。
	 * @param[in] moduleSize モジュール幅
	 * @param[in] high バーコード縦サイズ(1～255)
	 * @param[in] position ＨＲＩ文字印刷位置
	 * @param[in] fontType ＨＲＩ文字フォント
	 * @param[in] printPosition 印刷位置
	 *
	 * @throws PrinterException 接続が確立していない場合。パラメータの設定が不正の場合。
	 * 
	 */
	@Override
	public void printBarcode(BarcodeSymbol barcodeType, String barcodeData, ModuleSize moduleSize, int high,
			HriPosition position, CharacterFont fontType, PrintAlignment printPosition) throws PrinterException
	{
		// The connection is checked before any validation, so a closed port reports -12 even when
		// the arguments are also invalid.
		if (!isConnect()) {
			throw new PrinterException(-12, "Port closed.");	// ポートがクローズ状態
		}

		// The narrow/wide ratio is fixed at WIDE_WIDTH_3 for this entry point.
		NwRatio nwRatio    = NwRatio.WIDE_WIDTH_3;

		// Validation runs before printBarcodeProcess, so a parameter error stops the call before
		// that method runs.
		checkParamPrintBarcode(barcodeType, barcodeData, moduleSize, high, nwRatio);
		printBarcodeProcess(barcodeType, barcodeData, moduleSize, high, position, fontType, printPosition, nwRatio);
	}

	/**
	 * バーコードのパラメータをチェックする。
	 * @param[in] barcodeType バーコード種類指定
	 * @param[in] barcodeData 印刷対象のデータ。
	 * @param[in] moduleSize モジュール幅
	 * @param[in] high バーコード縦サイズ(1～255)
	 * @param[in] nwRatio ナロー・ワイド比率
	 * 
	 * @throws PrinterException パラメータの設定が不正の場合。
	 *
	 */
	@Override
	protected void checkParamPrintBarcode(BarcodeSymbol barcodeType, String barcodeData, ModuleSize moduleSize,
			int high, NwRatio nwRatio) throws PrinterException
	{
		// Checks run in a fixed order: module size, height, ratio, data length, then the content
		// for each symbol. The first failure decides the error code and message, and a null
		// barcodeData throws NullPointerException at length().
		String msg = "";

		//-----------------------------------------------------------
		// モジュール幅
		//-----------------------------------------------------------
		switch (moduleSize) {
		case BARCODE_MODULE_WIDTH_2:
		case BARCODE_MODULE_WIDTH_3:
		case BARCODE_MODULE_WIDTH_4:
			break;
		default:
			msg = String.format("Parameter is invalid.:%s is invalid.", "moduleSize");
			throw new PrinterException(-9999, msg);
		}

		//-----------------------------------------------------------
		// バーコード高さ
		//-----------------------------------------------------------
		if (high < 1 || 255 < high) {
			msg = String.format("Parameter is invalid.:%s is invalid.", "height");
			throw new PrinterException(-9999, msg);
		}

		//-----------------------------------------------------------
		// バーコードナロー・ワイド指定
		//-----------------------------------------------------------
		switch (nwRatio) {
		case WIDE_WIDTH_1:
		case WIDE_WIDTH_2:
		case WIDE_WIDTH_3:
		case WIDE_WIDTH_4:
			break;
			 
		default:
			msg = String.format("Parameter is invalid.:%s is invalid.", "nwRatio");
			throw new PrinterException(-9999, msg);
		}


		//-----------------------------------------------------------
		// 印刷データ
		//-----------------------------------------------------------
		// 文字列の長さ
		int len = barcodeData.length();

		switch (barcodeType) {
		case BARCODE_SYMBOL_CODE39:
		case BARCODE_SYMBOL_ITF:
		case BARCODE_SYMBOL_CODABAR:
			// Code39, ITF and Codabar allow at most 254 characters, and every other symbol allows
			// 255. Over-length data throws -102 rather than -9999.
			if (len > 254) {
				msg = String.format("Barcode data size is over %d bytes.", 254);
				throw new PrinterException(-102, msg);
			}
			break;

		default:
			if (len > 255) {
				msg = String.format("Barcode data size is over %d bytes.", 255);
				throw new PrinterException(-102, msg);
			}
			break;
		}

		//-----------------------------------------------------------
		// バーコードタイプ毎のチェック
		//-----------------------------------------------------------
		switch (barcodeType) {
		case BARCODE_SYMBOL_CODE39:
			{
				// 英大文字／数字／スペース／＄／％／＋／－／．／／
				Pattern p = Pattern.compile("^[ \\$%\\+\\-\\./0-9A-Z]+$");

				// The whole string must consist of uppercase letters, digits, space and $ % + - .
				// /; the + quantifier means an empty string fails.
				if (!p.matcher(barcodeData).matches()) {
					msg = String.format("Parameter is invalid.:%s is invalid.", "data");
					throw new PrinterException(-9999, msg);
				}
			}
			break;

		case BARCODE_SYMBOL_ITF:
			{
				// データ桁数が偶数＋数字チェック
				if ( len %2 != 0) {
					// ITF needs an even count of digits only; "1234" passes and "123" fails on
					// length before the digit check runs.
					msg = String.format("Parameter is invalid.:%s is invalid.", "data length");
					throw new PrinterException(-9999, msg);
				}

				Pattern p = Pattern.compile("^[0-9]+$");

				if (!p.matcher(barcodeData).matches()) {
					msg = String.format("Parameter is invalid.:%s is invalid.", "data");
					throw new PrinterException(-9999, msg);
				}
			}

			break;

		case BARCODE_SYMBOL_CODABAR:
			{
				// 以下のパターンに適合するデータのみ。
				// ^[A-D][0-9\+\./:$\-]+[A-D]$
				Pattern p = Pattern.compile("^[A-D][0-9\\+\\./:\\$\\-]+[A-D]$");

				// Codabar data must start and end with a letter A to D and have at least one digit
				// or symbol between them, so "A123B" passes and "AB" fails.
				if (!p.matcher(barcodeData).matches()) {
					msg = String.format("Parameter is invalid.:%s is invalid.", "data");
					throw new PrinterException(-9999, msg);
				}
			}

			break;

		case BARCODE_SYMBOL_UPC_A:
		case BARCODE_SYMBOL_UPC_E:
			{
				// データ桁数が１１＋数字
				if (len != 11) {
					// UPC-A and UPC-E share the rule of exactly 11 digits; EAN and JAN below need
					// 7 or 12.
					msg = String.format("Parameter is invalid.:%s is invalid.", "data length");
					throw new PrinterException(-9999, msg);
				}

				Pattern p = Pattern.compile("^[0-9]+$");

				if (!p.matcher(barcodeData).matches()) {
					msg = String.format("Parameter is invalid.:%s is invalid.", "data");
					throw new PrinterException(-9999, msg);
				}
			}
			break;

		case BARCODE_SYMBOL_EAN8:
		case BARCODE_SYMBOL_JAN8:
			{
				// データ桁数７＋数字
				if (len != 7) {
					msg = String.format("Parameter is invalid.:%s is invalid.", "data length");
					throw new PrinterException(-9999, msg);
				}

				Pattern p = Pattern.compile("^[0-9]+$");

				if (!p.matcher(barcodeData).matches()) {
					msg = String.format("Parameter is invalid.:%s is invalid.", "data");
					throw new PrinterException(-9999, msg);
				}
			}
			break;

		case BARCODE_SYMBOL_EAN13:
		case BARCODE_SYMBOL_JAN13:
			{
				// データ桁数１２＋数字
				if (len != 12) {
					msg = String.format("Parameter is invalid.:%s is invalid.", "data length");
					throw new PrinterException(-9999, msg);
				}

				Pattern p = Pattern.compile("^[0-9]+$");

				if (!p.matcher(barcodeData).matches()) {
					msg = String.format("Parameter is invalid.:%s is invalid.", "data");
					throw new PrinterException(-9999, msg);
				}
			}
			break;

		// Any symbol without a case here, Code128 included, is rejected by this String overload.
		default:
			// Parameter is invalid.
			msg = String.format("Parameter is invalid.:%s is invalid.", "barcode Symbol");
			throw new PrinterException(-9999, msg);
		}
	}


	/**
	 * バーコードのパラメータをチェックする。
	 * @param[in] barcodeType バーコード種類指定
	 * @param[in] barcodeData 印刷対象のデータ。
	 * @param[in] moduleSize モジュール幅
	 * @param[in] high バーコード縦サイズ(1～255)
	 * 
	 * @throws PrinterException パラメータの設定が不正の場合。
	 */
	@Override
	protected void checkParamPrintBarcode(BarcodeSymbol barcodeType, byte[] barcodeData, ModuleSize moduleSize,
			int high) throws PrinterException {
		// The byte overload accepts only Code128. An empty array reaches barcodeData[0] and throws
		// ArrayIndexOutOfBoundsException instead of a PrinterException.
		String msg = "";

		//-----------------------------------------------------------
		// モジュール幅
		//-----------------------------------------------------------
		switch (moduleSize) {
			case BARCODE_MODULE_WIDTH_2:
			case BARCODE_MODULE_WIDTH_3:
			case BARCODE_MODULE_WIDTH_4:
				break;
				 
			default:
				msg = String.format("Parameter is invalid.:%s is invalid.", "moduleSize");
				throw new PrinterException(-9999, msg);
		}

		//-----------------------------------------------------------
		// バーコード高さ
		//-----------------------------------------------------------
		if (high < 1 || 255 < high) {
			msg = String.format("Parameter is invalid.:%s is invalid.", "height");
			throw new PrinterException(-9999, msg);
		}

		//-----------------------------------------------------------
		// 印刷データ
		//-----------------------------------------------------------
		// バイト数
		int len = barcodeData.length;

		if (len > 255) {
			msg = String.format("Barcode data size is over %d bytes.", 255);
			throw new PrinterException(-102, msg);
		}


		//-----------------------------------------------------------
		// バーコードタイプ毎のチェック
		//-----------------------------------------------------------
		switch (barcodeType) {
			case BARCODE_SYMBOL_CODE128:
			{
				// With a single byte, lastIndex is 0, so that byte must be both a start code from
				// 103 to 105 and a final value of 103 or more.
				int lastIndex = barcodeData.length - 1;

				// 一文字目はスタートコード(103～105)
				int next = barcodeData[0] & 0xFF;

				// Bytes are read unsigned through & 0xFF, so 0xFF counts as 255 and not -1.
				if (! (103 <= next && next <= 105)) {
					msg = String.format("Parameter is invalid.:%s is invalid.", "data");
					throw new PrinterException(-9999, msg);
				}

				// 途中の文字は0～102以外はエラーにする。
				for (int i = 1; i < lastIndex; ++i) {
					next = barcodeData[i] & 0xFF;

					// Middle bytes must be 0 to 102; {104, 33, 34, 106} passes, while a middle 103
					// fails with the "data length" message.
					if (! (0 <= next && next <= 102)) {
						msg = String.format("Parameter is invalid.:%s is invalid.", "data length");
						throw new PrinterException(-9999, msg);
					}
				}

				// 最終文字
				next = barcodeData[lastIndex] & 0xFF;

				// The last byte only has to be 103 or more; no upper bound is checked.
				if (! (next >= 103)) {
					throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
				}
			}
			break;

		default:
			// Parameter is invalid.
			msg = String.format("Parameter is invalid.:%s is invalid.", "barcode Symbol");
			throw new PrinterException(-9999, msg);
		}
	}

	//---------------------------------------------------------------------------

	@Override
	protected void checkParamPrintQRcode(int version, ErrorCorrection level, ModuleSize moduleSize, QrModel model)
																throws PrinterException {
		
		// モデルに依存しないパラメータチェック
		checkModelIndependentParamPrintQRcode(version, level, model);
		
		//-----------------------------------------------------------
		// モジュールサイズ
		//-----------------------------------------------------------
		switch(moduleSize){
			
			// Shared checks run first, then only module sizes 2 to 11 are accepted.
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
				throw new PrinterException(-9999,
						String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
		}
	}

	/**
	 * The shared DataMatrix checks run first, then only module sizes 2 to 11 are accepted.
	 */
	@Override
	protected void checkParamPrintDataMatrix(int symbolSize, DataMatrixModule module, ModuleSize moduleSize)
			throws PrinterException {

		// モデルに依存しないパラメータチェック
		checkParameterPrintDataMatrix(symbolSize, module);
		
		//-----------------------------------------------------------
		// モジュールサイズ
		//-----------------------------------------------------------
		switch(moduleSize){
			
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
				throw new PrinterException(-9999,
						String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
		}
	}


	/**
	 * The shared PDF417 check gets this model's limits: 1023 bytes of data and a module height
	 * from 2 to 85. Only module widths 2 to 8 are accepted afterwards.
	 */
	@Override
	protected void checkParamPrintPDF417(int maxDataLength, ErrorCorrection errorCorrection,
			int errorCheck, int moduleWidth, ModuleSize moduleSize,
			int moduleHeight, Pdf417Symbol symbol) throws PrinterException {
		
		// モデルに依存しないパラメータチェック
		checkParameterPrintPDF417(maxDataLength, errorCorrection, errorCheck, moduleWidth, moduleHeight, 
				symbol, String.format("PDF417 data size is over %d bytes.", PDF417_DATA_SIZE_MAX),
				PDF417_DATA_SIZE_MAX, PDF417_MODULE_HEIGHT_MIN, PDF417_MODULE_HEIGHT_MAX);
		
		//-----------------------------------------------------------
		// モジュールサイズ
		//-----------------------------------------------------------
		switch(moduleSize){
			
		case PDF417_MODULE_WIDTH_2:
		case PDF417_MODULE_WIDTH_3:
		case PDF417_MODULE_WIDTH_4:
		case PDF417_MODULE_WIDTH_5:
		case PDF417_MODULE_WIDTH_6:
		case PDF417_MODULE_WIDTH_7:
		case PDF417_MODULE_WIDTH_8:
			break;
	
		default:
			throw new PrinterException(-9999, 
					String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
		}
	}

	//--------------------------------------------------------------------------

	@Override
	public void cutPaper(CuttingMethod cuttingMethod) throws PrinterException {
		// Paper cutting is rejected on this model with code -1.
		throw new PrinterException(-1, "Failed to get handle."); 
	}

	//--------------------------------------------------------------------------
	/**
	 * ドロワーキックを指示する。
	 * 本機種では使用できないため、常に例外を送出する。
	 *  
	 * @param drawerNum コネクタ番号
	 * @param dwellTime ドロワーキックのパルス幅指定
	 * 
	 * @throws PrinterException 常に発生する。
	 * 
	 */
	@Override
    public void openDrawer(DrawerNum drawerNum, PulseWidth dwellTime) throws PrinterException {
		throw new PrinterException(-1, "Failed to get handle."); 
	}


	/**
	 * ブザーを指示する。
	 * 本機種では使用できないため、常に例外を送出する。
	 * 
	 * @param buzzerTime ON 時間
	 * @param buzzerCycle ON/OFF サイクルの回数
	 * 
	 * @throws PrinterException 常に発生する。
	 * 
	 */
	@Override
	public void buzzer(int buzzerTime, int buzzerCycle) throws PrinterException {
		throw new PrinterException(-1, "Failed to get handle."); 
	}

	/**
	 * プリンタへファイルを送信する。
	 * 本機種では使用できないため、常に例外を送出する。
	 *
	 * @param[in] filePath 送信するファイルのパス
	 * @param[in] alignment 印刷位置
	 * 
	 * @throws PrinterException 常に発生する。
	 * 
	 */
	@Override
	public void sendDataFile(String filePath, PrintAlignment alignment) 
					throws PrinterException  {
		throw new PrinterException(-1, "The port which cannot be used was specified.");
	}

	/**
	 * プリンタへファイルを送信する。
	 * 本機種では使用できないため、常に例外を送出する。
	 *
	 * @param[in] filePath 送信するファイルのパス
	 * @param[in] alignment 印刷位置
	 * @param[in] dithering モノクロ変換するときの2値化デザリングの処理の有無
	 * 
	 * @throws PrinterException 常に発生する。
	 * 
	 */
	@Override
	public void sendDataFile(String filePath, PrintAlignment alignment, Dithering dithering)
					throws PrinterException  {
		throw new PrinterException(-1, "The port which cannot be used was specified.");
	}

	//--------------------------------------------------------------------

	/**
	 * プリンタに保存したロゴの印刷を要求する。
	 * 本機種では使用できないため、常に例外を送出する。
	 * 
	 * @param[in] remoteFilePath プリントするリモートファイルパス
	 * @param[in] alignment 印刷位置
	 * 
	 * @throws PrinterException 常に発生する。
	 * 
	 */
	@Override
	public void printLogo(String remoteFilePath, PrintAlignment alignment) 
					throws PrinterException  {
		throw new PrinterException(-1, "The port which cannot be used was specified.");
	}


	/**
	 * Logo removal throws -1 like the other file and logo operations of this model.
	 */
	@Override
    public void unregisterLogo(String remoteFilePath) throws PrinterException {
		throw new PrinterException(-1, "The port which cannot be used was specified.");
	}



	/**
	 * Style sheet registration is not available here and always throws -1.
	 */
	@Override
    public void registerStyleSheet(String localFilePath, int styleSheetNo) throws PrinterException {
		throw new PrinterException(-1, "The port which cannot be used was specified.");
	}



	/**
	 * Style sheet removal always throws -1, matching registration.
	 */
	@Override
    public void unregisterStyleSheet(int styleSheetNo) throws PrinterException {
		throw new PrinterException(-1, "The port which cannot be used was specified.");
	}

	//---------------------------------------------------------------------------

	/**
	 * 国際文字セットの設定値をチェックする。
	 * @param[in] iCharacter 国際文字セットの設定値
	 *
	 * @return 値が正しい場合はtrue。
	 */
	private boolean checkInternationalCharacter(int iCharacter){
		// The values 0x00 to 0x0C are always valid, and 0x11 is valid only with the code-page font
		// package; all others fail, including 0x0D to 0x10.
		boolean result = false;
		
		switch(iCharacter){
			case 0x00:
			case 0x01:
			case 0x02:
			case 0x03:
			case 0x04:
			case 0x05:
			case 0x06:
			case 0x07:
			case 0x08:
			case 0x09:
			case 0x0A:
			case 0x0B:
			case 0x0C:
				result =  true;
				break;
				
			case 0x11:   //CodePage
				if(isCodePageFontPackage()){
					result =  true;
				}else{
					result = false;
				}
				break;

		 	default :
		 		result = false; 
		}
		return result;
	}
	
	//---------------------------------------------------------------------------

	/**
	 * 国際文字セットを指定する
	 * 0x11は印刷コードページ切り替え対応版の場合のみ設定できる。
	 * 
	 * @param[in] iCharacter 国際文字セットの設定値
	 *
	 * @return 設定後の国際文字セット
	 */
	@Override
    public int setInternationalCharacter(int iCharacter){
		
		// パラメーターをチェックする。
		switch(iCharacter){
			// The values 0x00 to 0x0C are always stored and mark the set as changed. Any rejected
			// value leaves both fields untouched.
			case 0x00:
			case 0x01:
			case 0x02:
			case 0x03:
			case 0x04:
			case 0x05:
			case 0x06:
			case 0x07:
			case 0x08:
			case 0x09:
			case 0x0A:
			case 0x0B:
			case 0x0C:
				mInternationalCharacter = iCharacter;
				mChangeInternationalCharacter = true;
				break;
				
			case 0x11:
				// 印刷コードページ切り替え対応版の場合
				if(isCodePageFontPackage()){

					// Because isCodePageFontPackage needs the IDs from initializePrinter, 0x11 is
					// ignored if set before a successful initialization.
					mInternationalCharacter = iCharacter;
					mChangeInternationalCharacter = true;
				}
				break;

		 	default :
		 		break;
		}

		// The current value is returned either way, so a caller can tell a rejected value by
		// comparing it with what it passed.
		return this.mInternationalCharacter;
	}
	
	/**
	 * 文字コードの設定値をチェックする。
	 * @param[in] codePage 文字コードの設定値
	 *
	 * @return 値が正しい場合はtrue。
	 */
	private boolean checkCodePage(int codePage){
		// The extended code pages 37 and 45 to 48 pass only when the detected firmware has the
		// code-page font package; every number not listed fails.
		boolean result = false;
		
		switch(codePage){
		case 0x01:     // SJIS
		case 0x10:     // CodePage1252
			result = true;
			break;
		
		// 印刷コードページ切り替え対応版の場合のみ指定可能
		case 0x25:     // CodePage864
		case 0x2D:     // CodePage1250
		case 0x2E:     // CodePage1251
		case 0x2F:     // CodePage1253
		case 0x30:     // CodePage1254
			if(isCodePageFontPackage()){
				result = true;
			}
			break;
		
		default:
			break;
		}
		return result;
	}

	

	/**
	 * 原寸ビットイメージの最大幅を設定する。
	 *
	 * @param[in] maxWidth 最大幅
	 */
	protected void setRasterBitImageMaxWidth(int maxWidth){
		mRasterBitImageMaxWidth = maxWidth ;
	}
	
	/**
	 * 原寸ビットイメージの最大高さを設定する。
	 *
	 * @param[in] maxHeight 最大高さ
	 */
	protected void setRasterBitImageMaxHeight(int maxHeight){
		mRasterBitImageMaxHeight = maxHeight ;
	}
	
	/**
	 * プリンタの印刷可能な最大幅・または最大高さを設定する。
	 *
	 * @param[in] maxPrintSpan 印刷可能な最大幅・または最大高さ
	 */
	protected void setMaxPrintSpan(int maxPrintSpan){
		mMaxPrintSpan = maxPrintSpan ;
	}
	
	/**
	 * CPUバージョンを設定する。
	 *
	 * @param[in] cpuId CPUバージョン
	 */
	protected void setCpuId(int cpuId){
		// initializePrinter calls this with byte 253 of the function-setting response. 0xff means
		// the version is not checked, and the code-page package test then fails.
		mCpuId = cpuId ;
	}
	
	/**
	 * 印刷コードページ切り替え機能を有するCPUバージョンを設定する。
	 *
	 * @param[in] minimumCodePageCpuId 印刷コードページ切り替え機能を有するCPUバージョン
	 */
	protected void setMinimumCodePageCpuId(int minimumCodePageCpuId){
		// This field stays 0 unless this setter is called, so until then any CPU ID other than
		// 0xff meets the minimum.
		mMinimumCodePageCpuId = minimumCodePageCpuId ;
	}
	
	/**
	 * ＲＯＭバージョンを設定する。
	 *
	 * @param[in] romId ＲＯＭバージョン
	 */
	protected void setRomId(int romId){
		// initializePrinter stores byte 248 of the response here, and only the value 0x08 enables
		// the code-page features.
		mRomId = romId ;
	}
	
	/**
	 * 印刷コードページ切り替え機能対応版ファームウェアか判断する。
	 * 
	 * @return 対応版の場合はtrue。
	 */
	private boolean isCodePageFontPackage(){
		boolean result = false;
		
		// True only when the CPU ID is known and at least the minimum and the ROM ID is 0x08; with
		// the initial 0xff IDs it is always false.
		if((mCpuId != CPU_ID_UNSUPPORTED) && 
				(mCpuId >= mMinimumCodePageCpuId) && 
				(mRomId != ROM_ID_ORIGINAL_FONTS) &&
				(mRomId == ROM_ID_CODE_PAGE_FONTS)){
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 機能設定応答の値をバイト配列に設定する。
	 * 
	 * @param[out] buffer 出力先のバイト配列
	 * @param[in] buf 機能設定応答の値
	 * 
	 * @throws PrinterException 出力先のサイズが不足している場合。
	 */
	@Override
	protected void setFunctionSettingValue(byte[] buffer, int[] buf) throws PrinterException {
		
		// The output array must hold at least 254 bytes. buf is read at indexes 0 to 253, so a
		// shorter buf throws ArrayIndexOutOfBoundsException.
		if (buffer == null || buffer.length < DIP_BATCH_RESPONSE_SIZE) {
			throw new PrinterException(-9999, String.format("Parameter is invalid.:buffer size is less than %d.", DIP_BATCH_RESPONSE_SIZE));
		} else {
			for(int index=0; index < DIP_BATCH_RESPONSE_SIZE; ++index) {
				// & 0xFF turns entries like -91 back to the bit pattern 0xA5 before narrowing to a
				// byte.
				buffer[index] = (byte)(buf[index] & 0xFF);
			}
		}
		
	}

	/**
	 * ファイルのチェックを行う。
	 * 
	 * @param[in] filePath ファイルパス
	 *  
	 * @return 結果。
	 */
	@Override
	protected boolean checkFile(String filePath) throws PrinterException {
		return checkFiles(filePath, false);
	}

	
	/**
	 * Logo IDs from 0 to 127 inclusive are valid; -1 and 128 are not.
	 */
	@Override
	public boolean checkLogoId(int logoId) {
		// 0～127が登録可能
		return (0 <= logoId && logoId <= 127 );
	}

	/**
	 * Status counts as an error unless the masked bits equal exactly 0x80. With mask 0xF0, raw
	 * 0x84 gives 0x80 and no error, while with mask 0xFF it gives 0x84 and an error.
	 */
	@Override
	protected boolean isStatusError(int rawData, int mask) {
		boolean result = false;
		
		if((rawData & mask) != 0x80) {
			result = true;
		}
		
		return result;
	}
	
}
