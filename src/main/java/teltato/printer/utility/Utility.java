package teltato.printer.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte array helpers and asset reading.
 */
public final class Utility {

	private Utility() {
	}

	/**
	 * Bytes as lowercase hex pairs separated by spaces ("0a ff"); null gives "null".
	 */
	public static String toHexString(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(Character.forDigit((data[i] >> 4) & 0x0F, 16)).append(Character.forDigit(data[i] & 0x0F, 16));
		}
		return sb.toString();
	}

	/**
	 * Copies original[from, to); past the end of original the copy is zero-filled.
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		int newLength = to - from;
		if (newLength < 0) {
			throw new IllegalArgumentException(from + " > " + to);
		}
		byte[] copy = new byte[newLength];
		System.arraycopy(original, from, copy, 0, Math.max(0, Math.min(original.length - from, newLength)));
		return copy;
	}

	/**
	 * Position of the first occurrence of key in buffer, or -1.
	 */
	public static int linearSearch(byte[] buffer, byte[] key) {
		if (buffer == null || key == null || key.length == 0) {
			return -1;
		}
		for (int i = 0; i + key.length <= buffer.length; i++) {
			boolean match = true;
			for (int j = 0; j < key.length; j++) {
				if (buffer[i + j] != key[j]) {
					match = false;
					break;
				}
			}
			if (match) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads an asset of the application.
	 *
	 * @return its bytes, or null when it cannot be read
	 */
	public static byte[] getBinary(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Ignore.
				}
			}
		}
	}
}
