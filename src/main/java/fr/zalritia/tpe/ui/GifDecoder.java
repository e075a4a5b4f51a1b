/*
 * Decodes a GIF held fully in memory into a list of full-screen bitmaps and a matching list of
 * delays. read buffers the stream into data, then readHeader and readContents walk it with the
 * single cursor pos. Graphic control values set by readGraphicControlExt are used and then reset
 * by the next readImage. Each image is LZW-decoded by decodeImageData and drawn onto the shared
 * screen array after the previous image's disposal is applied. The screen is then copied into a
 * new bitmap. Reading past the buffer ends the walk through an ArrayIndexOutOfBoundsException that
 * read catches.
 */
package fr.zalritia.tpe.ui;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (87a/89a) stream into its frames. Each frame is the full logical screen as it
 * looks once that image is drawn, with the disposal of the previous frame applied, together with
 * its display time in milliseconds.
 */
public class GifDecoder {

	/**
	 * Values returned by read and kept in status; any status other than OK stops the block loop in
	 * readContents.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * LZW codes in GIF are at most 12 bits wide, so the code tables hold 4096 entries.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	private byte[] data;
	private int pos;
	private int status;

	private int width;
	private int height;
	private int[] globalColorTable;
	private int backgroundIndex;

	/**
	 * One bitmap and one delay are added per image, so index n of both lists belongs to the same
	 * frame.
	 */
	private final List<Bitmap> frames = new ArrayList<>();
	private final List<Integer> delays = new ArrayList<>();

