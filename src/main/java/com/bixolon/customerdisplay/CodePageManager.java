/*
 * Turns a string into the bytes the display expects for the code page last selected on it. The
 * numeric cases match the CP_* values of the display class, and each maps to a charset class from
 * the printer library. Any other value falls back to an encoding chosen from the device's default
 * locale. That includes the -1 the display keeps before a font table is chosen.
 */
package com.bixolon.customerdisplay;

import com.bixolon.printer.charset.Cp437;
import com.bixolon.printer.charset.Cp737;
import com.bixolon.printer.charset.Cp775;
import com.bixolon.printer.charset.Cp850;
import com.bixolon.printer.charset.Cp852;
import com.bixolon.printer.charset.Cp857;
import com.bixolon.printer.charset.Cp858;
import com.bixolon.printer.charset.Cp860;
import com.bixolon.printer.charset.Cp863;
import com.bixolon.printer.charset.Cp864;
import com.bixolon.printer.charset.Cp865;
import com.bixolon.printer.charset.Cp866;
import com.bixolon.printer.charset.Windows1250;
import com.bixolon.printer.charset.Windows1251;
import com.bixolon.printer.charset.Windows1252;
import com.bixolon.printer.charset.Windows1253;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

final class CodePageManager {
	public static byte[] getBytes(String data, int codePage) {
		byte[] bytes;

		switch (codePage) {
		case 0:
			bytes = data.getBytes(new Cp437());
			break;

		// Value 1 is encoded with CP437, the same as value 0.
		case 1:
			bytes = data.getBytes(new Cp437());
			break;

		case 2:
			bytes = data.getBytes(new Cp850());
			break;

		case 3:
			bytes = data.getBytes(new Cp860());
			break;

		case 4:
			bytes = data.getBytes(new Cp863());
			break;

		case 5:
			bytes = data.getBytes(new Cp865());
			break;

		case 14:
			bytes = data.getBytes(new Windows1250());
			break;

		case 15:
			bytes = data.getBytes(new Windows1251());
			break;

		case 16:
			bytes = data.getBytes(new Windows1252());
			break;

		case 17:
			bytes = data.getBytes(new Cp866());
			break;

		case 18:
			bytes = data.getBytes(new Cp852());
			break;

		case 19:
			bytes = data.getBytes(new Cp858());
			break;

		case 27:
			bytes = data.getBytes(new Cp864());
			break;

		case 28:
			bytes = data.getBytes(new Cp775());
			break;

		case 29:
			bytes = data.getBytes(new Cp737());
			break;

		case 30:
			bytes = data.getBytes(new Windows1253());
			break;

		case 31:
			bytes = data.getBytes(new Cp857());
			break;

		// Korean, Japanese and Chinese locales get multibyte encodings. Chinese with country CN
		// gets EUC_CN, and every other Chinese region gets BIG5.
		default:
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			String country = locale.getCountry();

			try {
				if (language.equals(new Locale("ko").getLanguage())) {
					bytes = data.getBytes("EUC_KR");
				} else if (language.equals(new Locale("ja").getLanguage())) {
					bytes = data.getBytes("SHIFT_JIS");
				} else if (language.equals(new Locale("zh").getLanguage())) {
					if (country.equals("CN")) {
						bytes = data.getBytes("EUC_CN");
					} else {
						//any other Chinese region
						bytes = data.getBytes("BIG5");
					}
				} else {
					// Uses the platform default charset, which is UTF-8 on Android.
					bytes = data.getBytes();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If a named encoding is unsupported, the text is still sent, encoded with the
				// default charset.
				bytes = data.getBytes();
			}

			break;
		}

		return bytes;
	}
}
