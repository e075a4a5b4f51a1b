/*
 * Runs cheque read, print and combined read-print operations on the favourite printer and reports
 * through a CheckControlCallback. The static entry points look up that printer with checkPrinter
 * and wrap its manager in a short-lived instance. That instance checks the printer's capability
 * flags, then either calls onStart and hands the work to the printer or sends a message.
 * ChequeSession instead keeps one connection open on a background thread: callers set request
 * flags, and its run loop polls them every 300 ms and calls the printer service. startSession
 * hands the session to its listener only after the connection attempt succeeds.
 */
package fr.zalritia.core.printer;

import android.content.Context;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.Date;

public class CheckControlManager {

	private RCSinglePrinterManager printerManager;
	private CheckControlCallback checkControlCallback;
	private Context context;

	private CheckControlManager(Context context, RCSinglePrinterManager printerManager, CheckControlCallback checkControlCallback) {
		this.context = context;
		this.printerManager = printerManager;
		this.checkControlCallback = checkControlCallback;
	}

	/**
	 * Without isLectureCheque only a message is sent; onStart and onEnd are not called.
	 */
	private void launchCheckRead() {
		if (printerManager.printer.isLectureCheque()) {
			checkControlCallback.onStart();
			printerManager.printer.readCheck(checkControlCallback);
		} else {
			checkControlCallback.onMessage(context.getResources().getString(R.string.printer_inactive_check_read));
		}
	}

	private void launchCheckPrint(BigDecimal amount) {
		if (printerManager.printer.isImpressionCheque()) {
			checkControlCallback.onStart();
			printerManager.printer.printCheck(amount, checkControlCallback);
		} else {
			checkControlCallback.onMessage(context.getResources().getString(R.string.printer_inactive_check_print));
		}
	}

	/**
	 * Both the read and print capabilities are required, and if either is missing the
	 * print-inactive message is sent.
	 */
	private void launchCheckReadPrint(BigDecimal amount, String companyToPrint) {
		if (printerManager.printer.isLectureCheque() && printerManager.printer.isImpressionCheque()) {
			checkControlCallback.onStart();
			printerManager.printer.readPrintCheck(checkControlCallback, amount, companyToPrint);
		} else {
			checkControlCallback.onMessage(context.getResources().getString(R.string.printer_inactive_check_print));
		}
	}

	/**
	 * Returns the favourite printer, or null after telling the callback, when there is one, that
	 * no printer is connected and then calling onEnd(false).
	 */
	private static LMBAbstractPrinter checkPrinter(final Context context, final CheckControlCallback checkControlCallback) {

		final LMBAbstractPrinter favPrinter = LMBPrinterUtils.getFavoriPrinter();
		if (favPrinter == null) {
			if (checkControlCallback != null) {
				checkControlCallback.onMessage(context.getResources().getString(R.string.printer_not_connected));
				checkControlCallback.onEnd(false);
			}
			return null;
		}

		return favPrinter;
	}

	public static void launchCheckRead(final Context context, final CheckControlCallback checkControlCallback) {

		final LMBAbstractPrinter printer = checkPrinter(context, checkControlCallback);
		if(printer == null) { return; }

		// getManager supplies the RCSinglePrinterManager whose printer field the instance methods
		// consult.
		CheckControlManager checkControlManager = new CheckControlManager(context, printer.getManager(), checkControlCallback);
		checkControlManager.launchCheckRead();
	}

	public static void launchCheckPrint(final Context context, final BigDecimal amount, final CheckControlCallback checkControlCallback) {
		final LMBAbstractPrinter printer = checkPrinter(context, checkControlCallback);
		if(printer == null) { return; }

		CheckControlManager checkControlManager = new CheckControlManager(context, printer.getManager(), checkControlCallback);
		checkControlManager.launchCheckPrint(amount);
	}

	/**
	 * With no favourite printer the listener gets onCreated(null) at once; otherwise it gets the
	 * session or null once the connection result arrives.
	 */
	public static void startSession(final ChequeSession.ICreateSession listener) {
		LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
		if(printer == null){
			listener.onCreated(null);
			return;
		}

		final ChequeSession session = new ChequeSession(printer, listener);
		session.start(new LMBPrinterService.IConnectCheck() {
			@Override
			public void onEnd(boolean success) {
				if(success){
					listener.onCreated(session);
				}else{
					listener.onCreated(null);
				}

			}
		});
	}


	public static class ChequeSession implements Runnable{

		/**
		 * The listener also serves as the session's CheckControlCallback, so it receives messages
		 * during every service call.
		 */
		public interface ICreateSession extends CheckControlCallback {
			void onCreated(ChequeSession session);
		}

		private LMBAbstractPrinter printer;
		private CheckControlCallback callback = null;

		private LMBPrinterService.IConnectCheck connectListener = null;

		/**
		 * Each request flag is set by a caller and cleared by the run loop after the matching
		 * service call.
		 */
		private boolean mustRead = false;
		private LMBPrinterService.IReadCheck readListener = null;

		private boolean mustPrint = false;
		private LMBPrinterService.IPrintCheck printListener = null;
		private BigDecimal amountToPrint = BigDecimal.ZERO;
		private String companyToPrint = "";
		private String cityToPrint = "";
		private Date dateToPrint = null;
		private String infosToPrint = null;

