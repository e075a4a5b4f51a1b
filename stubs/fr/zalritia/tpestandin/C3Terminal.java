/*
 * Stand-in for the device side of an Ingenico C3 terminal, behind the C3 SDK (com.alnolix.fr.jc3api): the C3NET
 * driver (the native add-on libc3driver-jni, which the SDK's socket reaches on 127.0.0.1:9518), the terminal it
 * drives and the Axis / Prosodie host of the c3config. A TCP server on a free loopback port of this JVM; the JVM's
 * proxy setting (ProxySelector) names, for socket://127.0.0.1:9518 alone, a SOCKS proxy of this JVM that tunnels to
 * it, so that several JVMs side by side each reach their own. It reads the C3NET frames the SDK writes (JC3ApiC3Net:
 * 'B' + the C3 command, DLE-stuffed, ended by DLE ETX), confirms the session ('B') and ends it ('E' + the C3
 * response + the two ticket lengths), answering the initialisation ('A': CB EMV and Prosodie taken), the card
 * acquisition ('X') and the operation ('Y', tender ending in C for a debit, D for a credit) as the terminal and host
 * would: a bank card is accepted, a Prosodie gift card (tender "j") is debited from (or credited to) the balance this
 * stand-in keeps for it, and refused (311/16, "Provision insuffisante") when the balance is too small. As an IP terminal does,
 * it announces itself to the PCL discovery (UDP to 127.0.0.1:65003, every 200 ms): ANNOUNCE, its name and its MAC
 * address, which the host's side of the PCL add-on's decoder reads (ShadowPclUtilities in the tests).
 */
package fr.zalritia.tpestandin;

import com.alnolix.fr.jc3api.JC3ApiC3CmdeExt;
import com.alnolix.fr.jc3api.JC3ApiC3RspnExt;

