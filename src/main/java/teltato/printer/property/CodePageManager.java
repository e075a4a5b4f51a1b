/*
 * Turns text into printer bytes and looks up code page commands and names, all through static
 * methods with no shared mutable state. getBytes picks a charset class from a numeric code; a code
 * it doesn't list falls back to an encoding chosen from the device's default locale.
 * getCodePageCommand maps a page number to a ready-made Command byte array, with separate
 * numbering for single-byte and double-byte pages, and returns null for anything else. The two
 * name lookups match an 8-byte memory switch value against MEMORY_SWITCH2 or MEMORY_SWITCH12. They
 * return the name at the same index in the matching name array, so rows in each pair of arrays
 * must stay in the same order.
 */
package teltato.printer.property;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

import teltato.printer.TeltaTo;
import teltato.printer.charset.Cp437;
import teltato.printer.charset.Cp737;
import teltato.printer.charset.Cp775;
import teltato.printer.charset.Cp850;
import teltato.printer.charset.Cp851;
import teltato.printer.charset.Cp852;
import teltato.printer.charset.Cp853;
import teltato.printer.charset.Cp855;
import teltato.printer.charset.Cp857;
import teltato.printer.charset.Cp858;
import teltato.printer.charset.Cp860;
import teltato.printer.charset.Cp862;
import teltato.printer.charset.Cp863;
import teltato.printer.charset.Cp864;
import teltato.printer.charset.Cp865;
import teltato.printer.charset.Cp866;
import teltato.printer.charset.Farsi;
import teltato.printer.charset.Katakana;
import teltato.printer.charset.Thai11;
import teltato.printer.charset.Thai14;
import teltato.printer.charset.Thai16;
import teltato.printer.charset.Thai18;
import teltato.printer.charset.Thai42;
import teltato.printer.charset.Windows1250;
import teltato.printer.charset.Windows1251;
import teltato.printer.charset.Windows1252;
import teltato.printer.charset.Windows1253;
import teltato.printer.charset.Windows1254;
import teltato.printer.charset.Windows1255;
import teltato.printer.charset.Windows1256;
import teltato.printer.charset.Windows1257;
import teltato.printer.charset.Windows1258;
import teltato.printer.utility.Command;

/**
 * Define printer code page dependent method which help to transform 
 * input text to byte array with specific bytes encoding.
 */
public final class CodePageManager {

	/**
	 * Log tag used by every debug message in this class.
	 */
	private static final String TAG = CodePageManager.class
			.getSimpleName();
	
	/**
	 * Gates every Log.d call here, so release builds skip building the log strings and the extra
	 * decode work.
	 */
	private static final boolean debugEnabled = TeltaTo.D;
	
	/** 
	 * Memory switch 2 values, one per single byte code page. 
	 */
	private static final byte[][] MEMORY_SWITCH2 = {
		{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30}, // Page 0  437(USA, standard Europe)  
		{0x30, 0x30, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30}, // Page 1  Katakana  
		{0x30, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30}, // Page 2  850 (Multilingual)  
		{0x30, 0x30, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30}, // Page 3  860 (Portuguese)  
		{0x30, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30}, // Page 4  863 (Canadian-French)
		{0x30, 0x30, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30}, // Page 5  865 (Nordic)
		{0x30, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30}, // Page 16 1252 (Latin I)  
		{0x30, 0x30, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30}, // Page 17 866 (Cyrillic #2)  
		{0x30, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30}, // Page 18 852 (Latin 2)  
		{0x30, 0x31, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30}, // Page 19 858 (Euro)  
		{0x30, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30}, // Page 21 862 (Hebrew DOS code)  
		{0x30, 0x31, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30}, // Page 22 864 (Arabic)  
		{0x30, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30}, // Page 23 Thai42  
		{0x30, 0x31, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30}, // Page 24 1253 (Greek)  
		{0x30, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30}, // Page 25 1254 (Turkish)  
		{0x30, 0x31, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30}, // Page 26 1257 (Baltic)  
		{0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30}, // Page 27 Farsi  
		{0x31, 0x30, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30}, // Page 28 1251 (Cyrillic)  
		{0x31, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30}, // Page 29 737 (Greek)  
		{0x31, 0x30, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30}, // Page 30 775 (Baltic)
		{0x31, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30}, // Page 31 Thai14  
		{0x31, 0x30, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30}, // Page 32 Hebrew Old code  
		{0x31, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30}, // Page 33 1255 (Hebrew Newcode)  
		{0x31, 0x30, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30}, // Page 34 Thai11  
		{0x31, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30}, // Page 35 Thai18  
		{0x31, 0x31, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30}, // Page 36 855 (Cyrillic)  
		{0x31, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30}, // Page 37 857 (Turkish)  
		{0x31, 0x31, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30}, // Page 38 928 (Greek)  
		{0x31, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30}, // Page 39 Thai16  
		{0x31, 0x31, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30}, // Page 40 1256 (ARB)
		{0x31, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30}, // Page 41 1258 (Vietnam)
		{0x31, 0x31, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30}, // Page 42 Khmer (Cambodia)
		{0x30, 0x30, 0x31, 0x30, 0x30, 0x31, 0x30, 0x30}, // Page 47 1250 (Czech)
	};

