/*
 * Renders receipts into one growing image instead of sending them to a physical device. Each job
 * starts in beforePrint, which creates a fresh Builder; printLine, jump, addBarcode, printBitmap
 * and addCut then append image strips and text lines to it. sendPrint has the Builder encode the
 * stacked image as a Base64 PNG and post it as a PRINTER_EMULATOR message. The builder field must
 * be set by beforePrint before any add method runs. EmulatorPrinterUtils offers this printer to a
 * device search only when certain debug checks pass.
 */
package fr.zalritia.core.printer.printers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Pair;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.CheckControlCallback;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrinterServiceAF;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.StringsUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LMBEmulatorPrinter extends LMBBasicPrinter implements PrinterReader {

	@Override
	public PrinterDisplayParams.PrinterDefautParams getDefautParams() {
		return new PrinterDisplayParams.Emulator();
	}

	@Override
	public String getDisplayableTypeName() {
		return "";
	}

	@Override
	public LMBPrinterService executeGetService() {
		// Created on first call and kept, so every later call returns the same service instance.
		if(service == null){
			service = new LMBEmulatorService();
		}
		return service;
	}

	private LMBEmulatorService service;

	public class LMBEmulatorService extends LMBPrinterServiceAF<LMBEmulatorPrinter> {
		@Override
		protected void tryConnect(LMBEmulatorPrinter printer) {
			// onConnected is posted to the main looper rather than called directly, so it runs on
			// the main thread after tryConnect has returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onConnected();
				}
			});
		}

		@Override
		public void disconnectService(LMBEmulatorPrinter printer, LMBDisconnectionCallback callback) {
			onDisconnected();
		}

		@Override
		public boolean beforePrint(LMBEmulatorPrinter printer, LMBPrintingCallback callback) {
			// A new Builder per job discards the previous ticket image; its width is the title
			// width, which is also the width every strip below is made at.
			builder = new Builder(displayParams.getTitleWidth());
			return true;
		}

		@Override
		public void sendPrint(LMBEmulatorPrinter printer, LMBPrintingCallback callback) {
			// onDone follows the post immediately and does not wait for the image to be shown; if
			// encoding fails, print swallows the error and onDone is still called.
			builder.print();
			callback.onDone();
		}

		@Override
		public void simpleConnectCheck(LMBPrinterService.IConnectCheck callback, CheckControlCallback controlCallback) {
			// The connect and print checks always report false, the read check always reports
			// FAIL_NOTIFY and the eject check always reports true.
			callback.onEnd(false);
		}

		@Override
		public void simpleReadCheck(LMBPrinterService.IReadCheck callback, CheckControlCallback controlCallback) {
			callback.onEnd(LMBPrinterService.IReadCheck.ResultReadCheck.FAIL_NOTIFY);
		}

		@Override
		public void simplePrintCheck(LMBPrinterService.IPrintCheck callback, BigDecimal amount, String text0, String text1, Date date, String text2, CheckControlCallback controlCallback) {
			callback.onEnd(false);
		}

		@Override
		public void simpleEjectCheck(LMBPrinterService.IEjectCheck callback, CheckControlCallback controlCallback) {
			callback.onEnd(true);
		}
	}

	public LMBEmulatorPrinter() {
		super(LMBAbstractPrinter.CONNEXION_TYPE.EMULATOR, "EmulatorPrinter");
	}

	public LMBEmulatorPrinter(PrinterModel printerModel){
		super(printerModel);
	}

	@Override
	public PrinterReader getPrinterReader() {
		return this;
	}

	@Override
	public boolean setUtilisable(){
		return false;
	}

	@Override
	public void openDrawer(LMBPrintingCallback callback) {
		Log_Dev.caisse.d(LMBEmulatorPrinter.class, "openDrawer", "Ouverture du tiroir caisse");
		callback.onDone();
	}

	@Override
	public void addBarcode(String code) {
		String bar = "";
		// The row of '|' characters, as many as getLineLenght, only goes into the text lines; the
		// image receives the real barcode below instead.
		for (int i = 0; i < getLineLenght(); i++) {
			bar += "|";
		}
		builder.addText(bar);
		this.jump(1);

		// The height is 1.5 times the configured barcode height and is truncated to an int, so 45
		// gives 67. If no bitmap comes back, only the text bar and a blank line are recorded.
		Bitmap barcode = BarcodeUtils.createBarCode(code, BarcodeFormat.CODE_128, (int) (displayParams.getBarcodeHeight() * 1.5f), displayParams.getTitleWidth());

		if (barcode != null) {
			builder.addBitmap(barcode);
		}
	}

	@Override
	public void printBitmap(Bitmap bitmap){
		if(bitmap == null){
			return;
		}
		// After resizing to the maximum logo width, the logo is centred horizontally: with a title
		// width of 400 and a logo 300 wide, logo_x is (400 - 300) / 2 = 50.
		bitmap = BitmapUtils.resizeBitmap(bitmap, displayParams.getMaxLogoWidth());
		if(bitmap == null){
			return;
		}

		Bitmap toPrint = Bitmap.createBitmap(displayParams.getTitleWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(toPrint);
		// The white fill keeps the margins on either side of the logo white rather than
		// transparent.
		canvas.drawColor(Color.WHITE);

		int logo_x = (displayParams.getTitleWidth() - bitmap.getWidth())/2;
		int logo_y = 0;

		toPrint = BitmapUtils.mergeBitmaps(new Pair<Bitmap, Integer[]>(toPrint, null),
				new Pair<Bitmap, Integer[]>(bitmap, new Integer[]{logo_x, logo_y}));

		builder.addBitmap(toPrint);
	}

	@Override
	public void addCut() {
		// The cut is an untouched bitmap 20 pixels high that is appended as a gap in the image.
		Bitmap cut = Bitmap.createBitmap(displayParams.getTitleWidth(), 20, Bitmap.Config.ARGB_8888);
		builder.addBitmap(cut);
	}

	/**
	 * Les événements: Les fonctions auxiliaires
	 */

	@Override
	public void printLine(String label, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles){
		if(align == JsonWrapperReader.TextAlign.CENTER) {
			// Centring always uses 40 columns whatever the display width; other alignments leave
			// the label as it is, and styles are not applied.
			label = StringsUtils.centerText(label, 40);
		}
		builder.addText(label);

		// Each line becomes its own strip of monospace text at size 13, as wide as the title
		// width, which is then stacked under the earlier strips.
		Typeface tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		int size = 13;

		Bitmap result = BitmapUtils.createBitmapFromText(label, tf, size, displayParams.getTitleWidth());
		builder.addBitmap(result);
	}

	@Override
	public void jump(int quantity) {
		for (int i = 0; i < quantity; i++) {
			// Each blank line passes a null alignment, which is not CENTER, so the empty label is
			// rendered as it is.
			printLine("",null, null);
		}
	}

	@Override
	public boolean AcceptsDrawer() {
		return true;
	}

	@Override
	public int getBarcodeHeightStep() {
		return 40;
	}

	@Override
	public int getBarcodeWidthStep() {
		return 40;
	}

	private Builder builder;

	public static class EmulatorPrinterUtils extends AbstractPrinterUtils {
		/**
		 * Holds the pending delayed callback so that stopSearchDevices can cancel it.
		 */
		private DisplayUtils.Callback callback = null;

		public interface PopupEmulatorListerner{
			public void popupEnded(String value);
		}

		/**
		 * These are static, so one listener and one encoded string are shared by all instances.
		 */
		private static PopupEmulatorListerner popupEmulatorListerner;
		private static String encoded;

		public static String getEncoded() {
			return encoded;
		}

		public static void setEncoded(String encoded) {
			EmulatorPrinterUtils.encoded = encoded;
		}

		public static void setPopupEmulatorListerner(PopupEmulatorListerner popupEmulatorListerner) {
			EmulatorPrinterUtils.popupEmulatorListerner = popupEmulatorListerner;
		}

		public static PopupEmulatorListerner getPopupEmulatorListerner() {
			return popupEmulatorListerner;
		}

		@Override
		public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {

			// If none of these checks passes, nothing is scheduled and the listener is never
			// called.
			if (DebugHolder.USE_EMULATOR_PRINTER.get() ||
					DebugHolder.GT.isMyTablette()||
					DebugHolder.AF.isMyTablette()
					){
				// When the callback created with 1500 fires, it reports a new, unconfigured
				// LMBEmulatorPrinter.
				callback = new DisplayUtils.Callback(1500) {
					@Override
					public void call() {
						listener.onDeviceFound(new LMBEmulatorPrinter());
					}
				};
			}
		}

		@Override
		public void stopSearchDevices() {
			if(callback!= null){
				callback.cancel();
			}
			// Clearing the field makes a second stop call do nothing.
			callback = null;
		}


	}

	public static class Builder {
		/**
		 * lines keeps a plain-text record of the ticket, while bitmap holds the rendered image
		 * that is actually sent.
		 */
		public List<String> lines = new ArrayList<>();
		public Bitmap bitmap;
		public int bmpLineWidth;
		public Builder(int bmpLineWidth) {
			this.bmpLineWidth = bmpLineWidth;
			Typeface tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
			int textSize = 16;
			// The image starts as a rendered empty string at size 16, so a ticket begins with one
			// blank row.
			bitmap = BitmapUtils.createBitmapFromText("", tf, textSize, bmpLineWidth);
		}

		public void addText(String str){
			lines.add(str);
		}

		public void addBitmap(Bitmap bmp){
			// Each append allocates a new image whose height is the sum of both, e.g. 50 + 30 =
			// 80. The old image goes at y 0 and the new strip at y 50, so the whole ticket is
			// copied on every append.
			Bitmap newBitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight()+bmp.getHeight(), Bitmap.Config.ARGB_8888);
			newBitmap = BitmapUtils.mergeBitmaps(
					new Pair<Bitmap, Integer[]>(newBitmap, null),
					new Pair<Bitmap, Integer[]>(this.bitmap, new Integer[]{0, 0}),
					new Pair<Bitmap, Integer[]>(bmp, new Integer[]{0, this.bitmap.getHeight()})
			);
			this.bitmap = newBitmap;
		}

		public void print() {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				// PNG is lossless, so the quality value 100 has no effect on the result.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				String encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

				// A PRINTER_EMULATOR message carries the rendered ticket as a Base64 PNG
				Message msg = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.PRINTER_EMULATOR, encoded);
				RoverCashMessageService.getInstance().post(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
