package com.fenvilia.printer.charset;

/**
 * The printer Thai character code 14, laid out as TIS-620 (Windows 874).
 */
public class Thai14 extends CodePageCharset {

	public Thai14() {
		super("X-BXL-Thai14", Thai11.UPPER);
	}
}
