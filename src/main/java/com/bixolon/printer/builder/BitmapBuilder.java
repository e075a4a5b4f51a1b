/*
 * Turns an Android bitmap or image file into monochrome dot data for a receipt printer. The output
 * is either one raster block, led by alignment and raster-command bytes and optionally run-length
 * encoded, or a series of ESC * bands 8 or 24 dots high. Each path scales the image to the output
 * width keeping its aspect ratio, flattens it onto white and expands it to four bytes per pixel
 * with red, green and blue in bytes 0 to 2. It then reduces the image to gray and thresholds it to
 * one bit per dot. Gray reduction uses OpenCV area resizing when its native library loads, and
 * otherwise luminance weighting and error diffusion; all methods are static and the fields are
 * constants.
 */
package com.bixolon.printer.builder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bixolon.customerdisplay.Command;
import com.bixolon.usbserial.util.BXLUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class BitmapBuilder {	
	/**
	 * As a level value, 8 or 24 selects ESC * band output with that many dots per band; any other
	 * level selects GS v 0 raster rows.
	 */
	public static final int MODE_ESC_8DOT = 8;
	private static final int MODE_ESC_24DOT = 24;
	
	/**
	 * getBitmapData passes this as the level, so its paths always produce headerless raster rows.
	 */
	private static final int MODE_GSV0 = 0;
	
	private static final String TAG = "BitmapBuilder";
	
	/**
	 * Create compressed or uncompressed bit image
	 * @param displayWidth Display image width of the paper<br/> <code>(0 &lt;= displayWidth &lt;= printerWidth)?displayWidth:printerWidth</code>
	 * @param alignment
	 * <code>LEFT = 0</code><br/>
	 * <code>CENTER = 1</code><br/>
	 * <code>RIGHT = 2</code>
	 * @param compress true; compressed image, false; uncompressed image
	 * @throws IllegalArgumentException
	 * @return Result byte[]
	 */
	public static byte[] getBitmapData(Bitmap bitmap, int displayWidth, int alignment, int printerWidth, boolean compress, int level) throws IllegalArgumentException {
		
		if (bitmap == null) {
			throw new IllegalArgumentException("fileName was not found");
		}
		
		// Out-of-range widths fall back to the printer width: displayWidth 800 or -1 with
		// printerWidth 576 both give 576.
		int outputWidth = (displayWidth < 0 || displayWidth > printerWidth) ? printerWidth : displayWidth;
		int outputHeight = getBitmapHeight(bitmap, outputWidth);		

		if (compress) {
			// The alignment command is written first so the encoded image follows it in the same
			// buffer.
			ByteBuffer buffer = ByteBuffer.allocate(RunLengthEncoder.BUFFER_CAPACITY);
			
			switch (alignment) {
			case 0:
				buffer.put(Command.LEFT_ALIGNMENT);
				break;
			case 1:
				buffer.put(Command.CENTER_ALIGNMENT);
				break;
			case 2:
				buffer.put(Command.RIGHT_ALIGNMENT);
				break;
			default:
				throw new IllegalArgumentException("Alignment is invalid or too big");				
			}
			
			// The caller's level goes in as the density threshold and MODE_GSV0 as the mode, so
			// this yields bare packed rows with no GS v 0 header.
			byte[] data = bitmap2printerData(bitmap, outputWidth, outputHeight, level, MODE_GSV0);
			RunLengthEncoder.encode(data, outputWidth, outputHeight, buffer);
			// Only the bytes written so far are returned, dropping the unused capacity.
			return BXLUtility.copyOfRange(buffer.array(), 0, buffer.position());
		}
	
		// Here the image is converted before the alignment is checked, so an invalid alignment
		// still throws, but only after the conversion work.
		byte[] data = bitmap2printerData(bitmap, outputWidth, outputHeight, level, MODE_GSV0);
		// Sized for the alignment bytes, the raster command, four size bytes and the packed rows;
		// the left-alignment length is used whatever the alignment.
		ByteBuffer buffer = ByteBuffer.allocate(Command.LEFT_ALIGNMENT.length + Command.PRINT_RASTER_BIT_IMAGE_NORMAL.length + 4 + data.length);
		
		switch (alignment) {
		case 0:
			buffer.put(Command.LEFT_ALIGNMENT);
			break;
		case 1:
			buffer.put(Command.CENTER_ALIGNMENT);
			break;
		case 2:
			buffer.put(Command.RIGHT_ALIGNMENT);
			break;
		default:
			throw new IllegalArgumentException("Alignment is invalid or too big");
		}
		
		// Width in bytes and height go out low byte first: a 576-dot width gives nL 72, written as
		// 72, 0, and a height of 300 is written as 44, 1.
		int nL = bytesOfWidth(outputWidth);
		
		buffer.put(Command.PRINT_RASTER_BIT_IMAGE_NORMAL);
		buffer.put((byte) (nL % 256));
		buffer.put((byte) (nL / 256));
		buffer.put((byte) (outputHeight % 256));
		buffer.put((byte) (outputHeight / 256));
		buffer.put(data);
		
		return buffer.array();		
	}
	
	/**
	 * Create compressed or uncompressed bit image
	 * @param fileName Image file path
	 * @param displayWidth Display image width of the paper<br/> <code>(0 &lt;= displayWidth &lt;= printerWidth)?displayWidth:printerWidth</code>
	 * @param alignment
	 * <code>LEFT = 0</code><br/>
	 * <code>CENTER = 1</code><br/>
	 * <code>RIGHT = 2</code>
	 * @param compress true; compressed image, false; uncompressed image
	 * @throws IllegalArgumentException
	 * @return Result byte[]
	 */
	public static byte[] getBitmapData(String fileName, int displayWidth, int alignment, int printerWidth, boolean compress, int level) throws IllegalArgumentException {
		if (fileName == null || fileName.length() == 0) {
			throw new IllegalArgumentException("fileName was not found");
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decoding as RGB_565 keeps two bytes per pixel; a file that cannot be decoded yields
		// null, which the Bitmap overload rejects with IllegalArgumentException.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;		
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);
		
		return getBitmapData(bitmap, displayWidth, alignment, printerWidth, compress, level);
	}

	/**
	 * Scales the height by the same ratio as the width, truncating: an 800x600 bitmap at width 576
	 * gives 576*600/800 = 432 rows.
	 */
	public static int getBitmapHeight(Bitmap bitmap, int printWidth) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		return printWidth * bitmapHeight / bitmapWidth;		
	}
	
	/**
	 * Conversion without OpenCV in which density also carries a flag: 10050 means equalize,
	 * binarize at 128 during diffusion, then threshold at 50, while values below 10000 make
	 * diffusion quantize to four gray levels.
	 */
	public static byte[] bitmap2printerData(Bitmap bitmap, int printerWidth, int density, int level) {
		boolean equal = false;
		int stype;
		 
		// A density of 10000 or more requests histogram equalization.
		if (density >= 10000) {
			equal = true;
			stype = 1;
			density -= 10000;
		}
		else
			stype = 2;

		// Zero becomes 1, which keeps makeMonoGsvData out of its all-black case.
		if (density == 0)
			density = 1;

		int printerHeight = getBitmapHeight(bitmap, printerWidth);
		byte[] data = bitmap2Bytes(bitmap, printerWidth, printerHeight);
		convertToGray(data, printerWidth, printerHeight, equal);
		makeDiffusionImageData(data, printerWidth, printerHeight, stype);

		// Level 8 or 24 yields ESC * bands; anything else yields headerless raster rows.
		return (level == MODE_ESC_8DOT || level == MODE_ESC_24DOT ? makeMonoImageData(data, printerWidth, printerHeight, density, level) :
																	makeMonoGsvData(data, printerWidth, printerHeight, density, false));		
	}
	
	/**
	 * Scales and converts to grayscale through OpenCV when it is available,
	 * otherwise falls back to plain conversion with error diffusion.
	 */
	public static byte[] bitmap2printerData(Bitmap bitmap, int printerWidth, int printerHeight, int density, int level) {
		
		if (density == 0 ) {
			density = 1;
		}
		
		byte[] data = bitmap2BytesForOpenCV(bitmap, printerWidth, printerHeight);
		
		// Records which path ran, since only the fallback still needs gray conversion and
		// diffusion.
		boolean isConvertedToGray = (data != null);
		
		// OpenCV could not be loaded.
		if(data == null ) {
			data = bitmap2Bytes(bitmap, printerWidth, printerHeight);
		}

		if(!isConvertedToGray) {
			// Clamping to 13..88 applies only in the fallback: a density of 5 becomes 13 there but
			// stays 5 when OpenCV produced the data.
			if (density < 13) {
				density = 13;
			}
			if (density > 88) {
				density = 88;
			}
			
			convertToGray(data, printerWidth, printerHeight, false);
			// Diffusion type 2 leaves four gray levels (32, 96, 160, 224), so the threshold
			// applied afterwards decides which of them print black.
			makeDiffusionImageData(data, printerWidth, printerHeight, 2);
		}
		
		return (level == MODE_ESC_8DOT || level == MODE_ESC_24DOT ? makeMonoImageData(data, printerWidth, printerHeight, density, level) : 
			makeMonoGsvData(data, printerWidth, printerHeight, density, false));	
	}
	
	/**
	 * Convert Bitmap to #ABGR 8888
	 * @param bitmap
	 * @param outputWidth
	 * @return data
	 */
	private static byte[] bitmap2Bytes(Bitmap bitmap, int outputWidth, int outputHeight) {
		// Filtered scaling to the exact output size; for an unchanged size Android returns the
		// source bitmap itself.
		Bitmap tempBmp = Bitmap.createScaledBitmap(bitmap, outputWidth, outputHeight, true);
		
		// Drawing onto a white-filled RGB_565 bitmap turns transparent areas white and fixes the
		// format at two bytes per pixel.
		Bitmap bmpWithBackground = Bitmap.createBitmap(tempBmp.getWidth(), tempBmp.getHeight(), Bitmap.Config.RGB_565);

		Paint paint = new Paint();		
		paint.setDither(false);

		Paint colorPaint = new Paint();
		colorPaint.setColor(Color.WHITE);

		Canvas canvas = new Canvas();
		canvas.setBitmap(bmpWithBackground);
		
		canvas.drawRect(0F, 0F, outputWidth, outputHeight, colorPaint);
		canvas.drawBitmap(tempBmp, 0F, 0F, paint);

		// The scaled bitmap may be the caller's own, which must not be recycled here.
		if(tempBmp.hashCode() != bitmap.hashCode()) {
			tempBmp.recycle();
		}

		ByteBuffer buffer = ByteBuffer.allocate(outputWidth * outputHeight * 2);
		bmpWithBackground.copyPixelsToBuffer(buffer);

		if(bitmap.hashCode() != bmpWithBackground.hashCode()) {
			bmpWithBackground.recycle();
		}

		// copyPixelsToBuffer advanced the position; rewinding makes remaining() the full
		// width*height*2 bytes.
		buffer.position(0);
		byte[] data = byteBuffer2Bytes(buffer.array(), buffer.remaining(), outputWidth, outputHeight);		

		buffer.clear();
		
		return data;		
	}
	
	/**
	 * Returns null when OpenCV cannot be loaded.
	 */
	private static byte[] bitmap2BytesForOpenCV(Bitmap bitmap, int outputWidth, int outputHeight) {
		
		byte[] data = null;
		
		try {
			// Throws ClassNotFoundException, caught below as an Exception, when the OpenCV classes
			// are absent.
			Class.forName("org.opencv.android.OpenCVLoader");
	
			// initDebug loads the native library; false leaves data null so the caller falls back.
			if (OpenCVLoader.initDebug()) {
				
				Mat srcMat = new Mat();
				Mat dstMat = new Mat();
				Mat dstMatGray = new Mat();
				
				// Compositing onto white before conversion keeps transparency out of the gray
				// conversion.
				Bitmap srcBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas srcCanvas = new Canvas(srcBitmap);
				srcCanvas.drawColor(Color.WHITE);
				srcCanvas.drawBitmap(bitmap, 0F, 0F, null);
				Utils.bitmapToMat(srcBitmap, srcMat);
				srcBitmap.recycle();
				// INTER_AREA averages source pixels when shrinking, which smooths the image in
				// place of error diffusion.
				Imgproc.resize(srcMat, dstMat, new Size(outputWidth, outputHeight), 0, 0, Imgproc.INTER_AREA);
				Imgproc.cvtColor(dstMat, dstMatGray, Imgproc.COLOR_RGB2GRAY);
				
				Bitmap outputBitmap = Bitmap.createBitmap(dstMatGray.cols(), dstMatGray.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(dstMatGray, outputBitmap);

				// Passing the gray result through RGB_565 and byteBuffer2Bytes gives the same
				// four-byte layout as the fallback; channels can differ slightly because green
				// keeps six bits while red and blue keep five.
				Bitmap bgBitmap = Bitmap.createBitmap(outputBitmap.getWidth(), outputBitmap.getHeight(), Bitmap.Config.RGB_565);
				
				Paint paint = new Paint();		
				paint.setDither(false);
				
				Paint colorPaint = new Paint();
				colorPaint.setColor(Color.WHITE);
				
				Canvas canvas = new Canvas();
				canvas.setBitmap(bgBitmap);
				
				canvas.drawRect(0F, 0F, outputWidth, outputHeight, colorPaint);
				canvas.drawBitmap(outputBitmap, 0F, 0F, paint);
				
				if(outputBitmap.hashCode() != bitmap.hashCode()) {
					outputBitmap.recycle();
				}
				
				ByteBuffer buffer = ByteBuffer.allocate(outputWidth * outputHeight * 2);
				bgBitmap.copyPixelsToBuffer(buffer);
				
				if(bitmap.hashCode() != bgBitmap.hashCode()) {
					bgBitmap.recycle();
				}
				
				buffer.position(0);
				data = byteBuffer2Bytes(buffer.array(), buffer.remaining(), outputWidth, outputHeight);
				
				buffer.clear();
			}		
		} catch (UnsatisfiedLinkError unsatisfiedLinkError) {
			// OpenCV could not be loaded; null is returned.
		} catch (Exception e) {
			// OpenCV could not be loaded; null is returned.
		}
		
		return data;
	}
	
	/**
	 * Convert #RGB 565 to #ABGR 8888
	 * @param data
	 * @param length
	 * @param width
	 * @param height
	 * @return newData
	 */
	private static byte[] byteBuffer2Bytes(byte[] data, int length, int width, int height) {
		// Four output bytes per pixel: red, green, blue, then opaque alpha.
		byte[] newData = new byte[width * height * 4];
		
		for (int i = 0, j = 0, c; i < length; i += 2, j += 4) {
			// The second byte of each pair is taken as the high byte of the 16-bit pixel.
			c = word(data[i + 1], data[i]);

			newData[j] = (byte)expandRed565(c);
			newData[j + 1] = (byte)expandGreen565(c);
			newData[j + 2] = (byte)expandBlue565(c);
			newData[j + 3] = (byte)0xff;
		}
		
		return newData;
	}

	/**
	 * Convert to grayscale
	 * 	@param data
	 * 	@param width
	 * 	@param height
	 * 	@param equal if(1) => histogram equalization
	 */
	private static void convertToGray(byte data[], int width, int height, boolean equal) {
		int i, j, c, rgb[] = new int[3], h[] = new int[256];
		float a;

		for (i = 0; i < height; i++) {
			for (j = 0; j < width; j++) {
				c = (i * width + j) * 4;

				rgb[0] = byte2Int(data[c]);
				rgb[1] = byte2Int(data[c + 1]);
				rgb[2] = byte2Int(data[c + 2]);

				// Luminance weights sum to 1.0; the gray value is written to all three channels so
				// later steps can read any of them.
				rgb[0] = rgb[1] = rgb[2] = (int)(rgb[0] * 0.2125 + rgb[1] * 0.7154 + rgb[2] * 0.0721);
				data[c] = data[c + 1] = data[c + 2] = (byte)rgb[0];

				// This histogram of gray values is used only for equalization.
				h[rgb[0] & 0xff]++;
			}
		}

		if (equal) {
			// Equalization maps each value to 255 times its cumulative share: for pixels 0, 0, 100
			// and 200, value 0 becomes round(63.75*2) = 128, 100 becomes 191 and 200 becomes 255.
			a = (float)(255.0 / (width * height));

			// The running sum turns the histogram into a cumulative count.
			for (i = 0; i < 255; i++) h[i + 1] += h[i];

			for (i = 0; i < height; i++) {
				for (j = 0; j < width; j++) {
					c = (i * width + j) * 4;

					rgb[0] = byte2Int(data[c]);
					rgb[1] = Math.round(a * h[rgb[0]]);

					data[c] = data[c + 1] = data[c + 2] = (byte)((rgb[1] > 255) ? 0xff : rgb[1]);
				}
			}
		}
	}

	/**
	 * Each expander moves its field to the top of a byte and adds half a step: 0xFFFF gives red
	 * 252, green 254, blue 252, and 0 gives 4, 2, 4, so pure white never reaches 255.
	 */
	private static int expandBlue565(int abgr) { return ((abgr & 0x1f) << 3) + 4; }
	private static int expandGreen565(int abgr) { return ((abgr & 0x7e0) >> 3) + 2; }						
	private static int expandRed565(int abgr) { return ((abgr & 0xf800) >> 8) + 4; }	
	
	/**
	 * Get the nearest pixel in RGB
	 * @param c (red, green, blue)
	 * @param stype
	 * @return Nearest RGB value
	 */
	private static int getNearest(int c, int stype) {
		// Type 1 binarizes at 128; type 2 snaps to the centers of 64-wide bins (200 becomes 224);
		// type 3 to the centers of 32-wide bins; any other type binarizes.
		switch (stype) {
		case 1: return (c < 128) ? 0 : 255;
		case 2: return ((byte) (c / 64)) * 64 + 32;
		case 3: return ((byte) (c / 32)) * 32 + 16;
		}

		return (c < 128) ? 0 : 255;
	}
	
	/**
	 * 
	 * @param data #RGB 8888
	 * @param width
	 * @param height
	 * @param stype 
	 */
	private static void makeDiffusionImageData(byte data[], int width, int height, int stype) {
		int i, j, k, c, r, err;
		double d;

		for (i = 0; i < height; i++) {
			for (j = 0; j < width; j++) {
				c = (i * width + j) * 4;
				// Only channel 0 is read and diffused; it is copied into channels 1 and 2 once
				// this pixel is final.
				k = byte2Int(data[c]);
				r = getNearest(k, stype);
				// Floyd-Steinberg weights 7/16, 3/16, 5/16 and 1/16 push the quantization error
				// onto unvisited neighbors: with type 2, value 200 becomes 224 and the right
				// neighbor loses 24*0.4375 = 10.5.
				err = k - r;
				data[c] = (byte)r;

				if (j + 1 < width) {
					c = (i * width + (j + 1)) * 4;
					d = (double)(data[c] & 0xff) + err  * .4375;
					// Neighbors are clamped to 0..255 so a large error cannot wrap the byte.
					data[c] = d < .0 ? 0 : d >= .0 && d < 255.0 ? (byte)Math.round(d) : (byte) 0xff;
				}

				// The below-left neighbor is updated only from the third column on.
				if (i + 1 < height && j - 1 > 0) {
					c = ((i + 1) * width + (j - 1)) * 4;
					d = (double)(data[c] & 0xff) + err  * .1875;
					data[c] = d < 0 ? 0 : d >= .0 && d < 255.0 ? (byte)Math.round(d) : (byte) 0xff;
				}

				if (i + 1 < height) {
					c = ((i + 1) * width + j) * 4;
					d = (double)(data[c] & 0xff) + err  * .3125;
					data[c] = d < 0 ? 0 : d >= .0 && d < 255.0 ? (byte)Math.round(d) : (byte) 0xff;
				}

				if (i + 1 < height && j + 1 < width) {
					c = ((i + 1) * width + (j + 1)) * 4;
					d = (double)(data[c] & 0xff) + err  * .0625;
					data[c] = d < 0 ? 0 : d >= .0 && d < 255.0 ? (byte)Math.round(d) : (byte) 0xff;
				}

				// c is recomputed because it was overwritten while updating the neighbors.
				c = (i * width + j) * 4;

				data[c + 1] = data[c];
				data[c + 2] = data[c];
			}
		}
	}

	/**
	 * Return color code (1; black, 0; white)
	 * @param red 
	 * @param green
	 * @param blue
	 * @param level
	 * @return dot 1; black, 0; white
	 */
	private static byte getMonoDot(byte red, byte green, byte blue, int level) {
		byte dot;

		// Integer threshold: level 50 gives x = 127, so a pixel is white only when all three
		// channels exceed 127.
		int x = 255 * level / 100;
		int r = byte2Int(red);
		int g = byte2Int(green);
		int b = byte2Int(blue);

		dot = (byte)((r > x && g > x && b > x) ? 0 : 1);

		return dot;
	}

	/**
	 * Create monochrome image data using ESC/POS command
	 * @param data #ABGR 8888
	 * @param width
	 * @param height
	 * @param level
	 * @param mode
	 * @return
	 */
	private static byte[] makeMonoImageData(byte[] data, int width, int height, int level, int mode) {
		// cnt is the band count rounded up; each band takes five header bytes, width*(mode/8) dot
		// bytes and three feed bytes, so width 576, height 50 and mode 24 give cnt 3 and
		// (576*3+8)*3 = 5208 bytes.
		int dst, dst1, i, j, k, l, cnt = height / mode + (height % mode != 0 ? 1 : 0);			
		byte[] d, monoData = new byte[(width * (mode / 8) + 8) * cnt];

		// #1. ready
		for (d = new byte[mode], dst = 0, i = 0; i < height; i += mode) {
			// ESC * with m 33 for 24-dot or 1 for 8-dot bands, then the dot width low byte first.
			monoData[dst++] = 0x1b;
			monoData[dst++] = 0x2a;

			if (mode == 24) {
				monoData[dst++] = 33;
			}
			else if (mode == 8) {
				monoData[dst++] = 1;
			}							
				
			monoData[dst++] = (byte)(width % 256);
			monoData[dst++] = (byte)(width / 256);

			// #2. width loop function
			for (j = 0; j < width; j++) {
				// #3. height loop function
				for (k = 0; k < mode; k++) {
					// #4. color word
					if (i + k < height) {
						dst1 = ((i + k) * width + j) * 4;

						d[k] = getMonoDot(data[dst1], data[dst1 + 1], data[dst1 + 2], level);
					}
					else {
						// Rows below the image pad the last band with white.
						d[k] = 0;
					}
				}

				for (k = 0; k < mode / 8; k++) {
					l = k * 8;

					// Packs each column's dots from top to bottom, with the topmost dot in bit 7.
					monoData[dst++] = (byte)(((d[l] == 1) ? 0x80 : 0x00) |
											 ((d[l + 1] == 1) ? 0x40 : 0x00) |
											 ((d[l + 2] == 1) ? 0x20 : 0x00) |
											 ((d[l + 3] == 1) ? 0x10 : 0x00) |
											 ((d[l + 4] == 1) ? 0x08 : 0x00) |
											 ((d[l + 5] == 1) ? 0x04 : 0x00) |
											 ((d[l + 6] == 1) ? 0x02 : 0x00) |
											 ((d[l + 7] == 1) ? 0x01 : 0x00));
				}
			}

			// ESC J feeds the paper by the band height so the next band prints directly below.
			monoData[dst++] = 0x1b;
			monoData[dst++] = 0x4a;

			if (mode == 24) {
				monoData[dst++] = 24;
			}
			else if (mode == 8) {
				monoData[dst++] = 8;
			}
		}

		return monoData;
	}	

	/**
	 * Bytes of width
	 * @param width
	 * @return bytes of width
	 */
	private static int bytesOfWidth(int width) {
		// Rounds up to whole bytes: 577 dots need 73.
		return width / 8 + (width % 8 != 0 ? 1 : 0);
	}
			
	/**
	 * Create monochrome image data using device GSV0 command
	 * @param data #ABGR 8888
	 * @param width
	 * @param height
	 * @param level
	 * @param withHeader
	 * @return Result byte[]
	 */
	private static byte[] makeMonoGsvData(byte[] data, int width, int height, int level, boolean withHeader) {
		int x, y, i, k, p, r, g, b, threshold, bytesOfWidth = bytesOfWidth(width);
		// The array starts zero-filled, which the bitwise OR below relies on.
		byte[] monoData = new byte[withHeader ? 8 + (bytesOfWidth * height) : bytesOfWidth * height];
				
		if (withHeader) {
			// GS v 0 header in normal mode, then width in bytes and height, each low byte first.
			monoData[0] = 0x1d;
			monoData[1] = 0x76;
			monoData[2] = 0x30;
			monoData[3] = 0x00;
			monoData[4] = (byte)(bytesOfWidth % 256);
			monoData[5] = (byte)(bytesOfWidth / 256);
			monoData[6] = (byte)(height % 256);
			monoData[7] = (byte)(height / 256);

			p = 8;
		}
		else {
			p = 0;
		}
		
		for (y = 0; y < height; y++) {
			for (x = 0, k = 0; x < width; x++) {
				i = 4 * (y * width + x);

				r = byte2Int(data[i]);
				g = byte2Int(data[i + 1]);
				b = byte2Int(data[i + 2]);

				// Unlike getMonoDot, a value equal to the threshold counts as white here.
				threshold = (int)(level * 255.0 / 100.0);

				// level 0 prints every dot black
				monoData[p] = (byte)((((level != 0 && r >= threshold && g >= threshold && b >= threshold) ? 0 : 1) << (7 - x % 8)) | (monoData[p] & 0xff));
		
				// k counts bits in the current byte; it restarts with each row, as x does, so it
				// always equals x % 8.
				if (k == 7) {
					p++;
					k = 0;
				}
				else {
					k++;
				}
			}
			
			// A partly filled byte is closed so each row starts on a byte boundary: width 10 uses
			// two bytes per row, the second holding only bits 7 and 6.
			if(k != 0) p++;
		}

		return monoData;
	}
	
	/**
	 * Save bitmap to file cache
	 * @param fileName Image file name
	 * @param filePath Image file path
	 * @param bitmap Bitmap image
	 */
	public static void SaveBitmapToFileCache(Bitmap bitmap, String filePath, String fileName) {		
		// If directory creation fails, createNewFile below throws, and that exception is only
		// printed.
		File path = new File(filePath);

		if(!path.exists()) {
			path.mkdirs();
		}
				
		// The name is appended without a separator, so filePath must end with one.
		File file = new File(filePath + fileName);
		FileOutputStream out = null;

		try {			 
			file.createNewFile();
			out = new FileOutputStream(file);

			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The stream is closed whether or not compression failed; errors are printed, not
			// thrown.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Save bitmap to file cache
	 * @param data
	 * @param width
	 * @param height
	 * @param fileName Image file name
	 * @param filePath Image file path
	 */
	public static void SaveBitmapToFileCache(byte[] data, int width, int height, String filePath, String fileName) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);		
		// data must hold four bytes per pixel for width*height pixels, the layout byteBuffer2Bytes
		// produces.
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));

		SaveBitmapToFileCache(bitmap, filePath, fileName);
	}

	/**
	 * Reads a byte as an unsigned value from 0 to 255.
	 */
	static int byte2Int(byte b) { return b & 0xff; }	
	private static int word(byte hi, byte lo) { return ((hi & 0xff) << 8) | (lo & 0xff); }	
}
