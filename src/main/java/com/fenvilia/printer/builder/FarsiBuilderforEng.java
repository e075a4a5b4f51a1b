package com.fenvilia.printer.builder;

import java.io.ByteArrayOutputStream;

/**
 * Persian text for a printer whose lines run left to right: each line is shaped and put in
 * display order by FarsiBuilder on its own, so the lines keep their order (FarsiBuilder alone
 * reverses the whole text, last line first).
 */
public class FarsiBuilderforEng {

	public static byte[] UnicodeToIranforEng(String str) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
		int start = 0;
		while (start <= str.length()) {
			int end = str.indexOf('\n', start);
			if (end < 0) {
				end = str.length();
			}
			byte[] line = FarsiBuilder.UnicodeToIran(str.substring(start, end));
			out.write(line, 0, line.length);
			if (end < str.length()) {
				out.write('\n');
			}
			start = end + 1;
		}
		return out.toByteArray();
	}
}