	/**
	 * Reads the whole stream and decodes every frame. Returns the status, STATUS_OK on success; on
	 * a truncated file the frames read so far are kept.
	 */
	public int read(InputStream is) {
		// The lists are cleared first, so a decoder reused for another stream never mixes frames.
		frames.clear();
		delays.clear();
		if (is == null) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			int n;
			// The whole stream is copied into memory so the parser can move pos freely, for
			// example to skip sub-blocks by adding their length.
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			status = STATUS_OPEN_ERROR;
			return status;
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		pos = 0;
		status = STATUS_OK;
		// A bad signature sets a format error and skips the contents; truncated data is caught
		// below through the out-of-bounds read on data.
		try {
			readHeader();
			if (status == STATUS_OK) {
				readContents();
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Truncated data: keep the frames already decoded.
			if (frames.isEmpty()) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return status;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return n >= 0 && n < frames.size() ? frames.get(n) : null;
	}

	/**
	 * Display time of frame n in milliseconds; -1 for an unknown frame.
	 */
	public int getDelay(int n) {
		return n >= 0 && n < delays.size() ? delays.get(n) : -1;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	// ---------------------------------------------------------------- parsing

	private int readByte() {
		// Masking gives 0..255. A read past the end of data throws, and read relies on this to
		// detect truncation.
		return data[pos++] & 0xFF;
	}

	private int readShort() {
		// GIF stores 16-bit values little-endian, so bytes 0x40 0x01 give 0x0140, which is 320.
		return readByte() | (readByte() << 8);
	}

	private void readHeader() {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) readByte());
		}
		// Only the signature is tested; the three version characters are read but not checked, so
		// both 87a and 89a pass.
		if (!id.toString().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		width = readShort();
		height = readShort();
		int packed = readByte();
		boolean gctFlag = (packed & 0x80) != 0;
		// The low three bits n give 2^(n+1) entries: n=7 gives 256 colors and n=0 gives 2.
		int gctSize = 2 << (packed & 7);
		backgroundIndex = readByte();
		readByte(); // pixel aspect ratio
		if (gctFlag) {
			globalColorTable = readColorTable(gctSize);
		}
	}

	private int[] readColorTable(int ncolors) {
		// The table always has 256 entries whatever ncolors is, so an index above its real size
		// reads 0 instead of going out of bounds. Colors get alpha 0xFF, which keeps them distinct
		// from the 0 that drawImage treats as transparent.
		int[] tab = new int[256];
		for (int i = 0; i < ncolors; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			tab[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	/** Graphic control values that apply to the next image. */
	private int dispose = 0;
	private int lastDispose = 0;
	private boolean transparency = false;
	private int transIndex = 0;
	private int delay = 0;

	/** The logical screen as it is after the last drawn image. */
	private int[] screen;
	/** The screen saved before the last image, for the "restore to previous" disposal. */
	private int[] previousScreen;
	private int lastX, lastY, lastW, lastH;
	private int lastBgColor;

	private void readContents() {
		// One canvas is shared by all frames and allocated once per read, so each image is drawn
		// over what the earlier ones left.
		screen = new int[width * height];
		boolean done = false;
		while (!done && status == STATUS_OK) {
			int code = readByte();
			switch (code) {
				case 0x2C: // image descriptor
					readImage();
					break;
				case 0x21: // extension
					int label = readByte();
					if (label == 0xF9) {
						readGraphicControlExt();
					} else {
						skipBlocks();
					}
					break;
				case 0x3B: // trailer
					done = true;
					break;
				// A zero byte between blocks is skipped.
				case 0x00:
					break;
				// Any other byte stops the loop with a format error; frames decoded before it are
				// kept.
				default:
					status = STATUS_FORMAT_ERROR;
			}
		}
	}

	private void readGraphicControlExt() {
		readByte(); // block size
		int packed = readByte();
		// Disposal is in bits 2..4; the unspecified value 0 is treated as 1, leave in place.
		dispose = (packed & 0x1C) >> 2;
		if (dispose == 0) {
			dispose = 1;
		}
		transparency = (packed & 1) != 0;
		// The delay is stored in hundredths of a second, so a stored 10 becomes 100 ms.
		delay = readShort() * 10;
		transIndex = readByte();
		readByte(); // block terminator
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			// Each sub-block is a length byte followed by that many bytes; a zero length ends the
			// chain.
			pos += size;
		}
	}

	private void readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		boolean lctFlag = (packed & 0x80) != 0;
		boolean interlace = (packed & 0x40) != 0;
		int lctSize = 2 << (packed & 7);

		// A local table takes precedence over the global one; with neither table the image cannot
		// be colored.
		int[] act = lctFlag ? readColorTable(lctSize) : globalColorTable;
		if (act == null) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int save = 0;
		// The transparent index is set to 0 in the active table while drawing. When that table is
		// the global one, the change is shared, so it is undone after the frame.
		if (transparency) {
			save = act[transIndex];
			act[transIndex] = 0;
		}
		// Background used when this image is later disposed with code 2; a transparent image
		// clears to 0 instead of the global background color.
		int bgColor = transparency ? 0 : (globalColorTable != null ? globalColorTable[backgroundIndex] : 0);

		// Consumes the image's sub-blocks from data, leaving pos at the next block.
		byte[] pixels = decodeImageData(iw * ih);

		// The previous disposal runs before this image is drawn, and the screen is saved for code
		// 3 only after that, so restoring gives the canvas as it was just before this image.
		applyPreviousDisposal();
		if (dispose == 3) {
			previousScreen = screen.clone();
		}
		drawImage(pixels, act, ix, iy, iw, ih, interlace);

		// The bitmap gets its own copy, because screen keeps changing with later images.
		frames.add(Bitmap.createBitmap(screen.clone(), width, height, Bitmap.Config.ARGB_8888));
		delays.add(delay);

		if (transparency) {
			act[transIndex] = save;
		}
		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		lastBgColor = bgColor;
		// Graphic control values apply to one image only. After this reset, a following image
		// without its own extension draws opaque, with no delay and no disposal.
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/**
	 * Disposal asked by the previous image: 2 clears its area to the background, 3 restores the
	 * screen as it was before it.
	 */
	private void applyPreviousDisposal() {
		if (lastDispose == 2) {
			// Uses the current image's transparency flag: when it is set, the old area is cleared
			// to 0 instead of the saved background color. The loops are clamped to the screen
			// size.
			int c = transparency ? 0 : lastBgColor;
			for (int y = lastY; y < Math.min(lastY + lastH, height); y++) {
				for (int x = lastX; x < Math.min(lastX + lastW, width); x++) {
					screen[y * width + x] = c;
				}
			}
		} else if (lastDispose == 3 && previousScreen != null) {
			// The saved array becomes the screen itself without a copy; the frame bitmaps hold
			// their own clones, so nothing else sees it.
			screen = previousScreen;
			previousScreen = null;
		}
	}

	private void drawImage(byte[] pixels, int[] act, int ix, int iy, int iw, int ih, boolean interlace) {
		// Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2 and every 2nd from 1. For ih=10 the order is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				if (iline >= ih) {
					pass++;
					switch (pass) {
						case 2: iline = 4; break;
						case 3: iline = 2; inc = 4; break;
						case 4: iline = 1; inc = 2; break;
						default: break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			// Rows below the screen are skipped, and columns past the right edge are cut off by
			// dlim.
			if (line >= height) {
				continue;
			}
			int k = line * width;
			int dx = k + ix;
			int dlim = Math.min(dx + iw, k + width);
			// Source row i is read in stream order, while line is where that row lands on the
			// screen.
			int sx = i * iw;
			while (dx < dlim) {
				int index = pixels[sx++] & 0xFF;
				int c = act[index];
				// Color 0 marks a transparent pixel and leaves what lies under it; opaque colors
				// carry alpha 0xFF and so are never 0.
				if (c != 0) {
					screen[dx] = c;
				}
				dx++;
			}
		}
	}

	/**
	 * LZW decoding of the image data sub-blocks into npix color indexes.
	 */
	private byte[] decodeImageData(int npix) {
		byte[] pixels = new byte[npix];
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];

		// Minimum code size from the stream; for example, 8 gives clear code 256, end code 257,
		// first free code 258 and 9-bit codes.
		int dataSize = readByte();
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		// Root codes stand for themselves, one pixel each.
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0;
		int blockPos = 0;
		boolean terminated = false;
		byte[] block = new byte[256];
		int i = 0;
		// Bits from the sub-blocks build up in datum, low bits first, and codes are taken from its
		// bottom codeSize bits. Each decoded string is pushed onto pixelStack in reverse and
		// popped one pixel per loop turn.
		while (i < npix) {
			if (top == 0) {
				if (bits < codeSize) {
					if (count == 0) {
						count = readByte();
						// A zero length means the data ended before npix pixels. The remaining
						// pixels stay 0, and the terminator is already consumed, so no skip is
						// done after the loop.
						if (count <= 0) {
							terminated = true;
							break;
						}
						System.arraycopy(data, pos, block, 0, count);
						pos += count;
						blockPos = 0;
					}
					datum += (block[blockPos] & 0xFF) << bits;
					bits += 8;
					blockPos++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code beyond the next free entry is not decodable; such a code and the end code
				// both stop decoding.
				if (code > available || code == endOfInformation) {
					break;
				}
				// Clear resets the code width and the table, and the next code is taken as a fresh
				// first code.
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// The code is the one this step defines, so its string is the previous string
				// followed by that string's own first pixel.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				// When the table is full, decoding stops.
				if (available >= MAX_STACK_SIZE) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// The width grows when the next free code reaches a power of two; for example, 9
				// bits become 10 when available hits 512. Adding available to codeMask gives
				// 511+512=1023. The last growth comes at 2048, so codes stay at most 12 bits.
				if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}
		// Skip the data sub-blocks left after the last pixel, up to their terminator.
		if (!terminated) {
			skipBlocks();
		}
		return pixels;
	}
}
