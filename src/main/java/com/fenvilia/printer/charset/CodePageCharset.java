/*
 * Implements a java.nio Charset for a single-byte page whose upper half comes from a table given
 * by the subclass. The constructor builds a reverse map from characters to bytes. The decoder and
 * encoder each map one unit per step.
 */
package com.fenvilia.printer.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.HashMap;
import java.util.Map;

/**
 * Single-byte printer code page: bytes 0x00 to 0x7F are ASCII, bytes 0x80 to 0xFF the characters
 * of a 128-character table, U+FFFD marking a byte with no character. A character outside the page
 * is unmappable, so String.getBytes turns it into '?'.
 */
public abstract class CodePageCharset extends Charset {

	private final char[] upper;
	private final Map<Character, Byte> reverse = new HashMap<Character, Byte>();

	protected CodePageCharset(String canonicalName, String upperTable) {
		super(canonicalName, null);
		upper = upperTable.toCharArray();
		for (int i = 0; i < upper.length; i++) {
			// When a character appears twice in the table, the first index wins: at indices 3 and
			// 10 it encodes as 0x83. U+FFFD entries stay out of the map, so they are never
			// encoded.
			if (upper[i] != '\uFFFD' && !reverse.containsKey(upper[i])) {
				reverse.put(upper[i], (byte) (0x80 + i));
			}
		}
	}

	@Override
	public boolean contains(Charset cs) {
		// Only a charset of the same concrete class counts as contained, so plain ASCII or another
		// page does not.
		return cs != null && cs.getClass() == getClass();
	}

	@Override
	public CharsetDecoder newDecoder() {
		return new CharsetDecoder(this, 1.0f, 1.0f) {
			@Override
			protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
				while (in.hasRemaining()) {
					// Peeks without consuming, so that on an unmappable byte or a full output the
					// position stays on that byte for the caller to retry or replace; the encoder
					// does the same.
					int b = in.get(in.position()) & 0xFF;
					char c = (b < 0x80) ? (char) b : upper[b - 0x80];
					if (c == '\uFFFD') {
						return CoderResult.unmappableForLength(1);
					}
					if (!out.hasRemaining()) {
						return CoderResult.OVERFLOW;
					}
					in.get();
					out.put(c);
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}

	@Override
	public CharsetEncoder newEncoder() {
		return new CharsetEncoder(this, 1.0f, 1.0f) {
			@Override
			protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
				while (in.hasRemaining()) {
					char c = in.get(in.position());
					Byte b = (c < 0x80) ? Byte.valueOf((byte) c) : reverse.get(c);
					if (b == null) {
						return CoderResult.unmappableForLength(1);
					}
					if (!out.hasRemaining()) {
						return CoderResult.OVERFLOW;
					}
					in.get();
					out.put(b);
				}
				return CoderResult.UNDERFLOW;
			}

			@Override
			public boolean canEncode(char c) {
				return c < 0x80 || reverse.containsKey(c);
			}
		};
	}
}
