package com.fenvilia.printer.charset;

/**
 * The printer Thai character code 42, laid out as TIS-620 (Windows 874).
 */
public class Thai42 extends CodePageCharset {

	public Thai42() {
		super("X-BXL-Thai42", Thai11.UPPER);
	}
}
