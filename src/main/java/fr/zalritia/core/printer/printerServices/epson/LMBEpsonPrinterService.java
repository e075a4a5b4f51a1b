/*
 * Drives an Epson receipt printer, its cash drawer and its check unit for the app's printer layer.
 * The PrinterReader methods queue text, styles, images, barcodes and cuts into one lazily created
 * Builder. sendPrint then opens the Print connection, sends that buffer inside a transaction and
 * reports through the callback. finalizeObject closes the connection and calls clearCommandBuffer,
 * so the next job starts from an empty builder. Check work goes to the Epson check helper classes,
 * which all share one HybridPrinter. The USBService subclass finds the USB device again by serial
 * number before connecting, printing or opening the drawer.
 */
package fr.zalritia.core.printer.printerServices.epson;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.HybridPrinter;
import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.printer.CheckControlCallback;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.StringsUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBEpsonPrinterService implements LMBPrinterService<LMBEpsonPrinter>, PrinterReader {

	/**
	 * Printer settings used for the model, connection type, address and layout sizes. It is
	 * protected so USBService can read it and update its print name.
	 */
	protected LMBEpsonPrinter printer;

	/**
	 * One builder is shared by every reader call, by sendPrint and by the drawer task. Commands
	 * pile up here until close clears them.
	 */
	private Builder builder;
	private boolean connected = false;
	private boolean connecting = false;
	/**
	 * Stays null if its construction fails in the constructor. close returns early in that case.
	 */
	private Print epsonPrinter;
	private HybridPrinter hybridPrinter;

	/**
	 * Timeout passed to every sendData call.
	 */
	private int SEND_TIMEOUT = 20000;
	/**
	 * One-element array that sendData fills with the printer status. Only the bit with value 2 is
	 * tested afterwards, to decide success.
	 */
	private int[] status = new int[1];

	/**
	 * Holds "NONE" until an error occurs. Any failing builder call overwrites it, and so does each
	 * finalizeObject. It is the text handed to onFailed.
	 */
	private String lastError = "NONE";

	/**
	 * Construction failures are only printed. The matching field then stays null.
	 */
	public LMBEpsonPrinterService(LMBEpsonPrinter printer) {
		this.printer = printer;
		try {
			this.epsonPrinter = new Print(CommonsCore.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			hybridPrinter = new HybridPrinter(0, CommonsCore.getContext());
		} catch (Epos2Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches a USB device to the printer by comparing its serial number with the printer address,
	 * ignoring case. For example, serial "ABC1" matches address "abc1". A null serial gives false,
	 * and any exception, such as a null address, is logged and also gives false.
	 */
	private static boolean deviceMatch(UsbDevice possibleUsbDevice, LMBAbstractPrinter printer) {
		boolean ok = false;
		try {
			if(possibleUsbDevice.getSerialNumber() != null) {
				String serial = possibleUsbDevice.getSerialNumber();
				serial = serial.toLowerCase();
				String adress = printer.getAddress().toLowerCase();
				if (serial.equals(adress)) {
					ok = true;
				}
			}
		} catch (Exception e) {
			Log_Dev.printers.e(LMBEpsonPrinterService.class, "deviceMatch", "exception a cause du pattern match", false);
		}
		return ok;
	}

	@Override
	public void connectService(LMBEpsonPrinter printer, LMBConnectionCallback callback) {
		int deviceType = getDeviceType();
		try {
			// The USB prefix is removed from the print name, and the remainder is the address
			// given to openPrinter.
			String adress = printer.getNameForPrint().replace(LMBAbstractPrinter.CONNEXION_TYPE.USB.prefix, "");
			Log_Dev.printers.i(LMBEpsonPrinterService.class, "connectService", "Connecting to : " + adress);
			epsonPrinter.openPrinter(deviceType, adress);
		} catch (Exception e) {
			if (e instanceof EposException) {
				printer.logInfo(errorCodeToString((EposException) e));
			} else {
				printer.logInfo(e.getMessage());
				e.printStackTrace();
			}
			connected = false;
			// Unlike the USBService override, this path tolerates a null callback.
			if(callback != null)
				callback.onDisconnected();
			return;
		}
		// The connection is closed right after a successful open. connectService only checks that
		// the printer can be opened, and sendPrint opens it again for each job.
		close();
		connected = true;
		if(callback != null) {
			callback.onConnected();
		}
	}

	@Override
	public void disconnectService(LMBEpsonPrinter printer, LMBDisconnectionCallback callback) {
		// Only the flag is reset; no SDK call is made. The callback receives a new Exception that
		// carries no message.
		connected = false;
		if(callback != null)
			callback.onDisconnected(new Exception());
	}

	@Override
	public boolean isServiceConnected() {
		return connected;
	}

	@Override
	public boolean isServiceConnecting() {
		return connecting;
	}

	/**
	 * Builds the builder on first use from the model name looked up by model id. On failure the
	 * exception is recorded and rethrown, and builder stays null, so the next call tries again.
	 */
	private Builder getBuilder() throws EposException{
		if(builder == null){
			try {
				String modelName = LMBEpsonPrinter.EpsonModels.getModelName(printer.getModelId());
				builder = new Builder(modelName, 0, CommonsCore.getContext());
			} catch (EposException e) {
				CrashlyticsUtils.recordException(e);
				Log_Dev.printers.e(LMBEpsonPrinterService.class, "getBuilder", e);
				throw e;
			}
		}
		return builder;
	}

	@Override
	public void sendPrint(LMBEpsonPrinter printer, LMBPrintingCallback callback) {
		try {
			int deviceType = getDeviceType();
			String adress = printer.getNameForPrint().replace(LMBAbstractPrinter.CONNEXION_TYPE.USB.prefix, "");
			Log_Dev.printers.i(LMBEpsonPrinterService.class, "sendPrint", "starting on " + adress);
			// Two separate KPIs time the open step and the send step.
			Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.IMPRESSION_CONNECTION);
			epsonPrinter.openPrinter(deviceType, adress);
			kpi.end();
			Log_Kpi send = new Log_Kpi(Log_Kpi.KpiMetrics.IMPRESSION_SEND_ACTION);
			// The transaction wraps sendData, so the whole queued builder goes out as one job.
			epsonPrinter.beginTransaction();
			epsonPrinter.sendData(getBuilder(), SEND_TIMEOUT, status);
			epsonPrinter.endTransaction();
			send.end();
			Log_Dev.printers.d(getClass(), "sendPrint", "Statut de retour : " + status[0]);
			Log_Dev.printers.i(LMBEpsonPrinterService.class, "After send", "starting");
			// Success means the status has the bit with value 2 set. For example, status 3 gives 3
			// & 2 = 2, so onDone is called. Status 1 gives 0, so onFailed gets "NONE", because no
			// exception is passed.
			if((status[0] & 2) == 2){
				finalizeObject(true, callback, null);
			}
			else{
				finalizeObject(false, callback, null);
			}
		} catch (EposException e) {
			// finalizeObject also closes the printer here, so a failed send still ends the
			// transaction and clears the buffer.
			finalizeObject(false, callback, e);
		}
	}

	@Override
	public void openDrawer(LMBEpsonPrinter printer, LMBPrintingCallback callback) {
		// Runs on the shared printer pool, so the callback fires from a background thread.
		new OpenDrawerAsync(callback).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL, new Void[0]);
	}

	@Override
	public int getBottomSpace() {
		return printer.getBottomSpace();
	}

	@Override
	public void readCheck(CheckControlCallback callback) {
		// The helper is only constructed here, and nothing further is called on it by this method.
		new EpsonCheckReadlAsync(printer.getNameForPrintCheque(), hybridPrinter, callback);
	}

	@Override
	public void printCheck(BigDecimal amount, CheckControlCallback callback) {
		new EpsonCheckPrintAsync(printer.getNameForPrintCheque(), hybridPrinter, amount, callback);
	}

	@Override
	public void readPrintCheck(CheckControlCallback callback, BigDecimal amount, String from) {
		new EpsonPrinterControlCheque(callback, printer.getNameForPrintCheque(), hybridPrinter, amount, from);
	}

	@Override
	public void simpleConnectCheck(LMBPrinterService.IConnectCheck callback, CheckControlCallback checkCallback) {
		// The connect result is handed to the callback synchronously, on the caller's thread.
		callback.onEnd(new EpsonCheckControl(printer.getNameForPrintCheque(), hybridPrinter, checkCallback).connect());
	}

	@Override
	public void simpleReadCheck(LMBPrinterService.IReadCheck callback, CheckControlCallback checkCallback) {
		// The result goes to the callback passed into read, not through onEnd here.
		new EpsonCheckControl(printer.getNameForPrintCheque(), hybridPrinter, checkCallback).read(callback);
	}

	@Override
	public void simplePrintCheck(LMBPrinterService.IPrintCheck callback, BigDecimal amount, String to, String city, Date date, String memo, CheckControlCallback checkCallback) {
		callback.onEnd(new EpsonCheckControl(printer.getNameForPrintCheque(), hybridPrinter, checkCallback).print(amount, to, city, date, memo));
	}

	@Override
	public void simpleEjectCheck(LMBPrinterService.IEjectCheck callback, CheckControlCallback checkCallback) {
		callback.onEnd(new EpsonCheckControl(printer.getNameForPrintCheque(), hybridPrinter, checkCallback).eject());
	}

	@Override
	public void simpleCloseCheck(CheckControlCallback checkCallback) {
		new EpsonCheckControl(printer.getNameForPrintCheque(), hybridPrinter, checkCallback).close();
	}

	// Epson device type: 1 = Bluetooth, 2 = USB, 0 = TCP
	private int getDeviceType(){
		// Any other connection type, including null, falls through to TCP.
		if(printer.getTypeConnexion() == LMBAbstractPrinter.CONNEXION_TYPE.BT)
			return 1;
		if(printer.getTypeConnexion() == LMBAbstractPrinter.CONNEXION_TYPE.USB)
			return 2;
		else
			return 0;
	}

	/**
	 * Each step has its own try, so a failure in one does not skip the others. That matters
	 * because endTransaction can fail when no transaction is open. Clearing the command buffer
	 * stops the next job from resending the previous one.
	 */
	private void close(){
		if(epsonPrinter == null){
			return;
		}
		try { epsonPrinter.endTransaction(); } catch (EposException e1) { }
		try { epsonPrinter.closePrinter(); } catch (EposException e) { }
		// Catches Exception because getBuilder itself can throw while building.
		try { getBuilder().clearCommandBuffer(); } catch (Exception e) { }
	}

	private class OpenDrawerAsync extends AsyncTask<Void, Void, Void>{
		private LMBPrintingCallback callback;

		private OpenDrawerAsync(LMBPrintingCallback callback) {
			this.callback = callback;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				String nameForPrint = printer.getNameForPrint();
				Log_Dev.printers.i(LMBEpsonPrinterService.class, "OpenDrawerAsync", "Openning drawer on: " + nameForPrint);
				// Opens a new connection for each drawer request.
				epsonPrinter.openPrinter(getDeviceType(), printer.getNameForPrint());
				epsonPrinter.beginTransaction();
				// The pulses are added to the same shared builder, so any receipt content still
				// queued there is sent along with them.
				getBuilder().addPulse(0, 0);
				getBuilder().addPulse(1, 0);
				epsonPrinter.sendData(getBuilder(), SEND_TIMEOUT, status);
				epsonPrinter.endTransaction();
				Log_Dev.printers.d(OpenDrawerAsync.class, "doInBackground", "Statut de retour : " + status[0]);
				// Uses the same status-bit test as sendPrint.
				if((status[0] & 2) == 2){
					finalizeObject(true, callback, null);
				}
				else{
					finalizeObject(false, callback, null);
				}
			} catch (EposException e) {
				Log_Dev.printers.w(LMBEpsonPrinterService.class, "OpenDrawerAsync", "Impossible d'ouvrir le tiroir caisse " + printer.getNameForPrint() + " : " + errorCodeToString(e));
				finalizeObject(false, callback, e);
			}
			return null;
		}
	}

	/**
	 * Variant with no custom error text; lastError then comes only from the exception.
	 */
	private void finalizeObject(boolean success, LMBPrintingCallback callback, EposException exception) {
		finalizeObject(success, callback, exception, null);
	}

	/**
	 * errorText is used only when there is no exception. For example, USBService passes a null
	 * exception with a resource string, and onFailed receives that string. The callback must not
	 * be null. close always runs before the callback.
	 */
	protected void finalizeObject(boolean success, LMBPrintingCallback callback, EposException exception, String errorText) {
		lastError = errorCodeToString(exception);
		if(exception == null && StringUtils.isNotBlank(errorText)){
			lastError = errorText;
		}

		close();
		if(success)
			callback.onDone();
		else
			callback.onFailed(lastError);
	}

	///////////////////////////////////////////////////////////////////////////
	// PrinterReader
	///////////////////////////////////////////////////////////////////////////

	@Override
	public int getLineLenght() {
		return printer.getLineLenght();
	}

	@Override
	public int getReaderTitleTextSize() {
		return printer.getTitleTextSize();
	}

	@Override
	public int getReaderTitleWidth() {
		return printer.getTitleWidth();
	}

	@Override
	public void addBarcode(String barcode) {
		try {
			// Alignment 1 is the value setAlignement uses for anything that is not left or right.
			// It stays in effect until the next alignment command.
			getBuilder().addTextAlign(1);
			// The barcode data is prefixed with "{B" before being handed to the builder.
			getBuilder().addBarcode("{B" + barcode, 10, 0, 0, printer.getBarcodeWidth(), printer.getBarcodeHeight());
		} catch (EposException e) {
			lastError = errorCodeToString(e);
			e.printStackTrace();
		}
	}

	@Override
	public void printBitmap(Bitmap bitmap) {
		try {
			int maxLogoWidth = printer.getMaxLogoWidth();
			Bitmap toPrint = bitmap;
			// Only images that are too wide are reduced. For example, an image 800 wide with a
			// maximum of 512 is reduced to that width, while one 400 wide is sent unchanged.
			if(bitmap.getWidth() > maxLogoWidth){
				toPrint = BitmapUtils.reduceBitmap(bitmap, maxLogoWidth);
			}
			// These two models use the short addImage overload. Every other model gets the
			// overload with the extra arguments.
			if(printer.getModelId() == LMBEpsonPrinter.EpsonModels.TM_H6000.getModelId() ||
					printer.getModelId() == LMBEpsonPrinter.EpsonModels.TM_T88.getModelId()){
				getBuilder().addImage(toPrint, 0, 0, toPrint.getWidth(), toPrint.getHeight(), 1);
			}
			else {
				getBuilder().addImage(toPrint, 0, 0, toPrint.getWidth(), toPrint.getHeight(), -2, -2,
						-2, 3.0, 1);
			}
		} catch (EposException e) {
			lastError = errorCodeToString(e);
			e.printStackTrace();
			Log_Dev.printers.e(LMBEpsonPrinterService.class, "printBitmap", "printer id_model = "+printer.getModelId(), e);
		}
	}

	@Override
	public void addCut(){
		try {
			// Two blank lines are fed before the cut command.
			jump(2);
			getBuilder().addCut(1);
		} catch (EposException e) {
			lastError = errorCodeToString(e);
			e.printStackTrace();
		}
	}

	@Override
	public void setAlignement(JsonWrapperReader.TextAlign alignement) {
		try {
			// RIGHT maps to 2 and LEFT to 0. Any other value, including null, maps to 1.
			if(alignement == JsonWrapperReader.TextAlign.RIGHT){
				getBuilder().addTextAlign(2);
			}
			else if(alignement == JsonWrapperReader.TextAlign.LEFT){
				getBuilder().addTextAlign(0);
			}
			else{
				getBuilder().addTextAlign(1);
			}
		} catch (EposException e) {
			lastError = errorCodeToString(e);
			e.printStackTrace();
		}
	}

	@Override
	public void printLine(String line, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
		try {
			// Accents are stripped for printers that cannot show symbols.
			if(!printer.isSymbolDisplayable())
				line = StringsUtils.removeAccents(line);
			String finalText = line;
			if(printer.isStyleDisplayable()){
				// Styles are added only if the printer can display them. The reset below still
				// runs whenever the style list is non-empty. styles must not be null, since size()
				// is called on it.
				finalText = applyStyles(line, styles);
			}
			setAlignement(align);
			getBuilder().addText(finalText+"\n");
			if(styles.size() > 0){
				// Resets size and style after a styled line, so the next line prints plain.
				getBuilder().addTextSize(1, 1);
				getBuilder().addTextStyle(0, 0, 0, 1);
			}
		} catch (EposException e) {
			lastError = errorCodeToString(e);
			e.printStackTrace();
		}
	}

	/**
	 * Each size style adds its size command at once and recomputes the spacing; when several
	 * appear, the last one queued is the one in force. Bold and underline are collected and sent
	 * once at the end. For example, [BOLD, TAILLE2] adds size 2×2, recomputes spacing with factor
	 * 2, then adds addTextStyle(0, 0, 1, 1).
	 */
	private String applyStyles(String text, List<JsonWrapper.TextStyle> styles) throws EposException{
		String finalText = text;
		int bold = 0;
		int underline = 0;
		for(JsonWrapper.TextStyle style : styles){
			if(style.equals(JsonWrapper.TextStyle.NONE))
				continue;
			switch (style){
				case TAILLE2:{
					getBuilder().addTextSize(2, 2);
					finalText = DisplayUtils.recalculateSpaceIfNeeded(finalText, getLineLenght(), 2);
					break;
				}
				case TAILLE3:{
					getBuilder().addTextSize(3, 3);
					finalText = DisplayUtils.recalculateSpaceIfNeeded(finalText, getLineLenght(), 3);
					break;
				}
				case TAILLE4:{
					getBuilder().addTextSize(4, 4);
					finalText = DisplayUtils.recalculateSpaceIfNeeded(finalText, getLineLenght(), 3);
					break;
				}
				case LARGE:{
					getBuilder().addTextSize(2, 1);
					finalText = DisplayUtils.recalculateSpaceIfNeeded(finalText, getLineLenght(), 2);
					break;
				}
				case BOLD: bold = 1; break;
				case UNDERLINE: underline = 1; break;
				default: break;
			}
		}
		// Always added, even with no bold or underline, so any earlier style flags are reset.
		getBuilder().addTextStyle(0, underline, bold, 1);
		return finalText;
	}

	@Override
	public void jump(int j) {
		// Adds one newline per iteration. A failure is recorded and the loop goes on, and a count
		// of zero or less adds nothing.
		for(int i = 0; i < j; i++){
			try {
				getBuilder().addText("\n");
			} catch (EposException e) {
				lastError = errorCodeToString(e);
				e.printStackTrace();
			}
		}
	}


	/**
	 * Variant for USB printers. It checks that the device is still attached, and may update its
	 * path, before each connect, drawer or print.
	 */
	public static class USBService extends LMBEpsonPrinterService {
		public USBService(LMBEpsonPrinter printer) {
			super(printer);
		}

		@Override
		public void connectService(LMBEpsonPrinter printer, LMBConnectionCallback callback) {
			// The callback is used here without a null check.
			if(majUsbDevice()) {
				super.connectService(printer, callback);
			}
			else{
				callback.onDisconnected();
			}
		}

		@Override
		public void openDrawer(LMBEpsonPrinter printer, LMBPrintingCallback callback) {
			Log_Dev.printers.i(LMBEpsonPrinterService.class, "openDrawer", "start");
			if(majUsbDevice())
				super.openDrawer(printer, callback);
			else
				callback.onFailed(CommonsCore.getContext().getString(R.string.periph_non_deconnecte));
		}

		@Override
		public void sendPrint(LMBEpsonPrinter printer, LMBPrintingCallback callback) {
			if(majUsbDevice())
				super.sendPrint(printer, callback);
			else {
				// The four-argument form is used so that the "printer not found" text reaches
				// onFailed.
				finalizeObject(false, callback, null, CommonsCore.getContext().getString(R.string.imprimante_usb_non_trouve));
			}
		}

		/**
		 * Returns false when there are no USB devices at all. It first tries the device stored
		 * under the current print name and checks its serial number. If that fails, it scans every
		 * attached device for a serial match and adopts the first match's name.
		 */
		private boolean majUsbDevice(){
			Log_Dev.printers.d(LMBEpsonPrinterService.class, "majUsbDevice", "DEBUT");
			UsbManager usbManager = (UsbManager) CommonsCore.getContext().getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			if(deviceList == null || deviceList.size() == 0){
				Log_Dev.printers.w(LMBEpsonPrinterService.class, "majUsbDevice", "Aucun périphérique USB trouvé");
				return false;
			}
			// The device list is keyed by device name, which is why the stored print name is tried
			// as a key first.
			if(deviceList.containsKey(printer.getNameForPrint())){
				if(deviceMatch(deviceList.get(printer.getNameForPrint()), printer)){
					return true;
				}
			}
			Log_Dev.printers.i(LMBEpsonPrinterService.class, "majUsbDevice", "L'imprimante a changé d'adresse USB ");
			for(Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
				UsbDevice device = entry.getValue();
				if(LMBEpsonPrinterService.deviceMatch(device, printer)) {
					Log_Dev.printers.i(LMBEpsonPrinterService.class, "majUsbDevice", "Une nouvelle adresse a été trouvé pour : " + device.getDeviceName());
					// Saves the new device path on the printer, so later calls open the right
					// device.
					printer.majNameForPrint(device.getDeviceName());
					return true;
				}
			}
			Log_Dev.printers.i(LMBEpsonPrinterService.class, "majUsbDevice", "L'imprimante n'a pas été retrouvée");
			return false;

		}
	}

	/**
	 * A null exception yields "NONE", the same as the initial lastError. Statuses not listed map
	 * to "EPSON_UNKNOWN".
	 */
	private static String errorCodeToString(EposException error) {
		if(error == null)
			return "NONE";
		switch (error.getErrorStatus()) {
			case 0: return "EPSON_SUCCESS";
			case 1: return "EPSON_ERR_PARAM";
			case 2: return "EPSON_ERR_OPEN";
			case 3: return "EPSON_ERR_CONNECT";
			case 4: return "EPSON_ERR_TIMEOUT";
			case 5: return "EPSON_ERR_MEMORY";
			case 6: return "EPSON_ERR_ILLEGAL";
			case 7: return "ERR_PROCESSING";
			case 8: return "EPSON_ERR_UNSUPPORTED";
			case 9: return "EPSON_ERR_OFFLINE";
			case 255: return "EPSON_ERR_FAILURE";
			default: return "EPSON_UNKNOWN";
		}

	}

	/**
	 * A separate table from errorCodeToString, with its own numbering. Codes not listed come back
	 * as their decimal text; for example, 42 becomes "42".
	 */
	static String getEposExceptionText(int errorStatus){

		String errorText;

		switch (errorStatus) {
			case 1:
				errorText = "ERR_PARAM";
				break;
			case 2:
				errorText = "ERR_CONNECT";
				break;
			case 3:
				errorText = "ERR_TIMEOUT";
				break;
			case 4:
				errorText = "ERR_MEMORY";
				break;
			case 5:
				errorText = "ERR_ILLEGAL";
				break;
			case 6:
				errorText = "ERR_PROCESSING";
				break;
			case 7:
				errorText = "ERR_NOT_FOUND";
				break;
			case 8:
				errorText = "ERR_IN_USE";
				break;
			case 9:
				errorText = "ERR_TYPE_INVALID";
				break;
			case 10:
				errorText = "ERR_DISCONNECT";
				break;
			case 11:
				errorText = "ERR_ALREADY_OPENED";
				break;
			case 12:
				errorText = "ERR_ALREADY_USED";
				break;
			case 13:
				errorText = "ERR_BOX_COUNT_OVER";
				break;
			case 14:
				errorText = "ERR_BOX_CLIENT_OVER";
				break;
			case 15:
				errorText = "ERR_UNSUPPORTED";
				break;
			case 255:
				errorText = "ERR_FAILURE";
				break;
			default:
				errorText =  String.format("%d", errorStatus);
				break;
		}

		return errorText;
	}
}
