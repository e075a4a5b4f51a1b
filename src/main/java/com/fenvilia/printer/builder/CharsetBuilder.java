package com.fenvilia.printer.builder;

import com.fenvilia.printer.charset.Cp437;
import com.fenvilia.printer.charset.Cp737;
import com.fenvilia.printer.charset.Cp775;
import com.fenvilia.printer.charset.Cp850;
import com.fenvilia.printer.charset.Cp852;
import com.fenvilia.printer.charset.Cp855;
import com.fenvilia.printer.charset.Cp857;
import com.fenvilia.printer.charset.Cp858;
import com.fenvilia.printer.charset.Cp860;
import com.fenvilia.printer.charset.Cp862;
import com.fenvilia.printer.charset.Cp863;
import com.fenvilia.printer.charset.Cp864;
import com.fenvilia.printer.charset.Cp865;
import com.fenvilia.printer.charset.Cp866;
import com.fenvilia.printer.charset.Cp928;
import com.fenvilia.printer.charset.Farsi;
import com.fenvilia.printer.charset.Katakana;
import com.fenvilia.printer.charset.KhmerCambodia;
import com.fenvilia.printer.charset.TCVN3;
import com.fenvilia.printer.charset.Thai11;
import com.fenvilia.printer.charset.Thai14;
import com.fenvilia.printer.charset.Thai16;
import com.fenvilia.printer.charset.Thai18;
import com.fenvilia.printer.charset.Thai42;
import com.fenvilia.printer.charset.Windows1250;
import com.fenvilia.printer.charset.Windows1251;
import com.fenvilia.printer.charset.Windows1252;
import com.fenvilia.printer.charset.Windows1253;
import com.fenvilia.printer.charset.Windows1254;
import com.fenvilia.printer.charset.Windows1255;
import com.fenvilia.printer.charset.Windows1256;
import com.fenvilia.printer.charset.Windows1257;
import com.fenvilia.printer.charset.Windows1258;

import java.nio.charset.Charset;

/**
 * Maps a printer code page number to the Charset used to encode text for it; each call builds a
 * new Charset object.
 */
final public class CharsetBuilder {
	//指定コードページに対応するCharsetクラスを返す
	public static Charset getCharset(int cp) {
		Charset charset;
		// Case order carries no meaning; each number is matched exactly, so 928 sitting before 862
		// changes nothing.
		switch (cp) {
			case 437:
				// Code page 437 US (default)
				charset = new Cp437();
				break;
			case 737:
				// Code page 737 Greek
				charset = new Cp737();
				break;
			case 775:
				// Code page 775 Baltic Rim
				charset = new Cp775();
				break;
			case 850:
				// Code page 850 Multilingual
				charset = new Cp850();
				break;
			case 852:
				// Code page 852 Latin 2
				charset = new Cp852();
				break;
			case 855:
				// Code page 855 Cyrillic
				charset = new Cp855();
				break;
			case 857:
				// Code page 857 Turkish
				charset = new Cp857();
				break;
			case 858:
				// Code page 858 Euro symbol
				charset = new Cp858();
				break;
			case 860:
				// Code page 860 Portuguese
				charset = new Cp860();
				break;
			case 865:
				// Code page 865 Nordic
				charset = new Cp865();
				break;
			case 866:
				// Code page 866 Cyrillic Russian
				charset = new Cp866();
				break;
			case 928:
				// Code page 928 Greek
				charset = new Cp928();
				break;
			case 862:
				// Code page 862 Hebrew
				charset = new Cp862();
				break;
			case 863:
				// Code page 863 Canadian French
				charset = new Cp863();
				break;
			case 864:
				// Code page 864 Arabic
				charset = new Cp864();
				break;
			case 1250:
				// Code page 1250 Czech, Hungarian, Slovak, Croatian, Polish,
				// ROMANIA ...
				charset = new Windows1250();
				break;
			case 1251:
				// Code page 1251 Cyrillic
				charset = new Windows1251();
				break;
			case 1252:
				// Code page 1252 English
				charset = new Windows1252();
				break;
			case 1253:
				// Code page 1253 Greek
				charset = new Windows1253();
				break;
			case 1254:
				// Code page 1254 Turkish
				charset = new Windows1254();
				break;
			case 1255:
				// Code page 1255 Hebrew
				charset = new Windows1255();
				break;
			case 1256:
				// Code page 1256 Arabic
				charset = new Windows1256();
				break;
			case 1257:
				// Code page 1257 Baltic
				charset = new Windows1257();
				break;
			case 1258:
				// Code page 1258 Vietnamese
				charset = new Windows1258();
				break;
			// Both numbers share one encoder, so a caller cannot tell them apart by the returned
			// Charset.
			case 3031:
			case 3032:
				// Code page 3031 / 3032 Vietnamese
				// TVCN3 code page
				charset = new TCVN3();
				break;
			case 5601:
				// Korean 5601 (South Korea KS C 5601-1992)
				charset = Charset.forName("euc-kr");
				break;
			case 6605:
				// Chinese Big5 (Taiwan)
				charset = Charset.forName("BIG5");
				break;
			case 8374:
				// Japanese SHIFT JIS
				charset = Charset.forName("shift-jis");
				break;
			case 2312:
				// Chinese GB2312 (Mainland China)
				charset = Charset.forName("euc-cn");
				break;
			case 8411:
				// Thai character code
				charset = new Thai11();
				break;
			case 7565:
				// Katakana code page
				charset = new Katakana();
				break;
			case 8418:
				// Thai 18 code page
				charset = new Thai18();
				break;
			case 8414:
				// Thai 14 code page
				charset = new Thai14();
				break;
			case 8416:
				// Thai 16 code page
				charset = new Thai16();
				break;
			case 8442:
				// Thai 42 code page
				charset = new Thai42();
				break;
			case 7065:
				// Farsi code page
				charset = new Farsi();
				break;
			case 7572:
				// Khmer code page
				charset = new KhmerCambodia();
				break;
			// Unknown numbers, including 0 and negatives, never fail here: text is then encoded
			// with whatever the platform default is, so a mistyped code page only shows as wrong
			// characters.
			default:
				// Charsetがサポートされないコードページを指定した場合
				charset = Charset.defaultCharset();
				break;
		}
		// Never null; every branch assigns a Charset.
		return charset;
	}

}
