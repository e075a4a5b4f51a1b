package com.fenvilia.printer.charset;

/**
 * The printer Thai character code 18, laid out as TIS-620 (Windows 874).
 */
public class Thai18 extends CodePageCharset {

	public Thai18() {
		super("X-BXL-Thai18", Thai11.UPPER);
	}
}
