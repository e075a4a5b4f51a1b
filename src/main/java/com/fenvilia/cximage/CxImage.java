package com.fenvilia.cximage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image buffer for printing, in the manner of the CxImage library: rows are numbered from the
 * bottom (getBits(0) is the last row until flip() turns the image over), the channels are 8 bits,
 * and the image can be resampled, lit, inverted and reduced to 1 bit per pixel. Files are decoded
 * with the platform decoder, so only the formats it reads (BMP, GIF, JPEG, PNG, WBMP, ICO) load.
 */
public class CxImage {

	private int width = 0;
	private int height = 0;
	/** Pixels as 0xRRGGBB, stored bottom row first. */
	private int[] pixels = null;
	private int bpp = 0;

	public boolean load(String path, int type) {
		destroy();
		if (path == null || type < 0) {
			return false;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return false;
		}
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		int[] topDown = new int[width * height];
		bitmap.getPixels(topDown, 0, width, 0, 0, width, height);
		bitmap.recycle();
		pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = topDown[y * width + x];
				int a = (p >>> 24) & 0xFF;
				// Transparent pixels are paper (white).
				int r = 255 - ((255 - ((p >> 16) & 0xFF)) * a / 255);
				int g = 255 - ((255 - ((p >> 8) & 0xFF)) * a / 255);
				int b = 255 - ((255 - (p & 0xFF)) * a / 255);
				pixels[(height - 1 - y) * width + x] = (r << 16) | (g << 8) | b;
			}
		}
		bpp = 24;
		return true;
	}

	public boolean isValid() {
		return pixels != null && width > 0 && height > 0;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getBpp() {
		return bpp;
	}

	/** Turns the image upside down. */
	public boolean flip() {
		if (!isValid()) {
			return false;
		}
		int[] row = new int[width];
		for (int y = 0; y < height / 2; y++) {
			int top = y * width;
			int bottom = (height - 1 - y) * width;
			System.arraycopy(pixels, top, row, 0, width);
			System.arraycopy(pixels, bottom, pixels, top, width);
			System.arraycopy(row, 0, pixels, bottom, width);
		}
		return true;
	}

	/**
	 * Resizes the image.
	 *
	 * @param newWidth  the new width
	 * @param newHeight the new height
	 * @param mode      1 for the nearest pixel, 0 and 2 for bilinear interpolation
	 */
	public boolean resample(int newWidth, int newHeight, int mode) {
		if (!isValid() || newWidth <= 0 || newHeight <= 0) {
			return false;
		}
		int[] out = new int[newWidth * newHeight];
		double sx = (double) width / newWidth;
		double sy = (double) height / newHeight;
		for (int y = 0; y < newHeight; y++) {
			for (int x = 0; x < newWidth; x++) {
				if (mode == 1) {
					int ox = Math.min(width - 1, (int) (x * sx));
					int oy = Math.min(height - 1, (int) (y * sy));
					out[y * newWidth + x] = pixels[oy * width + ox];
				} else {
					double fx = Math.max(0, (x + 0.5) * sx - 0.5);
					double fy = Math.max(0, (y + 0.5) * sy - 0.5);
					int x0 = Math.min(width - 1, (int) fx);
					int y0 = Math.min(height - 1, (int) fy);
					int x1 = Math.min(width - 1, x0 + 1);
					int y1 = Math.min(height - 1, y0 + 1);
					double dx = fx - x0;
					double dy = fy - y0;
					int p = 0;
					for (int shift = 16; shift >= 0; shift -= 8) {
						double c00 = (pixels[y0 * width + x0] >> shift) & 0xFF;
						double c10 = (pixels[y0 * width + x1] >> shift) & 0xFF;
						double c01 = (pixels[y1 * width + x0] >> shift) & 0xFF;
						double c11 = (pixels[y1 * width + x1] >> shift) & 0xFF;
						double c = (c00 * (1 - dx) + c10 * dx) * (1 - dy) + (c01 * (1 - dx) + c11 * dx) * dy;
						p |= (clamp((int) Math.round(c)) << shift);
					}
					out[y * newWidth + x] = p;
				}
			}
		}
		pixels = out;
		width = newWidth;
		height = newHeight;
		return true;
	}

	/**
	 * Changes brightness (-255 to 255, added) and contrast (-100 to 100, in percent around the
	 * middle grey) of every channel.
	 */
	public boolean light(int brightness, int contrast) {
		if (!isValid()) {
			return false;
		}
		int[] lut = new int[256];
		for (int v = 0; v < 256; v++) {
			lut[v] = clamp((v - 128) * (100 + contrast) / 100 + 128 + brightness);
		}
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = (lut[(p >> 16) & 0xFF] << 16) | (lut[(p >> 8) & 0xFF] << 8) | lut[p & 0xFF];
		}
		return true;
	}

	/** Inverts every channel. */
	public boolean negative() {
		if (!isValid()) {
			return false;
		}
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = ~pixels[i] & 0xFFFFFF;
		}
		return true;
	}

	/**
	 * Reduces the colours. Only 1 bit per pixel is supported: each pixel becomes black or white
	 * by its luminance (threshold 128).
	 */
	public boolean decreaseBpp(int nbit, boolean errorDiffusion, Object palette, int clrImportant) {
		if (!isValid() || nbit != 1) {
			return false;
		}
		if (errorDiffusion) {
			return dither(0);
		}
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (luminance(pixels[i]) >= 128) ? 0xFFFFFF : 0;
		}
		bpp = 1;
		return true;
	}

	/** Error diffusion kernels: {dx, dy, weight}..., then the divisor. */
	private static final int[][] KERNELS = {
			// 0 Floyd-Steinberg
			{1, 0, 7, -1, 1, 3, 0, 1, 5, 1, 1, 1, 16},
			// 1 Stucki
			{1, 0, 8, 2, 0, 4, -2, 1, 2, -1, 1, 4, 0, 1, 8, 1, 1, 4, 2, 1, 2, -2, 2, 1, -1, 2, 2, 0, 2, 4, 1, 2, 2, 2, 2, 1, 42},
			// 2 Jarvis, Judice and Ninke
			{1, 0, 7, 2, 0, 5, -2, 1, 3, -1, 1, 5, 0, 1, 7, 1, 1, 5, 2, 1, 3, -2, 2, 1, -1, 2, 3, 0, 2, 5, 1, 2, 3, 2, 2, 1, 48},
			// 3 Sierra
			{1, 0, 5, 2, 0, 3, -2, 1, 2, -1, 1, 4, 0, 1, 5, 1, 1, 4, 2, 1, 2, -1, 2, 2, 0, 2, 3, 1, 2, 2, 32},
			// 4 Stevenson-Arce
			{2, 0, 32, -3, 1, 12, -1, 1, 26, 1, 1, 30, 3, 1, 16, -2, 2, 12, 0, 2, 26, 2, 2, 12, -3, 3, 5, -1, 3, 12, 1, 3, 12, 3, 3, 5, 200},
			// 5 is ordered (Bayer), below
			null,
			// 6 Burkes
			{1, 0, 8, 2, 0, 4, -2, 1, 2, -1, 1, 4, 0, 1, 8, 1, 1, 4, 2, 1, 2, 32},
	};

	private static final int[] BAYER = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};

	/**
	 * Reduces the image to 1 bit per pixel with a dither: 0 Floyd-Steinberg, 1 Stucki, 2 Jarvis,
	 * 3 Sierra, 4 Stevenson-Arce, 5 ordered (Bayer 4x4), 6 Burkes.
	 */
	public boolean dither(int method) {
		if (!isValid() || method < 0 || method >= KERNELS.length) {
			return false;
		}
		int[] grey = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			grey[i] = luminance(pixels[i]);
		}
		// Diffuse from the last row to the first.
		for (int row = height - 1; row >= 0; row--) {
			for (int x = 0; x < width; x++) {
				int i = row * width + x;
				int old = grey[i];
				int value;
				if (method == 5) {
					int threshold = (BAYER[(row % 4) * 4 + (x % 4)] * 255 + 127) / 16;
					value = (old > threshold) ? 255 : 0;
				} else {
					value = (old >= 128) ? 255 : 0;
					int err = old - value;
					int[] k = KERNELS[method];
					int divisor = k[k.length - 1];
					for (int j = 0; j + 2 < k.length; j += 3) {
						int nx = x + k[j];
						int ny = row - k[j + 1];
						if (nx >= 0 && nx < width && ny >= 0) {
							grey[ny * width + nx] += err * k[j + 2] / divisor;
						}
					}
				}
				pixels[i] = (value == 255) ? 0xFFFFFF : 0;
			}
		}
		bpp = 1;
		return true;
	}

	/**
	 * One row at 1 bit per pixel, the leftmost pixel in the high bit; a bit is 1 for a white
	 * pixel. Rows are numbered from the bottom.
	 */
	public byte[] getBits(int row) {
		int bytesPerRow = (width + 7) / 8;
		byte[] bits = new byte[bytesPerRow];
		if (!isValid() || row < 0 || row >= height) {
			return bits;
		}
		int base = row * width;
		for (int x = 0; x < width; x++) {
			if (luminance(pixels[base + x]) >= 128) {
				bits[x / 8] |= (byte) (0x80 >> (x % 8));
			}
		}
		return bits;
	}

	/** The image as 8-bit grey levels, one byte per pixel, row 0 first. */
	public byte[] grayScale() {
		if (!isValid()) {
			return null;
		}
		byte[] grey = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			grey[i] = (byte) luminance(pixels[i]);
		}
		bpp = 8;
		return grey;
	}

	public void destroy() {
		pixels = null;
		width = 0;
		height = 0;
		bpp = 0;
	}

	private static int luminance(int rgb) {
		return (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
	}

	private static int clamp(int v) {
		return (v < 0) ? 0 : (v > 255 ? 255 : v);
	}
}
