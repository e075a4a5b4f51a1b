package com.obrinia.exksoap2.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers used by the MTOM transport.
 */
public class Helper {

	/**
	 * Copies everything from input to output; returns the number of bytes copied. Neither stream
	 * is closed.
	 */
	public static long copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		long count = 0;
		int n;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
			count += n;
		}
		output.flush();
		return count;
	}
}
