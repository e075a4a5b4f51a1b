package com.fenvilia.printer.builder;

import java.nio.ByteBuffer;

/**
 * The printer's run-length image encoding, as implemented by
 * com.bixolon.printer.builder.RunLengthEncoder, seen from this package.
 */
final class RunLengthEncoder {

	/** Capacity of a buffer large enough for one encoded image. */
	static final int BUFFER_CAPACITY = 172032;

	private RunLengthEncoder() {
	}

	static byte[] encode(byte[] image, int imageWidth, int imageHeight, ByteBuffer byteBuffer) {
		return com.bixolon.printer.builder.RunLengthEncoder.encode(image, imageWidth, imageHeight,
				byteBuffer == null ? ByteBuffer.allocate(BUFFER_CAPACITY) : byteBuffer);
	}
}
