package com.fenvilia.printer.charset;

/**
 * The printer Thai character code 16, laid out as TIS-620 (Windows 874).
 */
public class Thai16 extends CodePageCharset {

	public Thai16() {
		super("X-BXL-Thai16", Thai11.UPPER);
	}
}
