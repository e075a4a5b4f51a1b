/*
 * Listens on a TCP server port, splits the incoming text into messages that end with MESSAGE_END,
 * and parses each one with an XML pull parser into Event objects. Each event is then mapped to
 * IFCCManager callbacks. run() owns the server socket and serves one connection at a time on its
 * own thread. Stop() is meant for another thread: it clears the volatile running flag and closes
 * the socket to break a blocked accept(). ipPort must be set before run() starts, because it is
 * read only when the socket is created. The manager also keeps the last status code, which
 * dispatch reads and replaces to detect recovery from an error.
 */
package com.valvidex.fcc.client;

import android.util.Log;

import com.valvidex.fcc.connector.ConnectorException;
import com.valvidex.fcc.helper.DenominationDetail;
import com.valvidex.fcc.helper.DenominationType;
import com.valvidex.fcc.helper.Direction;
import com.valvidex.fcc.helper.StatusCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Receives the event notifications of the FCC. The connector registers this client's address and
 * port with RegisterEvent; the FCC then connects to that port and sends each event as an XML
 * message (a BbxEventRequest element holding one event element). Each event is decoded and passed
 * to the manager's handlers. Runs as the connector's event listener thread until Stop().
 */
public class FCCEventClient implements Runnable {

	private static final String TAG = "FCCEventClient";
	/**
	 * A message is cut right after this closing tag. Text that follows it stays pending as the
	 * start of the next message.
	 */
	private static final String MESSAGE_END = "</BbxEventRequest>";

	/**
	 * Gets every decoded event and stores the last status code between events.
	 */
	private final IFCCManager manager;
	/**
	 * Only stored and returned. The listener binds to every local address on ipPort.
	 */
	private String ipAddress;
	private int ipPort;
	/**
	 * Volatile so that a Stop() call from another thread is seen by the loops in run() and
	 * readEvents.
	 */
	private volatile boolean running;
	/**
	 * Created in run() and closed by Stop(), which is how a blocked accept() is broken.
	 */
	private ServerSocket serverSocket;

