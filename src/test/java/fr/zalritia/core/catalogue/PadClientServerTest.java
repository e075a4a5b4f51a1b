package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.maintenance.TestSqlMaintenance;
import fr.zalritia.core.clientServeur.exchange.CSE_Actions;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.services.PadCommunicationDaemon;
import fr.zalritia.core.clientServeur.services.PadConnexionProcess;
import fr.zalritia.core.clientServeur.services.PadMasterService;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.clientServeur.sockets.RCSocket;
import fr.zalritia.core.clientServeur.threads.ReaderThread;

/**
 * The exchanges of the local client/server mode, each side running its own half of the CSE action:
 * the pad builds the request (emetteurCreate), the master answers (recepteurReply), the pad reads the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PadClientServerTest {

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
	}

	@Test
	public void aClosedTillOnTheMasterIsReportedClosedOnThePad() {
		TerminalCaisseHolder.getInstance().setTerminalOpen(false);
		CSE_Actions.GetOpenningDatas pad = new CSE_Actions.GetOpenningDatas();
		SocketMsg request = pad.emetteurCreate();

		SocketMsg reply = new CSE_Actions.GetOpenningDatas().recepteurReply(request);

		assertEquals(CSE_Actions.OpenningResult.CLOSED, pad.emetteurManageResponse(reply));
		assertFalse("the pad does not sell on a closed till", TerminalCaisseHolder.getInstance().isTerminalOpen());
	}

	@Test
	public void aPadIsRefusedWhilePairingIsNotOpenOnTheMaster() {
		CSE_Actions.Connect pad = new CSE_Actions.Connect();
		SocketMsg reply = new CSE_Actions.Connect().recepteurReply(pad.emetteurCreate());

		assertEquals(-1, reply.getEndPoint());
		assertFalse(pad.emetteurManageResponse(reply).ok);
	}

	@Test
	public void pingIsAnsweredByTheOtherSide() {
		CSE_Actions.Ping pad = new CSE_Actions.Ping();
		SocketMsg reply = new CSE_Actions.Ping().recepteurReply(pad.emetteurCreate());
		assertTrue(pad.emetteurManageResponse(reply));
		assertFalse("any other answer is a failed ping", pad.emetteurManageResponse(new CSE_Actions.Answer(SocketMsg.ResponseInt.KO).emetteurCreate()));
	}

	/** What the reader at the other end of the socket makes of the object a peer wrote: the message read, or the error. */
	private static Object readOnTheOtherSide(Object sent) throws Exception {
		try (java.net.ServerSocket server = new java.net.ServerSocket(0);
				java.net.Socket peer = new java.net.Socket("127.0.0.1", server.getLocalPort())) {
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(peer.getOutputStream());
			out.writeObject(sent);
			out.flush();
			Object[] read = {null};
			new ReaderThread(new RCSocket(server.accept()), new ReaderThread.ReaderListener() {
				@Override
				public void onMessageRead(SocketMsg msg) {
					read[0] = msg;
				}

				@Override
				public void onError(ConnexionError error, String message) {
					read[0] = error;
				}
			}).run();
			return read[0];
		}
	}

	@Test
	public void theReaderReadsAMessageAndRefusesAnyOtherObject() throws Exception {
		TabletDeviceHolder.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(), TabletDevice.DeviceType.pad);
		assertTrue(readOnTheOtherSide(new CSE_Actions.Ping().emetteurCreate()) instanceof SocketMsg);
		assertEquals(ConnexionError.INCOMPATIBLES_VERSION, readOnTheOtherSide(new java.util.ArrayList<>(java.util.Arrays.asList("a", "b"))));
	}

	private static int freePort() throws java.io.IOException {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue("answered in time", condition.getAsBoolean());
	}

	/** The master's pairing listener, which keeps the paired device in paired[0]. */
	private static PadMasterService.ConnectionListener pairedInto(TabletDevice[] paired) {
		return new PadMasterService.ConnectionListener() {
			@Override
			public void onSuccess(TabletDevice td) {
				paired[0] = td;
			}

			@Override
			public void onWrongId() {
			}

			@Override
			public void onFailed() {
			}

			@Override
			public void onPending() {
			}
		};
	}

	/**
	 * The master's PadMasterService, started, listens on its socket; pairing is opened for pads; a pad (this same JVM taking the
	 * pad's identity and its own reply port) runs its connection process (PadConnexionProcess: Connect over the
	 * socket), is registered by the master, then its ping goes over the socket too.
	 */
	@Test
	public void aPadPairsWithTheMasterServiceAndExchangesOverTheSocket() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		int masterPort = freePort();
		TabletDeviceHolder.getInstance().init(app, TabletDevice.DeviceType.master);
		TabletDeviceHolder.getInstance().setPort(masterPort);
		TabletDeviceHolder.getInstance().setUuid("master-uuid");
		TabletDevice[] paired = {null};
		PadMasterService master = PadMasterService.getInstance();
		master.start(app);
		master.enableConnexion(app, pairedInto(paired), TabletDevice.DeviceType.pad);
		assertTrue("master service listening", PadMasterService.isActif());

		// From here on this JVM is the pad: its own uuid, its type, its own port for the master's replies
		TabletDeviceHolder.getInstance().getDevice().setDeviceType(TabletDevice.DeviceType.pad);
		TabletDeviceHolder.getInstance().setUuid("pad-uuid");
		TabletDeviceHolder.getInstance().setPort(freePort());
		String[] outcome = {null};
		new PadConnexionProcess("127.0.0.1", masterPort, new PadConnexionProcess.ConnexionListener() {
			@Override
			public void onSuccess() {
				outcome[0] = "ok";
			}

			@Override
			public void onError(int errorMessageResId) {
				outcome[0] = "error " + errorMessageResId;
			}

			@Override
			public void onInfoReceived(String url, String code) {
				outcome[0] = "info " + url;
			}

			@Override
			public void onMustUpdate(boolean obligatoire, String newVersionDetected) {
				outcome[0] = "update";
			}
		}).start();
		waitFor(() -> outcome[0] != null);
		assertEquals("ok", outcome[0]);
		assertEquals("pad-uuid", paired[0].getUuid());
		assertTrue("the master keeps the pad", master.contains("pad-uuid"));
		// the mode's screen (maintenance, Requête SQL) lists the paired pad
		android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
		android.widget.ListView pads = new TestSqlMaintenance(host).getView().findViewById(fr.zalritia.rovercash.R.id.pad_service_list);
		assertEquals(1, pads.getAdapter().getCount());

		Boolean[] ping = {null};
		PadCommunicationDaemon.getInstance().execute("127.0.0.1", masterPort, new CSE_Actions.Ping(new fr.zalritia.core.BridgeListener<Boolean>() {
			@Override
			public void result(Boolean value) {
				ping[0] = value;
			}

			@Override
			public void onError(fr.zalritia.core.clientServeur.services.ConnexionError error, Object extra) {
				ping[0] = false;
			}
		}));
		waitFor(() -> ping[0] != null);
		assertTrue("ping answered by the master", ping[0]);
		master.stop();
	}

	/**
	 * Pairing opened while the master's service is not running yet (as "Ajouter un PAD" does) starts the service and
	 * keeps the pairing open: the pad's Connect is accepted and the master registers it.
	 */
	@Test
	public void pairingOpenedBeforeTheServiceRunsAcceptsThePad() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		TabletDeviceHolder.getInstance().init(app, TabletDevice.DeviceType.master);
		TabletDeviceHolder.getInstance().setPort(freePort());
		TabletDeviceHolder.getInstance().setUuid("master-uuid");
		PadMasterService master = PadMasterService.getInstance();
		master.stop();
		TabletDevice[] paired = {null};
		master.enableConnexion(app, pairedInto(paired), TabletDevice.DeviceType.pad);
		assertTrue("master service listening", PadMasterService.isActif());

		TabletDeviceHolder.getInstance().getDevice().setDeviceType(TabletDevice.DeviceType.pad);
		TabletDeviceHolder.getInstance().setUuid("pad-uuid");
		CSE_Actions.Connect pad = new CSE_Actions.Connect();
		SocketMsg reply = new CSE_Actions.Connect().recepteurReply(pad.emetteurCreate());
		master.stop();
		assertTrue("the master accepts the pad", pad.emetteurManageResponse(reply).ok);
		assertEquals("pad-uuid", paired[0].getUuid());
	}
}
