/*
 * Turns an image file into printer bytes: decodeFile loads it with CxImage, flips it, scales it to
 * the print width, applies brightness and contrast, then yields either grayscale data or a 1-bit
 * bitmap built row by row. decode checks the path, prefixes an alignment command and, for 1-bit
 * output, run-length encodes the rows. The static height field carries the final row count from
 * decodeFile to decode's encoder call, so the two are tied in that order and concurrent calls
 * share it.
 */
package com.fenvilia.printer.builder;

import android.webkit.MimeTypeMap;

import com.fenvilia.cximage.CxImage;
import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.util.BXLUtility;

import java.io.File;
import java.nio.ByteBuffer;

import jpos.POSPrinter.BitmapOptions;

public final class CxImageFactory {

	private final static String TAG = CxImageFactory.class.getSimpleName();

	/**
	 * Row count of the last 1-bit bitmap from decodeFile; the grayscale path leaves it unchanged.
	 */
	private static int height;

	// Maps the file extension to a CxImage format code (-1 if unknown)
	private static int getType(String path) {
		// A path with no dot, or an extension not listed below, yields -1, which is still passed
		// to CxImage.load.
		int i = path.lastIndexOf('.');
		if (i < 0)
			return -1;
		String filenameExtension = path.substring(i);
		filenameExtension = MimeTypeMap.getFileExtensionFromUrl(filenameExtension);
		if (filenameExtension == null) {
			return -1;
		} else {
			if (filenameExtension.equalsIgnoreCase("bmp")) {
				return 1;
			} else if (filenameExtension.equalsIgnoreCase("gif")) {
				return 2;
			} else if (filenameExtension.equalsIgnoreCase("ico")) {
				return 5;
			} else if (filenameExtension.equalsIgnoreCase("tga")) {
				return 7;
			} else if (filenameExtension.equalsIgnoreCase("jpg")) {
				return 3;
			} else if (filenameExtension.equalsIgnoreCase("tif")
					|| filenameExtension.equalsIgnoreCase("tiff")) {
				return 6;
			} else if (filenameExtension.equalsIgnoreCase("png")) {
				return 4;
			} else if (filenameExtension.equalsIgnoreCase("wbmp")) {
				return 9;
			} else if (filenameExtension.equalsIgnoreCase("pcx")) {
				return 8;
			} else if (filenameExtension.equalsIgnoreCase("j2k")
					|| filenameExtension.equalsIgnoreCase("jp2")) {
				return 11;
			} else if (filenameExtension.equalsIgnoreCase("jpc")) {
				return 12;
			} else if (filenameExtension.equalsIgnoreCase("pgx")) {
				return 13;
			} else if (filenameExtension.equalsIgnoreCase("pnm")) {
				return 14;
			} else if (filenameExtension.equalsIgnoreCase("ras")) {
				return 15;
			}
		}
		return -1;
	}

	private static byte[] decodeFile(String path, int printWidth, int alignment, BitmapOptions options) throws IllegalArgumentException {
		CxImage cxImage = new CxImage();
		boolean loaded = cxImage.load(path, getType(path));
		byte[] data = null;
		if (loaded && cxImage.isValid()) {
			cxImage.flip();
			int w = cxImage.getWidth();
			int h = cxImage.getHeight();
			// Scaling keeps the aspect ratio: a 1000x500 image printed at 500 dots gives
			// 500*(500/1000.0)=250 rows. The resize mode is only checked when a resize is needed.
			if (printWidth != w) {
				if (options.inResizeMode < 0 || options.inResizeMode > 2) {
					throw new IllegalArgumentException("Invalid resize mode.");
				}
				int localHeight = (int) (h * ((double) printWidth / w));
				cxImage.resample(printWidth, localHeight, options.inResizeMode);
			}
			// These range checks run only after a successful load, so an unreadable image returns
			// null without checking the options.
			if (options.inBrightness < -255 || options.inBrightness > 255) {
				throw new IllegalArgumentException("Invalid brightness value.");
			}
			if (options.inContrast < -100 || options.inContrast > 100) {
				throw new IllegalArgumentException("Invalid contrast value.");
			}
			cxImage.light(options.inBrightness, options.inContrast);
			if (!options.inGrayScale) {
				// A negative dither method skips dithering and reduces the image to 1 bit per
				// pixel when it has more; methods 0 to 6 are accepted.
				cxImage.negative();
				if (options.inDitherMethod < 0) {
					if (cxImage.getBpp() > 1) {
						cxImage.decreaseBpp(1, false, null, 2);
					}
				} else {
					if (options.inDitherMethod >= 7) {
						throw new IllegalArgumentException("Invalid dither method.");
					}
					cxImage.dither(options.inDitherMethod);
				}
				w = cxImage.getWidth();
				h = cxImage.getHeight();
				height = h;
				// Each row takes ceil(printWidth/8) bytes, e.g. 500 dots gives 62+1=63 bytes per
				// row, times the row count.
				ByteBuffer buffer = ByteBuffer.allocate(((printWidth / 8) + (printWidth % 8 == 0 ? 0 : 1)) * h);
				for (int i = 0; i < h; i++) {
					buffer.put(cxImage.getBits(i));
				}
				data = buffer.array();
			} else {
				data = cxImage.grayScale();
			}
		}
		// Native resources are released whether or not loading succeeded.
		cxImage.destroy();
		return data;
	}

	public static byte[] decode(String path, int printWidth, int alignment, BitmapOptions options) throws ClassNotFoundException, IllegalArgumentException {
		// Fails early with ClassNotFoundException when the CxImage class cannot be loaded.
		Class.forName("com.fenvilia.cximage.CxImage");
		if (path == null || path.length() == 0 || !(new File(path).exists())) {
			throw new IllegalArgumentException("Invalid file name.");
		}
		byte[] decodeFile = decodeFile(path, printWidth, alignment, options);
		if (decodeFile == null)
			return null;
		byte[] data = null;
		// Grayscale output is sized for the alignment command plus the data; 1-bit output uses a
		// fixed-capacity buffer trimmed afterwards.
		ByteBuffer buf = ByteBuffer.allocate(((options.inGrayScale) ? (PrinterCommand.LEFT_ALIGNMENT.length + decodeFile.length) : RunLengthEncoder.BUFFER_CAPACITY));
		switch (alignment) {
			case -1:
				// left
				buf.put(PrinterCommand.LEFT_ALIGNMENT);
				break;
			case -2:
				// center
				buf.put(PrinterCommand.CENTER_ALIGNMENT);
				break;
			case -3:
				// right
				buf.put(PrinterCommand.RIGHT_ALIGNMENT);
				break;
			// Only -1, -2 and -3 are accepted, and this is checked after the image has been
			// decoded.
			default:
				throw new IllegalArgumentException("Alignment is invalid or too big");
		}
		if (options.inGrayScale) {
			buf.put(decodeFile);
			data = buf.array();
		} else {
			RunLengthEncoder.encode(decodeFile, printWidth, height, buf);
			// Keeps just the bytes the encoder wrote, not the whole buffer capacity.
			data = BXLUtility.copyOfRange(buf.array(), 0, buf.position());
		}
		return data;
	}

}