	public FCCEventClient(IFCCManager manager) {
		this.manager = manager;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getIPPort() {
		return ipPort;
	}

	public void setIPPort(int ipPort) {
		this.ipPort = ipPort;
	}

	/**
	 * Stops listening; the thread ends once the current connection closes.
	 */
	public void Stop() {
		// The flag is cleared before the close, so the SocketException that the close causes in
		// run() counts as a normal stop and is not printed.
		running = false;
		if (serverSocket != null) {
			try {
				// Closing makes a blocked accept() throw SocketException.
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		running = true;
		try {
			// Binds to ipPort on every local address. A bind failure falls to the IOException
			// catch and ends the thread.
			serverSocket = new ServerSocket(ipPort);
			while (running) {
				// Blocks until the peer connects. The next connection is accepted only after
				// readEvents returns.
				Socket socket = serverSocket.accept();
				try {
					readEvents(socket);
				} catch (IOException e) {
					// the connection failed; keep listening for the next one
					if (running) {
						Log.w(TAG, "Event connection failed", e);
					}
				} finally {
					// Each connection is closed whether reading ended normally or failed, so the
					// loop can go back to accept().
					socket.close();
				}
			}
		} catch (SocketException e) {
			// the server socket was closed by Stop()
			if (running) {
				// A SocketException while still running is an unexpected socket failure rather
				// than a stop.
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Leaves the flag false once the thread ends, whatever ended it.
			running = false;
		}
	}

	/**
	 * Reads the connection until it closes, handling each complete message as it arrives.
	 */
	private void readEvents(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		// Holds text that has not yet reached MESSAGE_END. It lives across reads, because one
		// message can arrive in several chunks.
		StringBuilder pending = new StringBuilder();
		byte[] buffer = new byte[4096];
		int read;
		while (running && (read = in.read(buffer)) != -1) {
			pending.append(new String(buffer, 0, read, "UTF-8"));
			int end;
			// One read may hold several messages. For "<A>…</BbxEventRequest><B>…", the first
			// message is handled and "<B>…" stays pending.
			while ((end = pending.indexOf(MESSAGE_END)) >= 0) {
				// The message keeps its closing tag, so the parser sees a complete root element.
				String message = pending.substring(0, end + MESSAGE_END.length());
				pending.delete(0, end + MESSAGE_END.length());
				handleMessage(message);
			}
		}
		// When the stream ends or running is cleared, leftover text that is not blank is still
		// parsed. If it is incomplete, the parser error is logged inside handleMessage.
		if (pending.toString().trim().length() > 0) {
			handleMessage(pending.toString());
		}
	}

	/**
	 * Decodes one message and raises the matching handler for each event element it holds.
	 */
	void handleMessage(String message) {
		// Skips anything before the first '<', such as whitespace left after the previous closing
		// tag. A message with no '<' at all is dropped.
		int start = message.indexOf('<');
		if (start < 0) {
			return;
		}
		try {
			// A fresh parser is used for each message, so no parser state carries over between
			// messages.
			XmlPullParser parser = new KXmlParser();
			parser.setInput(new StringReader(message.substring(start)));
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				// Matches start tags whose name begins with "event" in any case, such as
				// EventStatusChange. readEvent consumes everything up to the matching end tag, so
				// nested tags never reach this check.
				if (type == XmlPullParser.START_TAG && parser.getName().toLowerCase().startsWith("event")) {
					Event event = readEvent(parser);
					// A ConnectorException from a handler skips any later events in the same
					// message. Events already dispatched stay handled.
					dispatch(event);
				}
			}
		} catch (XmlPullParserException e) {
			// Only this message is dropped. The connection stays open and the next message is
			// parsed as usual.
			Log.e(TAG, "Malformed event message: " + message, e);
		} catch (IOException e) {
			Log.e(TAG, "Unreadable event message", e);
		} catch (ConnectorException e) {
			Log.e(TAG, "Event handler failed", e);
		}
	}

	/** One event: its name, its simple child values and its denominations. */
	static class Event {
		/**
		 * The tag name exactly as sent; dispatch compares it in lower case.
		 */
		String name;
		String status;
		String amount;
		String error;
		String devid;
		/**
		 * The type attribute of the last Cash element seen, because each Cash element overwrites
		 * it.
		 */
		String cashType;
		/**
		 * Kept in document order; each entry's index is its position in this list.
		 */
		final List<DenominationDetail> denominations = new ArrayList<DenominationDetail>();
	}

	private Event readEvent(XmlPullParser parser) throws XmlPullParserException, IOException {
		Event event = new Event();
		event.name = parser.getName();
		// An END_TAG reports the same depth as its START_TAG, so this depth marks where this
		// event's element closes.
		int depth = parser.getDepth();
		DenominationDetail current = null;
		// Name of the element whose text is being read. It is cleared by any end tag, so text
		// after a closing tag is ignored.
		String currentTag = null;
		while (true) {
			int type = parser.next();
			if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				break;
			}
			if (type == XmlPullParser.START_TAG) {
				currentTag = parser.getName();
				if (currentTag.equals("Cash")) {
					event.cashType = parser.getAttributeValue(null, "type");
				} else if (currentTag.equals("Denomination")) {
					current = new DenominationDetail();
					// A 0-based index, taken as the list size before the add. The third
					// Denomination gets 2.
					current.index = event.denominations.size();
					current.currencyISOCode = parser.getAttributeValue(null, "cc");
					// fv is read in hundredths: fv="500" gives 5.0. A missing or non-numeric fv
					// gives 0.0.
					current.denominationValue = parseLong(parser.getAttributeValue(null, "fv")) / 100.0;
					String devid = parser.getAttributeValue(null, "devid");
					// A devid equal to DEVID_RCW100 gives Coin; any other value, including a
					// missing one, gives Note.
					current.type = GloryConstant.DEVID_RCW100.equals(devid) ? DenominationType.Coin : DenominationType.Note;
					current.introductionDevice = devid;
					current.direction = Direction.In;
					event.denominations.add(current);
				}
			} else if (type == XmlPullParser.END_TAG) {
				// Closing a Denomination ends its scope, so later Piece text is not added to it.
				if (parser.getName().equals("Denomination")) {
					current = null;
				}
				currentTag = null;
			} else if (type == XmlPullParser.TEXT && currentTag != null) {
				String text = parser.getText().trim();
				// Whitespace-only text between tags is skipped.
				if (text.length() == 0) {
					continue;
				}
				if (current != null && currentTag.equals("Piece")) {
					// The long value is narrowed to int; a missing or bad Piece leaves quantity at
					// its default.
					current.quantity = (int) parseLong(text);
				} else if (current == null) {
					if (currentTag.equals("Status")) {
						event.status = text;
					} else if (currentTag.equals("Amount")) {
						event.amount = text;
					} else if (currentTag.equals("Error") || currentTag.equals("ErrorCode")) {
						event.error = text;
					} else if (currentTag.equals("DevID") || currentTag.equals("Devid")) {
						event.devid = text;
					}
				}
			}
		}
		return event;
	}

	private void dispatch(Event event) throws ConnectorException {
		// Every event name below is compared in lower case, so tag case from the peer does not
		// matter.
		String name = event.name.toLowerCase();
		// The device comes from the event-level DevID. With no DevID, the device counts as Note.
		DenominationType device = GloryConstant.DEVID_RCW100.equals(event.devid) ? DenominationType.Coin : DenominationType.Note;
		if (name.equals("eventstatuschange")) {
			if (event.status != null) {
				// The stored code is read before it is replaced, because the recovery check needs
				// the previous value.
				String previous = manager.getLastStatusCode();
				manager.setLastStatusCode(event.status);
				// Fires only on a change from the error code to another code. The first status
				// ever seen has no stored error code before it, so it does not fire.
				if (GloryConstant.STATUS_CODE_ERROR.equals(previous) && !GloryConstant.STATUS_CODE_ERROR.equals(event.status)) {
					manager.onErrorRecovered();
				}
				manager.onStatusChanged(toStatusCode(event.status));
			}
		} else if (name.equals("eventdepositcountchange") || name.equals("eventdepositcountmonitor")) {
			if (event.amount != null) {
				// Amount is in hundredths: "12345" gives 123.45. Without Amount, the total is
				// computed from the denominations.
				manager.onDepositedAmountChanged(parseLong(event.amount) / 100.0);
			} else if (!event.denominations.isEmpty()) {
				manager.onDepositedAmountChanged(total(event.denominations));
			}
			// Details are passed only when present, and a change event and a monitor event go to
			// different callbacks.
			if (!event.denominations.isEmpty()) {
				if (name.equals("eventdepositcountchange")) {
					manager.onDepositDetailChanged(event.denominations);
				} else {
					manager.onDepositCountDetailChanged(event.denominations);
				}
			}
		} else if (name.equals("eventreplenishcountchange")) {
			// Called even when the event has no denominations, so the list may be empty.
			manager.onReplenishDetailChanged(event.denominations);
		} else if (name.equals("eventcassetteinventoryoninsertion")) {
			manager.onCassetteInsertedInventory(event.denominations);
		} else if (name.equals("eventcassetteinventoryonremoval")) {
			manager.onCassetteRemovedInventory(event.denominations);
		} else if (name.equals("eventcassetteinserted")) {
			manager.onStatusChanged(StatusCode.CassetteInserted, device, "");
		} else if (name.equals("eventwaitforopening")) {
			manager.onStatusChanged(StatusCode.WaitingForOpenning, device, "");
		} else if (name.equals("eventwaitforremoving")) {
			manager.onStatusChanged(StatusCode.WaitingCashoutRemoval, device, "");
		} else if (name.equals("eventempty")) {
			manager.onStatusChanged(StatusCode.LevelEmpty, device, "");
		} else if (name.equals("eventlow")) {
			manager.onStatusChanged(StatusCode.LevelLow, device, "");
		} else if (name.equals("eventhigh")) {
			manager.onStatusChanged(StatusCode.LevelHigh, device, "");
		} else if (name.equals("eventfull")) {
			manager.onStatusChanged(StatusCode.LevelFull, device, "");
			// A full level on the coin device also asks for the coin box to be removed.
			if (device == DenominationType.Coin) {
				manager.onCoinBoxNeedRemoval();
			}
		} else if (name.equals("eventerror")) {
			// A missing error or DevID is passed on as an empty string.
			manager.onError(StatusCode.Error, event.error != null ? event.error : "", "", "", device,
					event.devid != null ? event.devid : "");
		} else {
			// Unknown event names are logged at debug level and otherwise ignored.
			Log.d(TAG, "Unhandled event " + event.name);
		}
	}

	/**
	 * Maps a machine status code (GloryConstant.STATUS_CODE_*) to the connector's status.
	 */
	static StatusCode toStatusCode(String code) {
		// A switch on a null String throws NullPointerException; dispatch calls this only after
		// checking that status is not null. Any code not listed maps to Unknown.
		switch (code) {
		case GloryConstant.STATUS_CODE_INITIALIZING:
			return StatusCode.Initializing;
		case GloryConstant.STATUS_CODE_IDLE:
			return StatusCode.Idle;
		case GloryConstant.STATUS_CODE_CHANGING:
			return StatusCode.StartingChange;
		case GloryConstant.STATUS_CODE_DEPOSIT_WAIT:
			return StatusCode.WaitingCashInsertion;
		case GloryConstant.STATUS_CODE_DEPOSIT_COUNTING:
			return StatusCode.Counting;
		case GloryConstant.STATUS_CODE_DISPENSING:
			return StatusCode.Dispensing;
		case GloryConstant.STATUS_CODE_WAITING_REJECT_CASHREMOVAL:
			return StatusCode.WaitingRejectRemoval;
		case GloryConstant.STATUS_CODE_WAITING_DISPENSE_CASHREMOVAL:
			return StatusCode.WaitingCashoutRemoval;
		case GloryConstant.STATUS_CODE_RESET:
			return StatusCode.Resetting;
		case GloryConstant.STATUS_CODE_CANCELING_CHANGE:
			return StatusCode.CancelingChange;
		case GloryConstant.STATUS_CODE_CALCULATING_CHANGEAMOUNT:
			return StatusCode.CalculatingChange;
		case GloryConstant.STATUS_CODE_CANCELING_DEPOSIT:
			return StatusCode.CancelingDeposit;
		case GloryConstant.STATUS_CODE_COLLECTING:
			return StatusCode.Collecting;
		case GloryConstant.STATUS_CODE_ERROR:
			return StatusCode.Error;
		case GloryConstant.STATUS_CODE_UPLOADING_FIRMMARE:
			return StatusCode.UploadingFirmware;
		case GloryConstant.STATUS_CODE_READING_LOG:
			return StatusCode.ReadingLog;
		case GloryConstant.STATUS_CODE_WAITING_REPLENISHMENT:
		// Both replenishment codes map to the same status.
		case GloryConstant.STATUS_CODE_COUNTING_REPLENISHMENT:
			return StatusCode.WaitingReplenishment;
		case GloryConstant.STATUS_CODE_UNLOCKING:
			return StatusCode.Unlocking;
		case GloryConstant.STATUS_CODE_WAITING_INVENTORY:
			return StatusCode.WaitingInventory;
		case GloryConstant.STATUS_CODE_ENDING_CASHIN:
			return StatusCode.FixingDepositAmount;
		case GloryConstant.STATUS_CODE_STARTING_CASHOUT:
		// Both codes map to FixingDispenseAmount.
		case GloryConstant.STATUS_CODE_WAITING_DISPENSE:
			return StatusCode.FixingDispenseAmount;
		case GloryConstant.STATUS_CODE_WAITING_CHANGE_CANCEL:
			return StatusCode.CancelingChange;
		case GloryConstant.STATUS_CODE_WAITING_DEPOSIT_END:
			return StatusCode.FixingDepositAmount;
		case GloryConstant.STATUS_CODE_WAITING_REMOVAL_COFB:
			return StatusCode.WaitingCashoutRemoval;
		case GloryConstant.STATUS_CODE_WAITING_ERRORRECOVERY:
			return StatusCode.WaitingErrorRecovery;
		default:
			return StatusCode.Unknown;
		}
	}

	/**
	 * Sums value times quantity. Values 5.0 × 3 and 0.5 × 4 give 17.0; an empty list gives 0.
	 */
	private static double total(List<DenominationDetail> denominations) {
		double total = 0;
		for (DenominationDetail detail : denominations) {
			total += detail.denominationValue * detail.quantity;
		}
		return total;
	}

	/**
	 * Input is trimmed before parsing, so " 250 " gives 250. Null or non-numeric text gives 0
	 * rather than an exception.
	 */
	private static long parseLong(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
