/*
 * Compresses a one-bit-per-pixel raster into horizontal bands, each written as RLE_COMMAND1, the
 * width in pixels and the height in rows (both low byte first), the run-length-encoded rows, then
 * RLE_COMMAND3. encode chooses each band's height with searchPositionForCuttingAvailable and
 * passes the band's byte range to compress, which measures runs with getCodeCount.
 */
package com.bixolon.printer.builder;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class RunLengthEncoder {
	private static final String TAG = "RunLengthEncoder";
	private static byte[] RLE_COMMAND1 = new byte[] { 8, 'C', 'R', 0, 0, 0, 0, 0 };
	private static byte[] RLE_COMMAND3 = new byte[] { 8, 'C', 'R', (byte) 255, 0 };
	private static int FIRST_HEIGHT = 600;
	private static int HEIGHT = 200;
	private static boolean orgMode = false;
	/**
	 * Size of the buffer encode allocates when none is given; larger output makes put fail.
	 */
	static int BUFFER_CAPACITY = 172032;

	/**
	 * Returns the encoded bytes when byteBuffer is null; otherwise writes into byteBuffer from its
	 * current position and returns null.
	 */
	public static byte[] encode(byte[] image, int imageWidth, int imageHeight,
			ByteBuffer byteBuffer) {
		ByteBuffer buffer;
		if (byteBuffer == null) {
			buffer = ByteBuffer.allocate(BUFFER_CAPACITY);
		} else {
			buffer = byteBuffer;
		}

		// Rows are padded to whole bytes: a width of 100 gives 13 bytes per row, and the header
		// then states 104 pixels.
		int lineLength = imageWidth / 8;
		if (imageWidth % 8 != 0)
			lineLength++;
		int height = FIRST_HEIGHT;
		boolean firstFlag = true;
		int totalSize = 0;
		int totalPosition = 0;
		try {
			while (imageHeight > 0) {
				if (imageHeight > height) {
					buffer.put(RLE_COMMAND1);
					buffer.put((byte) ((lineLength * 8) % 256));
					buffer.put((byte) ((lineLength * 8) / 256));

					if (orgMode) {
						buffer.put((byte) (height % 256));
						buffer.put((byte) (height / 256));
					} else {
						height = searchPositionForCuttingAvailable(image,
								buffer, lineLength, totalPosition, height, 150);
						buffer.put((byte) (height % 256));
						buffer.put((byte) (height / 256));

					}
					// totalSize is the image offset where this band ends, so runs cannot spill
					// into the next band.
					totalSize += height * lineLength;
					totalPosition += compress(image, buffer, lineLength
							* height, totalPosition, totalSize);

					buffer.put(RLE_COMMAND3);
					imageHeight -= height;

					// Only the first band aims at FIRST_HEIGHT rows.
					if (firstFlag) {
						firstFlag = false;
						height = HEIGHT;
					}

				} else {
					buffer.put(RLE_COMMAND1);
					buffer.put((byte) ((lineLength * 8) % 256));
					buffer.put((byte) ((lineLength * 8) / 256));
					buffer.put((byte) (imageHeight % 256));
					buffer.put((byte) (imageHeight / 256));
					totalSize += (lineLength * imageHeight);
					totalPosition += compress(image, buffer, lineLength
							* imageHeight, totalPosition, totalSize);

					buffer.put(RLE_COMMAND3);
					imageHeight = 0;
				}
			}
		} catch (Exception e) {
			// A full buffer or a read past the image is rethrown unchecked.
			throw new RuntimeException(e);
		}

		if (byteBuffer == null) {
			return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
		}
		return null;
	}

	/**
	 * Each run of 0x00 or 0xFF becomes that byte plus a count of at most 255, and other bytes are
	 * copied, so 00 00 00 7E FF gives 00 03 7E FF 01.
	 */
	private static int compress(byte[] image, ByteBuffer buffer, int length,
			int position, int limit) {
		int bytePosition;
		for (bytePosition = 0; bytePosition < length; bytePosition++) {
			byte data = image[bytePosition + position];
			if (data == 0) {
				int codeCount = getCodeCount(image, (byte) 0,
						bytePosition + position, limit);
				buffer.put((byte) 0);
				buffer.put((byte) (codeCount));
				bytePosition += codeCount - 1;
			} else if ((data & 0xFF) == 0xFF) {
				int codeCount = getCodeCount(image, (byte) 0xFF, bytePosition
						+ position, limit);
				buffer.put((byte) 0xFF);
				buffer.put((byte) (codeCount));
				bytePosition += codeCount - 1;
			} else {
				buffer.put(data);
			}
		}

		return bytePosition;
	}

	/**
	 * Scans from the bottom row upward over up to threshold rows for a run of all-zero rows and
	 * returns the row where the run is long enough. For example, if rows 600 to 597 are all zero,
	 * it returns 597. Heights of at most threshold, and scans with no such run, keep imageHeight.
	 */
	private static int searchPositionForCuttingAvailable(byte[] image,
			ByteBuffer buffer, int lineLength, int position, int imageHeight,
			int threshold) {
		if (imageHeight <= threshold) {
			return imageHeight;
		}
		byte[] streakCount = new byte[imageHeight + 1];
		for (int row = imageHeight; row >= imageHeight - threshold; row--) {
			boolean rangeHasNoBlack = true;
			// every column is read, and any non-zero byte clears the flag
			for (int column = lineLength; column > 0; column--) {
				byte data = image[(row - 1) * lineLength + position + column];
				rangeHasNoBlack = rangeHasNoBlack && data == 0;
			}
			if (row <= imageHeight) {
				if (rangeHasNoBlack) {
					streakCount[row - 1] = (byte) (streakCount[row] + 1);
					if (streakCount[row] >= 3) {
						return row;
					} else if (imageHeight > threshold + 100
							&& row < threshold + 100 && streakCount[row] >= 2) {
						return row;
					} else if (imageHeight > threshold + 50
							&& row < threshold + 50 && streakCount[row] >= 1) {
						return row;
					}
				} else {
					streakCount[row] = -1;
				}
			}
		}

		return imageHeight;
	}

	/**
	 * Stops at limit, at the first different byte, or at 255 so the count fits one byte.
	 */
	private static int getCodeCount(byte[] image, byte code, int start, int limit) {
		int codeCount = 0;
		for (int i = start; i < limit; i++) {
			if (code != image[i]) {
				break;
			}
			codeCount++;

			if (codeCount == 0xFF)
				break;
		}

		return codeCount;
	}
}
