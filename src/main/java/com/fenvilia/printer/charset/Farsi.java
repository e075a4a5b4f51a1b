package com.fenvilia.printer.charset;

/**
 * The printer Farsi code page, laid out as Windows 1256 (Arabic letters with the Persian ones); FarsiBuilder shapes the text first.
 */
public class Farsi extends CodePageCharset {

	public Farsi() {
		super("X-BXL-Farsi", Windows1256.UPPER);
	}
}
