package fr.zalritia.tpe.concert;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Concert V3: the request and the answer are lists of TLV fields, each a 2-character tag, a
 * 3-digit length and the value (e.g. "CD0010" is the field CD of value "0"). Over a serial link
 * (USB, Bluetooth) the message is framed (STX, data, ETX, LRC) inside an ENQ/ACK/EOT exchange;
 * over Ethernet the fields are sent as they are.
 */
public class ConcertProtocolV3 extends ConcertProtocol {

	private static final byte STX = 0x02;
	private static final byte ETX = 0x03;
	private static final byte EOT = 0x04;
	private static final byte ENQ = 0x05;
	private static final byte ACK = 0x06;
	private static final byte NAK = 0x15;

	/** Tag of the transaction outcome in the answer. */
	protected static final String TAG_RESULT = "AE";

	private ProtocolV3 protocolV3;
	private ReturnCode returnCode = ReturnCode.TRANSACTION_ERROR;

	public ConcertProtocolV3(PaymentDevice payDevice) {
		super(payDevice);
	}

	@Override
	protected void start(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String caisse, ConcertListener listener) {
		this.listener = listener;
		this.listener.onStart();
		start(formatMontant(paymentOperation, montant, currency, caisse));
	}

	/**
	 * Opens the link on its own thread, then hands the message to envoiDonnees.
	 */
	protected void start(final String data) {
		returnCode = ReturnCode.TRANSACTION_ERROR;
		Thread openThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (openAndWait()) {
					log("Success connect");
					if (listener != null) {
						listener.onConnected();
					}
					device.setConnected();
					envoiDonnees(data);
				} else {
					log("Error connect");
					end(ReturnCode.UNABLE_TO_CONNECT);
				}
			}
		});
		openThread.setName(getClass().getName());
		openThread.start();
	}

	/**
	 * Queues the message and starts writing. On a serial link only ENQ goes first, the framed
	 * message follows the terminal's ACK.
	 */
	protected int envoiDonnees(String data) {
		protocolV3 = new ProtocolV3(data);
		super.protocol = protocolV3;
		if (isSerial()) {
			protocolV3.send(new byte[]{ENQ});
		} else {
			protocolV3.send(data.getBytes());
		}
		new WriteThread().start();
		return 0;
	}

	private boolean isSerial() {
		return device.isUSB() || device.isBluetooth();
	}

	protected String formatMontant(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String caisse) {
		return FormatMontant(paymentOperation, montant, currency, caisse);
	}

	/**
	 * Payment request: protocol version, Concert identifier, till number, amount in cents, action
	 * (0 debit, 1 credit) and ISO currency code.
	 */
	public static String FormatMontant(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String caisse) {
		String amount = String.valueOf(Math.abs(montant));
		boolean credit = paymentOperation == PayCodes.PaymentOperation.CREDIT;
		return "CZ0040300"
				+ "CJ012000000000000"
				+ "CA" + formatCaisse(caisse)
				+ "CB" + formatLength(amount) + amount
				+ "CD001" + (credit ? "1" : "0")
				+ "CE" + formatLength(currency.code) + currency.code;
	}

	/**
	 * Length and value of the till number field, at least 2 digits: "1" gives "00201".
	 */
	protected static String formatCaisse(String caisse) {
		String value = caisse == null ? "" : caisse.trim();
		while (value.length() < 2) {
			value = "0" + value;
		}
		return formatLength(value) + value;
	}

	private static String formatLength(String value) {
		return String.format("%03d", value.length());
	}

	/**
	 * 1 to keep reading, 2 once the exchange is over.
	 */
	@Override
	protected int readMessage(byte[] buffer) {
		byte first = buffer[0];
		if (first == ACK) {
			protocolV3.next();
			return 1;
		} else if (first == ENQ) {
			protocolV3.send(new byte[]{ACK});
			return 1;
		} else if (first == NAK) {
			log("NAK");
			end(ReturnCode.UNABLE_TO_DIALOG);
			return 2;
		} else if (first == EOT) {
			protocolV3.isFinished = true;
			end(returnCode);
			return 2;
		} else if (first == STX) {
			// Answer of a serial link: acknowledged, the outcome is given at EOT.
			returnCode = readResult(buffer);
			protocolV3.send(new byte[]{ACK});
			return 1;
		} else if (first >= 0x20) {
			// Answer of an Ethernet link: plain fields, the exchange ends here.
			protocolV3.isFinished = true;
			end(readResult(buffer));
			return 2;
		}
		return 0;
	}

	private ReturnCode readResult(byte[] message) {
		Parser parser = new Parser();
		parser.parse(message);
		String result = getValueByTag(parser, message, TAG_RESULT);
		if ("10".equals(result)) {
			return ReturnCode.TRANSACTION_SUCCESS;
		} else if ("01".equals(result)) {
			return ReturnCode.USER_CANCEL;
		}
		return ReturnCode.TRANSACTION_ERROR;
	}

	/**
	 * Value of the first field with this tag, from the parser, or parsed from message when the
	 * parser holds nothing. Null when absent.
	 */
	protected static String getValueByTag(Parser parser, byte[] message, String tag) {
		if (parser.listTLV.isEmpty() && message != null) {
			parser.parse(message);
		}
		for (Parser.TLV tlv : parser.listTLV) {
			if (tlv.tag.equals(tag)) {
				return tlv.value;
			}
		}
		return null;
	}

	@Override
	public int getVersion() {
		return 3;
	}

	/**
	 * Readable form of a message: control bytes by their name ("STX", "ACK"...), other bytes as
	 * characters, NUL bytes skipped.
	 */
	public static String bytesToChar(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes == null) {
			return sb.toString();
		}
		for (byte b : bytes) {
			switch (b) {
				case 0x00: break;
				case 0x01: sb.append("<SOH>"); break;
				case STX: sb.append("<STX>"); break;
				case ETX: sb.append("<ETX>"); break;
				case EOT: sb.append("<EOT>"); break;
				case ENQ: sb.append("<ENQ>"); break;
				case ACK: sb.append("<ACK>"); break;
				case NAK: sb.append("<NAK>"); break;
				default: sb.append((char) (b & 0xFF)); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the TLV fields of a message. Framing bytes (STX before, ETX and LRC after) and NUL
	 * padding are left out; reading stops at the first field that does not fit.
	 */
	public static class Parser {

		public final List<TLV> listTLV = new ArrayList<>();

		public static class TLV {
			public final String tag;
			public final String value;

			TLV(String tag, String value) {
				this.tag = tag;
				this.value = value;
			}
		}

		public void parse(byte[] message) {
			listTLV.clear();
			if (message == null) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : message) {
				if (b == ETX || b == 0x00) {
					break;
				}
				if (b >= 0x20) {
					sb.append((char) (b & 0xFF));
				}
			}
			String data = sb.toString();
			int i = 0;
			while (i + 5 <= data.length()) {
				String tag = data.substring(i, i + 2);
				int length;
				try {
					length = Integer.parseInt(data.substring(i + 2, i + 5));
				} catch (NumberFormatException e) {
					break;
				}
				if (i + 5 + length > data.length()) {
					break;
				}
				listTLV.add(new TLV(tag, data.substring(i + 5, i + 5 + length)));
				i += 5 + length;
			}
		}
	}

	/**
	 * Write side of the exchange: bytes queued by the reader are sent by WriteThread. On a serial
	 * link the first ACK releases the framed message and the second one EOT.
	 */
	private class ProtocolV3 extends Protocol {

		private final String data;
		private final List<byte[]> toSend = new ArrayList<>();
		private int step = 0;

		private ProtocolV3(String data) {
			super(null, 0, null);
			this.data = data;
		}

		private synchronized void send(byte[] bytes) {
			toSend.add(bytes);
		}

		private void next() {
			step++;
			if (step == 1) {
				send(frame(data));
			} else if (step == 2) {
				send(new byte[]{EOT});
			}
		}

		@Override
		protected void execute() {
			List<byte[]> pending;
			synchronized (this) {
				pending = new ArrayList<>(toSend);
				toSend.clear();
			}
			for (byte[] bytes : pending) {
				log("Send : " + bytesToChar(bytes));
				if (socket == null || socket.write(bytes) < 0) {
					end(ReturnCode.UNABLE_TO_CONNECT);
					return;
				}
			}
		}

		/**
		 * STX, the message, ETX, then the LRC of the message and ETX.
		 */
		private byte[] frame(String data) {
			byte[] bData = data.getBytes();
			byte[] res = new byte[bData.length + 3];
			res[0] = STX;
			System.arraycopy(bData, 0, res, 1, bData.length);
			res[bData.length + 1] = ETX;
			res[bData.length + 2] = calculLRC(bData);
			return res;
		}
	}
}