	/** 
	 * Switches 12 of memory switches
	 * which can change to Big5, GB-2312, Shift JIS or KS5601. 
	 */
	private static final byte[][] MEMORY_SWITCH12 = {
		{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31}, // Page 124 KS5601  
		{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x30}, // Page 125 BIG5  
		{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x30}, // Page 126 GB2312  
		{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x31}, // Page 127 SHIFT-JIS  		
	};

	/** Single byte code page name */
	private static final String[] SINGLE_BYTE_CODE_PAGE_NAME = {
		"Page 0 437(USA, standard Europe)", // Page 0  437(USA, standard Europe)  
		"Page 1 Katakana",                  // Page 1  Katakana  
		"Page 2 850 (Multilingual)",        // Page 2  850 (Multilingual)  
		"Page 3 860 (Portuguese)",          // Page 3  860 (Portuguese)  
		"Page 4 863 (Canadian-French)",     // Page 4  863 (Canadian-French)
		"Page 5 865 (Nordic)",              // Page 5  865 (Nordic)
		"Page 16 1252 (Latin I)",           // Page 16 1252 (Latin I)  
		"Page 17 866 (Cyrillic #2)",        // Page 17 866 (Cyrillic #2)  
		"Page 18 852 (Latin 2)",            // Page 18 852 (Latin 2)  
		"Page 19 858 (Euro)",               // Page 19 858 (Euro)  
		"Page 21 862 (Hebrew DOS code)",    // Page 21 862 (Hebrew DOS code)  
		"Page 22 864 (Arabic)",             // Page 22 864 (Arabic)  
		"Page 23 Thai42",                   // Page 23 Thai42  
		"Page 24 1253 (Greek)",             // Page 24 1253 (Greek)  
		"Page 25 1254 (Turkish)",           // Page 25 1254 (Turkish)  
		"Page 26 1257 (Baltic)",            // Page 26 1257 (Baltic)  
		"Page 27 Farsi",                    // Page 27 Farsi  
		"Page 28 1251 (Cyrillic)",          // Page 28 1251 (Cyrillic)  
		"Page 29 737 (Greek)",              // Page 29 737 (Greek)  
		"Page 30 775 (Baltic)",             // Page 30 775 (Baltic)
		"Page 31 Thai14",                   // Page 31 Thai14  
		"Page 32 Hebrew Old code",          // Page 32 Hebrew Old code  
		"Page 33 1255 (Hebrew Newcode)",    // Page 33 1255 (Hebrew Newcode)  
		"Page 34 Thai11",                   // Page 34 Thai11  
		"Page 35 Thai18",                   // Page 35 Thai18  
		"Page 36 855 (Cyrillic)",           // Page 36 855 (Cyrillic)  
		"Page 37 857 (Turkish)",            // Page 37 857 (Turkish)  
		"Page 38 928 (Greek)",              // Page 38 928 (Greek)  
		"Page 39 Thai16",                   // Page 39 Thai16  
		"Page 40 1256 (ARB)",               // Page 40 1256 (ARB)
		"Page 41 1258 (Vietnam)",           // Page 41 1258 (Vietnam)
		"Page 42 Khmer (Cambodia)",         // Page 42 Khmer (Cambodia)
		"Page 47 1250 (Czech)",             // Page 47 1250 (Czech)
	};

	/** Double byte code page name */
	private static String[] DOUBLE_BYTE_CODE_PAGE_NAME = {
		"KS5601", // Page 124 KS5601  
		"BIG5",   // Page 125 BIG5  
		"GB2312", // Page 126 GB2312  
		"SHIFT-JIS", // Page 127 SHIFT-JIS  	
	};

