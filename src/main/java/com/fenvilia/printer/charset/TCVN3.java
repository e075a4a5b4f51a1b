package com.fenvilia.printer.charset;

/**
 * The Vietnamese TCVN 3 code page, laid out as Windows 1258.
 */
public class TCVN3 extends CodePageCharset {

	public TCVN3() {
		super("X-BXL-TCVN3", Windows1258.UPPER);
	}
}