		private boolean mustEject = false;
		private LMBPrinterService.IEjectCheck ejectListener = null;

		private boolean mustClose = false;

		/**
		 * isAlive keeps the run loop going; isConnected holds back all requests until the
		 * connection succeeds.
		 */
		private boolean isAlive = true;
		private boolean isConnected = false;


		private ChequeSession(LMBAbstractPrinter printer, CheckControlCallback callback){
			this.printer = printer;
			this.callback = callback;
		}

		/**
		 * The listener is stored first because the connect callback inside run forwards its result
		 * to it.
		 */
		public void start(final LMBPrinterService.IConnectCheck listener){
			this.connectListener = listener;
			Utils.ThreadUtils.createAndStart(getClass(), "start", this);
		}

		/**
		 * A dead session fails at once with FAIL_NOTIFY; otherwise the read waits for the next
		 * loop pass, and a second call before then replaces the listener.
		 */
		public void readCheque(final LMBPrinterService.IReadCheck listener){
			if(!isAlive){
				listener.onEnd(LMBPrinterService.IReadCheck.ResultReadCheck.FAIL_NOTIFY);
				return;
			}
			this.readListener = listener;
			this.mustRead = true;
		}

		/**
		 * The arguments are held until the loop prints them, so a second call made before that
		 * pass overwrites the first.
		 */
		public void printCheque( BigDecimal amountToPrint, String companyToPrint, String cityToPrint, Date dateToPrint, String infosToPrint, final LMBPrinterService.IPrintCheck listener){
			if(!isAlive){
				listener.onEnd(false);
				return;
			}
			this.printListener = listener;
			this.amountToPrint = amountToPrint;
			this.companyToPrint = companyToPrint;
			this.cityToPrint = cityToPrint;
			this.dateToPrint = dateToPrint;
			this.infosToPrint = infosToPrint;
			this.mustPrint = true;
		}

		/**
		 * If a read is still pending, the session closes at once and reports success, and the
		 * queued read never runs. Otherwise the eject is queued, and its wrapper sets mustClose to
		 * endAfter when the service reports, so endAfter true closes the session on that pass or a
		 * later one.
		 */
		public void ejectCheque( final LMBPrinterService.IEjectCheck listener, final boolean endAfter){
			if(!isAlive){
				listener.onEnd(false);
				return;
			}
			if(mustRead){
				this.printer.getService().simpleCloseCheck(callback);
				this.mustClose = false;
				this.isAlive = false;
				listener.onEnd(true);
				return;
			}
			ejectListener = new LMBPrinterService.IEjectCheck() {
				@Override
				public void onEnd(boolean success) {
					listener.onEnd(success);
					mustClose = endAfter;
				}
			};
			this.mustEject = true;
		}

		/**
		 * With an eject pending, the eject listener is replaced so the session closes once the
		 * eject ends; the caller's eject listener is then not notified.
		 */
		public void close(){
			if(!isAlive){
				return;
			}
			if(mustEject){
				this.ejectListener = new LMBPrinterService.IEjectCheck() {
					@Override
					public void onEnd(boolean success) {
						mustClose = true;
					}
				};
			}else{
				this.printer.getService().simpleCloseCheck(callback);
				this.mustClose = false;
				this.isAlive = false;
			}
		}

		@Override
		public void run() {
			System.err.println("RUN");
			// The connect result sets isAlive and isConnected together, so a failed connection
			// ends the loop, and until the result arrives the loop only sleeps.
			this.printer.getService().simpleConnectCheck(new LMBPrinterService.IConnectCheck() {
				@Override
				public void onEnd(boolean success) {
					System.err.println("CONNECTED : "+ success);
					isAlive = isConnected = success;
					connectListener.onEnd(success);
				}
			}, this.callback);

			// Each pass handles requests in a fixed order of read, print, eject and close. For
			// example, after printCheque and then ejectCheque(listener, true), one pass prints and
			// ejects, and close follows once the eject reports.
			while (this.isAlive){
				if(!isConnected){
					AndroidUtils.sleep(300);
					continue;
				}
				if(mustRead){
					System.err.println("READ");
					this.printer.getService().simpleReadCheck(readListener, callback);
					mustRead = false;
					System.err.println("END READ");
				}
				if(mustPrint){
					System.err.println("PRINT");
					this.printer.getService().simplePrintCheck(printListener, amountToPrint, companyToPrint, cityToPrint, dateToPrint, infosToPrint, callback);
					mustPrint = false;
					System.err.println("END PRINT");
				}
				if(mustEject){
					System.err.println("EJECT");
					// ejectListener is read when the service reports, so a listener swapped in by
					// close still takes effect.
					this.printer.getService().simpleEjectCheck(new LMBPrinterService.IEjectCheck() {
						@Override
						public void onEnd(boolean success) {
							if(ejectListener != null){
								ejectListener.onEnd(success);
							}
						}
					},this.callback);
					mustEject = false;
					System.err.println("END EJECT");
				}
				// Setting isAlive to false ends the loop, and any request made later fails at
				// once.
				if(mustClose){
					System.err.println("CLOSE");
					this.printer.getService().simpleCloseCheck(this.callback);
					mustClose = false;
					this.isAlive = false;
				}

				AndroidUtils.sleep(300);
			}
			System.err.println("END");
		}
	}

}
