package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.Checkable;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import com.epson.eposprint.Print;

import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printerServices.sunmi.LMBSunmiInnerPrinterService;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.printers.LMBMyPOSPrinter;
import fr.zalritia.core.printer.printers.LMBNetworkPrinter;
import fr.zalritia.core.printer.printers.LMBSeikoPrinter;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.RCTestImpressionPopupActivity;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

/**
 * Printer configuration as AddNewPrinterProcess ends it (setUtilisable, saveDevice, favourite when it is the first)
 * and as the printer's card deletes it (LMBPrinterUtils.deletePrinter). The emulator printer needs no device.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterConfigTest {

	@Test
	public void savedPrinterIsTheFavouriteUntilDeleted() {
		PayFixture.basket(null);
		LMBEmulatorPrinter printer = new LMBEmulatorPrinter();
		printer.setUtilisable();
		printer.saveDevice();
		LMBPrinterUtils.setFavori(printer.getUuid());

		LMBAbstractPrinter favori = LMBPrinterUtils.getFavoriPrinter();
		assertTrue(favori instanceof LMBEmulatorPrinter);
		assertEquals(printer.getUuid(), favori.getUuid());
		LMBPrinterUtils.getPairedPrinterDevices();
		assertTrue(LMBPrinterUtils.contains(printer.getUuid()));

		LMBPrinterUtils.deletePrinter(printer.getUuid());
		LMBPrinterUtils.getPairedPrinterDevices();
		assertFalse(LMBPrinterUtils.contains(printer.getUuid()));
		assertNull(LMBPrinterUtils.getFavoriPrinter());
	}

	/** A print asked of a printer with nothing queued tells its caller at once that it is done. */
	@Test
	public void printWithNothingQueuedIsDone() {
		PayFixture.basket(null);
		boolean[] done = {false};
		RCSinglePrinterManager.Print(new LMBEmulatorPrinter(), new LMBPrintingCallback() {
			public void onDone() {
				done[0] = true;
			}

			public void onFailed(String message) {
			}
		});
		assertTrue(done[0]);
	}

	/** A Seiko printer search where the app sees an emulator (as here) ends with onFinish. */
	@Test
	public void seikoSearchReportsItsEnd() {
		boolean[] finished = {false};
		new LMBSeikoPrinter.SeikoPrinterUtils().searchDevices(RuntimeEnvironment.getApplication(), new LMBPrinterUtils.DeviceSearchListener() {
			@Override public void onFinish() { finished[0] = true; }
			@Override public Object getParams() { return null; }
		});
		assertTrue(finished[0]);
	}

	/** Disconnecting a Seiko printer whose port is not open tells the caller that it failed. */
	@Test
	public void seikoDisconnectReportsItsOutcome() {
		boolean[] failed = {false};
		LMBSeikoPrinter printer = new LMBSeikoPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, 291, "192.168.1.60");
		printer.getService().disconnectService(printer, new LMBDisconnectionCallback() {
			@Override public void onDisconnected(Exception e) { }
			@Override public void onDiconnectionFailed() { failed[0] = true; }
		});
		assertTrue(failed[0]);
	}

	/** Disconnecting the Sunmi built-in printer tells the caller so, and the printer no longer counts as connected. */
	@Test
	public void sunmiDisconnectIsReported() {
		boolean[] disconnected = {false};
		LMBSunmiInnerPrinterService service = LMBSunmiInnerPrinterService.getInstance();
		service.connectService(null, new LMBConnectionCallback() {
			@Override public void onAlreadyConnected() { }
			@Override public void onConnected() { }
			@Override public void onDisconnected(Exception e) { }
		});
		service.disconnectService(null, new LMBDisconnectionCallback() {
			@Override public void onDisconnected(Exception e) { disconnected[0] = true; }
			@Override public void onDiconnectionFailed() { }
		});
		assertTrue(disconnected[0]);
		assertFalse(service.isServiceConnected());
	}

	/** The printer's test print (RCTestImpressionPopupActivity): "Ticket de caisse" ticked, "Valider" sends the sample ticket to the favourite printer. */
	@Test
	public void testPrintReachesTheConfiguredPrinter() throws Exception {
		PayFixture.basket(null);
		LMBAbstractPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM_T20 192.168.1.50", "192.168.1.50", "");
		printer.save(false);
		printer.setFavori(null);
		int before = Print.getPrinted().size();

		Activity popup = Robolectric.buildActivity(RCTestImpressionPopupActivity.class).setup().get();
		ListView types = popup.findViewById(R.id.list_view_type_tickets);
		((Checkable) types.getAdapter().getView(0, null, types).findViewById(R.id.checkbox_test_impression)).setChecked(true);
		popup.findViewById(R.id.btn_valider).performClick();

		for (int i = 0; i < 200 && Print.getPrinted().size() <= before; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		List<List<String>> jobs = Print.getPrinted();
		assertTrue("a job reached the printer", jobs.size() > before);
		List<String> ticket = jobs.get(before);
		assertTrue(ticket.toString(), ticket.contains("CUT") && ticket.toString().contains("Martin Paul"));
	}

	/** The test print of a credit note on a network (LPD) printer: each 24-dot band of its barcode is followed by a line feed. */
	@Test
	public void networkPrinterFeedsEachImageBand() throws Exception {
		byte[] sent = networkTestPrint(3);
		int bands = 0;
		for (int i = 0; i + 4 < sent.length; i++) {
			if (sent[i] == 0x1b && sent[i + 1] == '*' && sent[i + 2] == 32) {
				i += 4 + 3 * ((sent[i + 3] & 0xff) + 256 * (sent[i + 4] & 0xff));
				assertEquals("line feed after band " + bands, 0x0a, sent[i + 1]);
				bands++;
			}
		}
		assertTrue("the barcode spans several bands", bands > 1);
	}

	/** The test print of a receipt on a network printer sends its accented text in the printer's own code page (PC437). */
	@Test
	public void networkPrinterSendsAccentsInItsCodePage() throws Exception {
		String text = new String(networkTestPrint(0), "IBM437");
		assertTrue(text, text.contains("Net à payer") && text.contains("Espèces"));
	}

	/** The job that the test print of ticket type row ("Ticket de caisse" is 0) sends to a network (LPD) printer on this machine. */
	private static byte[] networkTestPrint(int row) throws Exception {
		PayFixture.basket(null);
		ServerSocket lpd = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		ByteArrayOutputStream job = new ByteArrayOutputStream();
		Thread server = new Thread(() -> {
			while (job.size() == 0) {
				try (Socket s = lpd.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					OutputStream ack = s.getOutputStream();
					// The reachability checks open and close without a word
					if (readLine(in) == null) continue;
					ack.write(0);
					// The control file, then the data file: each announced with its length, then sent with a closing zero
					for (int file = 0; file < 2; file++) {
						String command = readLine(in);
						byte[] data = new byte[Integer.parseInt(command.substring(1, command.indexOf(' '))) + 1];
						ack.write(0);
						in.readFully(data);
						ack.write(0);
						if (file == 1) job.write(data, 0, data.length - 1);
					}
				} catch (Exception e) {
					return;
				}
			}
		});
		server.start();
		LMBNetworkPrinter printer = new LMBNetworkPrinter("Réseau", "127.0.0.1", lpd.getLocalPort());
		printer.save(false);
		printer.setFavori(null);

		Activity popup = Robolectric.buildActivity(RCTestImpressionPopupActivity.class).setup().get();
		ListView types = popup.findViewById(R.id.list_view_type_tickets);
		((Checkable) types.getAdapter().getView(row, null, types).findViewById(R.id.checkbox_test_impression)).setChecked(true);
		popup.findViewById(R.id.btn_valider).performClick();
		for (int i = 0; i < 200 && server.isAlive(); i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		lpd.close();
		return job.toByteArray();
	}

	/** A myPOS terminal that answers the test print with a printer error (status 2) has the popup say so at once, not after the print's time-out. */
	@Test
	public void myPosPrinterErrorIsReported() throws Exception {
		myPosTestPrint();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.fenlalio.broadcast.PRINTING_DONE").putExtra("printer_status", 2));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("printer_status 2", ShadowToast.getTextOfLatestToast());
	}

	/** The test print of a receipt on a myPOS terminal's printer sends the terminal the receipt's lines. */
	@Test
	public void myPosPrinterIsSentTheTicket() throws Exception {
		String commands = myPosTestPrint();
		assertTrue(commands, commands.contains("Martin Paul"));
	}

	/** The commands that the test print of a receipt on a myPOS terminal's printer sends the terminal ("NONE" when none were sent). */
	private static String myPosTestPrint() throws Exception {
		PayFixture.basket(null);
		LMBMyPOSPrinter printer = new LMBMyPOSPrinter("myPOS");
		printer.save(false);
		printer.setFavori(null);

		Activity popup = Robolectric.buildActivity(RCTestImpressionPopupActivity.class).setup().get();
		ListView types = popup.findViewById(R.id.list_view_type_tickets);
		((Checkable) types.getAdapter().getView(0, null, types).findViewById(R.id.checkbox_test_impression)).setChecked(true);
		popup.findViewById(R.id.btn_valider).performClick();
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 100 && app.getBroadcastIntents().stream().noneMatch(intent -> "com.fenlalio.action.PRINT".equals(intent.getAction())); i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return app.getBroadcastIntents().stream().filter(intent -> "com.fenlalio.action.PRINT".equals(intent.getAction()))
				.map(intent -> intent.getStringExtra("commands")).findFirst().orElse("NONE");
	}

	/** One LPD command, up to its line feed; null when the stream ends first. */
	private static String readLine(InputStream in) throws java.io.IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) return null;
			line.append((char) c);
		}
		return line.toString();
	}

	/** A model whose name extends an earlier one's is recognised as itself, not as the shorter model. */
	@Test
	public void epsonModelIsTheLongestMatchingName() {
		assertEquals(LMBEpsonPrinter.EpsonModels.TM_T83III.modelId, LMBEpsonPrinter.EpsonModels.getIdFor("TM-T83III"));
		assertEquals(LMBEpsonPrinter.EpsonModels.TM_P60II.modelId, LMBEpsonPrinter.EpsonModels.getIdFor("TM-P60II"));
	}
}