import fr.zalritia.backoffice.LicenceRoute;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class C3Terminal {

	/** The C3NET driver's address, as IngenicoC3.initC3Params fixes it. */
	public static final int DRIVER_PORT = 9518;
	/** The start of the terminal's PCL announce; its name and MAC follow, separated by '|'. */
	public static final String ANNOUNCE = "C3-STANDIN";
	public static final String NAME = "C3";
	public static final String MAC = "00:00:00:00:00:01";
	/** The UDP port the PCL discovery listens on (PclUtilities, IngenicoPCL). */
	private static final int DISCOVERY_PORT = 65003;
	/** The C3 card type codes of a CB EMV card and of a Prosodie gift card. */
	private static final String CB_EMV = "T";
	private static final String PROSODIE = "j";
	/** The bank card on the reader when no gift card is presented. */
	public static final String BANK_CARD = "4970100000000014";

	private static C3Terminal running;

	private final ServerSocket server;
	private final Map<String, Long> giftCards = new ConcurrentHashMap<>();
	private final List<String> operations = Collections.synchronizedList(new ArrayList<>());
	private volatile String card = BANK_CARD;
	private int numDossier;

	private C3Terminal() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					new Thread(() -> session(s), "c3-terminal").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "c3-terminal");
		accept.setDaemon(true);
		accept.start();
		Thread announce = new Thread(() -> {
			byte[] data = (ANNOUNCE + "|" + NAME + "|" + MAC).getBytes(StandardCharsets.US_ASCII);
			try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
				while (!server.isClosed()) {
					udp.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), DISCOVERY_PORT));
					Thread.sleep(200);
				}
			} catch (IOException | InterruptedException e) {
				// no more announces
			}
		}, "c3-terminal-announce");
		announce.setDaemon(true);
		announce.start();
	}

	/** Starts the terminal and driver stand-in of this JVM (once) and routes 127.0.0.1:9518 to it. */
	public static synchronized C3Terminal start() throws IOException {
		if (running == null) {
			running = new C3Terminal();
			route(running.server.getLocalPort());
		}
		return running;
	}

	public static synchronized C3Terminal getRunning() {
		return running;
	}

	/** A Prosodie gift card sold with this balance (in cents). */
	public void issueGiftCard(String pan, long cents) {
		giftCards.put(pan, cents);
	}

	/** The balance (in cents) left on a gift card, or null for a card never issued. */
	public Long balance(String pan) {
		return giftCards.get(pan);
	}

	/** The card the customer presents on the terminal for the next operations. */
	public void present(String pan) {
		card = pan;
	}

	/** Each operation the terminal was asked, as "operation tender amount". */
	public List<String> operations() {
		synchronized (operations) {
			return new ArrayList<>(operations);
		}
	}

	private void session(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			for (byte[] frame; (frame = readFrame(in)) != null; ) {
				if (frame.length == 0 || frame[0] != 'B') {
					continue; // 'K' keys and 'H' halt: nothing to do here
				}
				byte[] header = new byte[1024];
				System.arraycopy(frame, 1, header, 0, Math.min(1024, frame.length - 1));
				JC3ApiC3CmdeExt cmde = new JC3ApiC3CmdeExt(header);
				writeFrame(out, new byte[] { 'B' });
				JC3ApiC3RspnExt rspn = answer(cmde);
				ByteArrayOutputStream end = new ByteArrayOutputStream();
				end.write('E');
				end.write(JC3ApiC3RspnExt.toBuffer(rspn));
				end.write("00000000".getBytes(StandardCharsets.US_ASCII));
				writeFrame(out, end.toByteArray());
			}
		} catch (IOException e) {
			// the SDK closed the session
		}
	}

	private synchronized JC3ApiC3RspnExt answer(JC3ApiC3CmdeExt cmde) {
		String operation = cmde.getcOperation().trim();
		String tender = cmde.getcTenderType() == null ? "" : cmde.getcTenderType().trim();
		String amount = cmde.getcAmount();
		operations.add(operation + " " + tender + " " + amount);
		boolean prosodie = tender.startsWith("j");
		String pan = card;
		JC3ApiC3RspnExt rspn = new JC3ApiC3RspnExt();
		rspn.setcTermNum(cmde.getcTermNum());
		rspn.setcAmount(amount);
		rspn.setcPan(pan);
		Long balance = giftCards.get(pan);
		rspn.setcCardType(prosodie ? PROSODIE : CB_EMV);
		if (prosodie && balance == null) {
			return refuse(rspn, 15); // not a gift card of this host
		}
		if (!"X".equals(operation) && prosodie) {
			long cents = Long.parseLong(amount.trim());
			if (tender.endsWith("C")) {
				if (balance < cents) {
					return refuse(rspn, 16);
				}
				giftCards.put(pan, balance - cents);
			} else if (tender.endsWith("D")) {
				giftCards.put(pan, balance + cents);
			}
		}
		rspn.setcC3ErrorInt(0);
		rspn.setcResponseCodeInt(0);
		if ("A".equals(operation)) {
			// initialisation: the card types the terminal takes, each one's check passed
			rspn.setcUserData1(CB_EMV + PROSODIE);
			rspn.setcUserData2(CB_EMV + PROSODIE);
		}
		if (!"X".equals(operation)) {
			rspn.setcNumAuto(String.format("%06d", ++numDossier));
			rspn.setcNumDossier(String.format("%012d", numDossier));
		}
		return rspn;
	}

	private static JC3ApiC3RspnExt refuse(JC3ApiC3RspnExt rspn, int responseCode) {
		rspn.setcC3ErrorInt(311);
		rspn.setcResponseCodeInt(responseCode);
		return rspn;
	}

	/** One C3NET frame, DLE unstuffed, without its DLE ETX end; null at the end of the stream. */
	private static byte[] readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; ) {
			if (b == 0x10) {
				int next = in.read();
				if (next == 0x03) {
					return frame.toByteArray();
				}
				frame.write(next);
			} else {
				frame.write(b);
			}
		}
		return null;
	}

	private static void writeFrame(OutputStream out, byte[] frame) throws IOException {
		ByteArrayOutputStream stuffed = new ByteArrayOutputStream();
		for (byte b : frame) {
			stuffed.write(b);
			if (b == 0x10) {
				stuffed.write(b);
			}
		}
		stuffed.write(0x10);
		stuffed.write(0x03);
		out.write(stuffed.toByteArray());
		out.flush();
	}

	/** A SOCKS 5 proxy of this JVM for socket://127.0.0.1:9518, tunnelling to the stand-in's port. */
	private static void route(int port) throws IOException {
		LicenceRoute.route(uri -> "socket".equals(uri.getScheme()) && "127.0.0.1".equals(uri.getHost()) && uri.getPort() == DRIVER_PORT,
				Proxy.Type.SOCKS, "c3-route", client -> tunnel(client, port));
	}

	/** SOCKS 5 without authentication: the greeting, the CONNECT request (answered as granted), then the bytes both ways. */
	private static void tunnel(Socket client, int port) {
		try (Socket c = client; Socket target = new Socket(Proxy.NO_PROXY)) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			in.readFully(new byte[in.readUnsignedByte() == 5 ? in.readUnsignedByte() : 0]);
			out.write(new byte[] { 5, 0 });
			byte[] request = new byte[4];
			in.readFully(request);
			int addressLength = request[3] == 1 ? 4 : request[3] == 4 ? 16 : in.readUnsignedByte();
			in.readFully(new byte[addressLength + 2]);
			target.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, (byte) (DRIVER_PORT >> 8), (byte) DRIVER_PORT });
			out.flush();
			Thread up = new Thread(() -> LicenceRoute.copy(in, target), "c3-route");
			up.setDaemon(true);
			up.start();
			LicenceRoute.copy(target.getInputStream(), c);
			up.join();
		} catch (IOException | InterruptedException e) {
			// the SDK or the stand-in closed the connection
		}
	}
}