	/**
	 * 给出字节序列编码类型，将给定文本转换成相应编码的字节序列
	 * @param bytesCoding 字节序列编码类型
	 */
	public static byte[] getBytes(String text, int bytesCoding) {
		// Every branch of the switch assigns this, either from a charset encoder or from the
		// locale fallback, so it is always set before the return.
		byte[] textData;
		// Each listed code creates a new charset object per call and passes it to
		// String.getBytes(Charset). A null text throws NullPointerException here, before any
		// logging.
		switch (bytesCoding) {
		case 0:
			textData = text.getBytes(new Cp437());
			break;
		case 1:
			textData = text.getBytes(new Katakana());
			break;
		case 2:
			textData = text.getBytes(new Cp850());
			break;
		case 3:
			textData = text.getBytes(new Cp860());
			break;
		case 4:
			textData = text.getBytes(new Cp863());
			break;
		case 5:
			textData = text.getBytes(new Cp865());
			break;
		case 11:
			textData = text.getBytes(new Cp851());
			break;
		case 12:
			textData = text.getBytes(new Cp853());
			break;
		case 13:
			textData = text.getBytes(new Cp857());
			break;
		case 14:
			textData = text.getBytes(new Cp737());
			break;
		case 16:
			textData = text.getBytes(new Windows1252());
			break;
		case 17:
			textData = text.getBytes(new Cp866());
			break;
		case 18:
			textData = text.getBytes(new Cp852());
			break;
		case 19:
			textData = text.getBytes(new Cp858());
			break;
		case 20:
			textData = text.getBytes(new Thai42());
			break;
		case 21:
			textData = text.getBytes(new Thai11());
			break;
		case 23:
			textData = text.getBytes(new Thai14());
			break;
		case 24:
			textData = text.getBytes(new Thai16());
			break;
		case 26:
			textData = text.getBytes(new Thai18());
			break;
		case 33:
			textData = text.getBytes(new Cp775());
			break;
		case 34:
			textData = text.getBytes(new Cp855());
			break;
		case 36:
			textData = text.getBytes(new Cp862());
			break;
		case 37:
			textData = text.getBytes(new Cp864());
			break;
		case 41:
			textData = text.getBytes(new Farsi());
			break;
		case 45:
			textData = text.getBytes(new Windows1250());
			break;
		case 46:
			textData = text.getBytes(new Windows1251());
			break;
		case 47:
			textData = text.getBytes(new Windows1253());
			break;
		case 48:
			textData = text.getBytes(new Windows1254());
			break;
		case 49:
			textData = text.getBytes(new Windows1255());
			break;
		case 50:
			textData = text.getBytes(new Windows1256());
			break;
		case 51:
			textData = text.getBytes(new Windows1257());
			break;
		case 52:
			textData = text.getBytes(new Windows1258());
			break;
		// Reached by 0xFF and by every code without its own case, for example 22 or 25. The
		// encoding then depends on the default locale's language and, for Chinese, its country.
		case 0xFF:
		default:
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			String country = locale.getCountry();
			if (debugEnabled) {
				Log.d(TAG, "Default Locale: " + locale + ", Language: "
						+ language + ", Country: " + country);
			}

			try {
				// Building a Locale from the bare code yields the normalised language string that
				// getLanguage reports, so the comparison matches however the default locale was
				// formed.
				if (language.equals((new Locale("ko")).getLanguage())) {
					textData = text.getBytes("EUC_KR");
					if (debugEnabled) {
						Log.d(TAG, "EUC_KR: " + new String(textData, "EUC_KR"));
					}
				}
				else if (language.equals((new Locale("ja")).getLanguage())) {
					textData = text.getBytes("SHIFT_JIS");
					if (debugEnabled) {
						Log.d(TAG, "SHIFT_JIS: " + new String(textData, "SHIFT_JIS"));
					}
				}
				else if (language.equals((new Locale("zh")).getLanguage())) {
					// Only mainland China uses EUC_CN. Every other Chinese country, for example
					// zh_TW or zh_HK with language "zh" and country "TW" or "HK", gets BIG5.
					if (country.equals("CN")) {
						textData = text.getBytes("EUC_CN");
						if (debugEnabled) {
							Log.d(TAG, "EUC_CN: " + new String(textData, "EUC_CN"));
						}
					}
					else {
						textData = text.getBytes("BIG5");
						if (debugEnabled) {
							Log.d(TAG, "BIG5: " + new String(textData, "BIG5"));
						}
					}
				}
				else if (language.equals((new Locale("hi")).getLanguage())) {
					// Hindi text is sent as big-endian UTF-16 with no byte order mark, two bytes
					// per char. For example, a 3-char string becomes 6 bytes.
					textData = text.getBytes("UTF-16BE");
					if (debugEnabled) {
						Log.d(TAG, "UTF-16BE: " + new String(textData, "UTF-16BE"));
					}
				}
				else {
					// Any other language uses the platform default charset.
					textData = text.getBytes();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				textData = text.getBytes();
			}

		}

		// Comparing char count with byte count shows the multibyte effect. For example, 4 Korean
		// chars in EUC_KR give 8 bytes.
		if (debugEnabled) {
			if (text != null) {				
				Log.d(TAG, "Text length: " + text.length() + ", Bytes Length: " +
						textData.length);
			}
		}

		return (textData);
	}

	/**
	 * 给出字节序列编码类型命令
	 * @param bytesCoding 字节序列编码类型
	 */
	public static byte[] getCodePageCommand(int bytesCoding, boolean doubleByteAvailable) {
		// The flag decides which numbering applies, so the same number can give a command in one
		// branch and null in the other. For example, 124 returns KS5601 only when double-byte is
		// available.
		if (doubleByteAvailable) {
			/** Double-byte */
			switch (bytesCoding) {
			case 124:
				return Command.KS5601;
			case 125:
				// The empty statement falls through, so 125 (BIG5) and 126 (GB2312) both return
				// the shared BIG5_GB2312 command.
				;
			case 126:
				return Command.BIG5_GB2312;
			case 127:
				return Command.SHIFT_JIS;
			// Callers must handle null for any double-byte number other than 124 to 127.
			default:
				return null;
			}
		}
		else {
			/** Single-byte */
			switch (bytesCoding) {
			case 0:
				return Command.CODE_PAGE_437_USA;
			case 1:
				return Command.CODE_PAGE_KATAKANA;
			case 2:
				return Command.CODE_PAGE_850_MULTILINGUAL;
			case 3:
				return Command.CODE_PAGE_860_PORTUGUESE;
			case 4:
				return Command.CODE_PAGE_863_CCANADIAN_FRENCH;
			case 5:
				return Command.CODE_PAGE_865_NORDIC;
			case 16:
				return Command.CODE_PAGE_1252_LATIN1;
			case 17:
				return Command.CODE_PAGE_866_CYRILLIC2;
			case 18:
				return Command.CODE_PAGE_852_LATIN2;
			case 19:
				return Command.CODE_PAGE_858_EURO;
			case 21:
				return Command.CODE_PAGE_862_HEBREW_DOS_CODE;
			case 22:
				return Command.CODE_PAGE_864_ARABIC;
			case 23:
				return Command.CODE_PAGE_THAI42;
			case 24:
				return Command.CODE_PAGE_1253_GREEK;
			case 25:
				return Command.CODE_PAGE_1254_TURKISH;
			case 26:
				return Command.CODE_PAGE_1257_BALTIC;
			case 27:
				return Command.CODE_PAGE_FARSI;
			case 28:
				return Command.CODE_PAGE_1251_CYRILLIC;
			case 29:
				return Command.CODE_PAGE_737_GREEK;
			case 30:
				return Command.CODE_PAGE_775_BALTIC;
			case 31:
				return Command.CODE_PAGE_THAI14;
			case 33:
				return Command.CODE_PAGE_1255_HEBREW_NEW_CODE;
			case 34:
				return Command.CODE_PAGE_THAI11;
			case 35:
				return Command.CODE_PAGE_THAI18;
			case 36:
				return Command.CODE_PAGE_855_CYRILLIC;
			case 37:
				return Command.CODE_PAGE_857_TURKISH;
			case 38:
				return Command.CODE_PAGE_928_GREEK;
			case 39:
				return Command.CODE_PAGE_THAI16;
			case 40:
				return Command.CODE_PAGE_1256_ARB;
			case 41:
				return Command.CODE_PAGE_1258_VIETNAM;
			case 42:
				return Command.CODE_PAGE_KHMER_CAMBODIA;

			case 47:
				return Command.CODE_PAGE_1250_CZECH;
			// Unlisted page numbers, such as 6 through 15 or 43 through 46, give null rather than
			// a default command.
			default:
				return null; 
			}
		}
	}

	/**
	 * 给出字节序列编码类型名称文本
	 * @param cmdCodeDef 字节序列编码类型
	 * @return 字节序列编码类型名称文本，如果没找到则返回null
	 */
	public static String getSingleByteCodePageName(byte[] cmdCodeDef) {
		// Arrays.equals needs the same length and the same bytes, and a null argument matches no
		// row, giving null. For example, the ASCII digits '0','0','0','1','0','0','0','0' match
		// row 2 and return "Page 2 850 (Multilingual)".
		for (int i = 0; i < MEMORY_SWITCH2.length; i++) {
			if (Arrays.equals(cmdCodeDef, MEMORY_SWITCH2[i])) {
				return SINGLE_BYTE_CODE_PAGE_NAME[i];
			}
		}

		return null;
	}

	public static String getDoubleByteCodePageName(byte[] cmdCodeDef) {
		// Scanning stops at the first equal row, so the order of MEMORY_SWITCH12 decides which
		// name wins.
		for (int i = 0; i < MEMORY_SWITCH12.length; i++) {
			if (Arrays.equals(cmdCodeDef, MEMORY_SWITCH12[i])) {
				return DOUBLE_BYTE_CODE_PAGE_NAME[i];
			}
		}

		return null;
	}
}
