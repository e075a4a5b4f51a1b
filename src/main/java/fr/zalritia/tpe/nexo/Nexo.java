/*
 * Runs a length-prefixed XML exchange with a payment terminal over an InterComm link. login and
 * execute first register a read listener through initComm. They then load an XML template from the
 * app assets, cache it, fill in its placeholders and send it behind a 4-byte length. Received
 * bytes are split into messages at zero bytes, and each message is scanned for its
 * MessageCategory. It is then routed to a NexoListener callback for login or payment results,
 * display text, receipts, input prompts or unhandled messages.
 */
package fr.zalritia.tpe.nexo;

import com.telbelia.helpers.StringUtils;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.comms.InterComm;
import fr.zalritia.tpe.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Nexo {

	private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
	private static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.FRANCE);

	private NexoListener listener;
	private InterComm comm;


	/**
	 * Receives every parsed terminal event; for the two result callbacks, a null errorCondition
	 * means success, and an empty string means failure with no ErrorCondition found.
	 */
	public interface NexoListener {
		void message(String message);
		void input(String message, Result<String> result);
		void question(String question, Result<Boolean> result);
		void loginResult(String errorCondition);
		void paymentResult(String errorCondition);
		void ticketMerchant(String ticket);
		void ticketClient(String ticket);
		void onUnhandledMesssage(String message);
	}

	public Nexo(InterComm comm, NexoListener listener) {
		this.listener = listener;
		this.comm = comm;
	}

	/**
	 * Called again on every login and execute, so each request sets the read listener anew and
	 * then calls read on the link.
	 */
	public void initComm(){
		comm.setListener(new InterComm.IInterComm() {
			@Override
			public void onRead(byte[] buffer, int size) {
				// Reads of four bytes or fewer, the size of one length prefix, are dropped without
				// being parsed.
				if (size > 4) {
					List<String> messages = getMessages(buffer, size);
					for (String m : messages) {
						handle(m);
					}
				}
			}
		});
		comm.read();
	}

	public void login(String cashRegister) {
		log("login");
		initComm();
		String xml = getXmlLogin(cashRegister);
		send(xml);
	}

	public void execute(PayCodes.PaymentOperation opType, String cashRegister, String transactionId, long amount, Currency currency) {
		log("execute : " + opType + " - amount : " + amount);
		initComm();
		String xml = getXmlPayment(opType, cashRegister, transactionId, currency, amount);
		send(xml);
	}

	/**
	 * Frames the message as a 4-byte big-endian byte count followed by the bytes, both taken from
	 * getBytes() in the default charset; a 300-byte message is sent behind the prefix bytes 00 00
	 * 01 2C.
	 */
	private void send(String message) {
		log("Send message : " + message);
		int size = message.getBytes().length;
		byte[] sizeBytes = ByteBuffer.allocate(4).putInt(size).array();
		byte[] messageBytes = message.getBytes();
		byte[] toSend = new byte[sizeBytes.length + messageBytes.length];

		int index = 0;
		for (int i = 0; i < sizeBytes.length; i++) {
			toSend[index] = sizeBytes[i];
			index++;
		}

		for (int i = 0; i < messageBytes.length; i++) {
			toSend[index] = messageBytes[i];
			index++;
		}
		comm.send(toSend);
	}

	private void handle(String message) {
		log("Handle response : " + message);
        String messageCategory = getValueFromXml(message, "MessageCategory");
        if (StringUtils.isBlank(messageCategory)) {
            log("Impossible de trouver messageCategory");
            return;
        }
        // Success is found by searching the whole message for the text Result="Success", not by
        // reading one attribute, so it can match anywhere in the message.
        if (messageCategory.equals("Login")) {
            // Parse login
            if (message.contains("Result=\"Success\"")) {
                listener.loginResult(null);
            } else {
                String reason = getValueFromXml(message, "ErrorCondition");
                listener.loginResult(reason);
            }
        } else if (messageCategory.equals("Payment")) {
            // Parse payment
            if (message.contains("Result=\"Success\"")) {
                listener.paymentResult(null);
            } else {
                String reason = getValueFromXml(message, "ErrorCondition");
                listener.paymentResult(reason);
            }
		} else if (messageCategory.equals("Display")) {
			// The display time and response flag are only logged; the listener receives just the
			// first OutputText content.
			String time = getValueFromXml(message, "MinimumDisplayTime");
			String flag = getValueFromXml(message, "ResponseRequiredFlag");
			if(StringUtils.isNotBlank(time)){
				log("TIME : "+time);
			}
			if(StringUtils.isNotBlank(flag) && Boolean.valueOf(flag) ){
				log("FLAG : "+flag);
			}
			listener.message(getOutputText(message));
		} else if (messageCategory.equals("Print")) {
			String documentQualifier = getValueFromXml(message, "DocumentQualifier");
			if(documentQualifier.equals("CashierReceipt")){
				// TICKET COMMERCANT
				String ticket = getOutputText(message);
				listener.ticketMerchant(ticket);
			}else if(documentQualifier.equals("CustomerReceipt")){
				// TICKET CLIENT
				String ticket = getOutputText(message);
				listener.ticketClient(ticket);
			}else{
				listener.onUnhandledMesssage(messageCategory + " > "+documentQualifier);
			}

		} else if (messageCategory.equals("Input")) {
			String inputCommand = getValueFromXml(message, "InputCommand");
			String question = getOutputText(message);

			if(inputCommand.equals("GetAnyKey")){
				listener.question(question, new Result<Boolean>() {
					@Override
					public void run(Boolean answer) {
						//TODO
						System.err.println("Nexo :: TODO");
					}
				});

			}else if(inputCommand.equals("DigitString")){
				listener.input(question, new Result<String>() {
					@Override
					public void run(String digits) {
						//TODO
						System.err.println("Nexo :: TODO");
					}
				});

			}else if(inputCommand.equals("GetMenuEntry")){
				//TODO
				System.err.println("Nexo :: TODO");

			}else{
				listener.onUnhandledMesssage(messageCategory + " > "+inputCommand);
			}



		} else {
            log("Unhandled messageCategory : " + messageCategory);
            listener.onUnhandledMesssage(messageCategory);
        }
    }

    public static String getValueFromXml(String message, String balise) {
        // Finds the word balise and returns the first quoted value following it
        String tmpTag = "";
        String res = "";
        for (int i = 0; i < message.length(); i++) {
            String c = String.valueOf(message.charAt(i));
            // Collects characters into tmpTag, clearing it after each space, so the search word
            // only matches when it starts the message or follows a space.
            if (!tmpTag.equals(balise)) {
                tmpTag += c;
                if (c.equals(" ")) {
                    tmpTag = "";
                }
            } else {
                // Once the word has matched, each later character goes into res, and the value
                // between the first two quotes is returned when splitting yields three parts; with
                // MessageCategory="Login" followed by a space, res grows to ="Login" plus the
                // space, splits into =, Login and a space, and returns Login.
                String[] lines = res.split("\"");
                if (lines.length >= 3) {
                    return lines[1];
                }
                res += c;
            }
        }
        return "";
    }

    public static String getOutputText(String message, int index) {
        // The tag name appears in both the opening and closing tag, so the content of the k-th
        // element sits at split index 1 + 2k; for <OutputText>Hello</OutputText>, index 1 is
        // >Hello</, and cutting one leading and two trailing characters leaves Hello.
        String[] outputs = message.split("OutputText");
        int realIndex = 1 + (index * 2);
        if (index < 0 || realIndex >= outputs.length) {
            return "";
        }
        String text = outputs[realIndex];
        if (text.length() < 3) {
            return "";
        }
        text = text.substring(1,text.length()-2);
        return text;
    }

    public static String getOutputText(String message) {
        return getOutputText(message, 0);
    }

	/**
	 * Splits the received bytes at zero bytes; for the bytes AB, 0, CD (length 5), the zero at
	 * index 2 emits the first three bytes from start 0, start moves to 2, and the virtual zero at
	 * index 5 emits the three bytes from index 2.
	 */
	private static List<String> getMessages(byte[] readBuffer, int length){
		log("HANDLE MESSAGES ("+length+") : " + new String(readBuffer, 0, length));
		List<String> messages = new ArrayList<>();
		int l = 0;
		int start = 0;
		// Running one step past length with a virtual zero byte flushes the last run of nonzero
		// bytes.
		for(int i = 0; i < (length+1); i++){
			byte b = i < length ? readBuffer[i] : 0;
			if(b == 0){
				if(l>0){
					// Taking l+1 bytes from start includes the preceding zero separator for later
					// messages; the min keeps the slice inside the received data.
					messages.add(new String(readBuffer, start, Math.min(l+1, length - start)));
				}
				start = i;
				l = 0;
			}else{
				l++;
			}
		}
		// When no nonzero byte is found, the whole buffer is returned as one message, so the
		// caller always gets at least one entry.
		if(messages.isEmpty()){
			messages.add(new String(readBuffer, 0, length));
		}
		return messages;
	}

	/**
	 * Request templates are read from the assets folder on first use and kept in a static map for
	 * the life of the process.
	 */
	private static class Requests {
		private static final String FOLDER = "Nexo_3.0";

		public enum Type {
			LOGIN("login_request.xml"),
			PAYMENT("payment_request.xml");
			public String file;

			Type(String file) {
				this.file = file;
			}
		}

		private static HashMap<Type, String> requests = new HashMap<>();

		private static String get(Type type) {
			if (!requests.containsKey(type)) {
				try {
					InputStream is = RCTpe.getContext().getAssets().open(FOLDER + File.separator + type.file);
					BufferedReader r = new BufferedReader(new InputStreamReader(is));
					StringBuilder total = new StringBuilder();
					// Lines are joined with no separator, so line breaks in the template are
					// dropped.
					for (String line; (line = r.readLine()) != null; ) {
						total.append(line);
					}
					r.close();
					requests.put(type, total.toString());
				} catch (IOException | NullPointerException e) {
					e.printStackTrace();
					return null;
				}
			}
			return requests.get(type);
		}
	}

	private static final String getXmlLogin(String cashRegister) {
		String request = new String(Nexo.Requests.get(Nexo.Requests.Type.LOGIN));
		request = request.replace("{date}", getDate());
		request = request.replace("{caisse}", cashRegister);
		return request;
	}

	private static final String getXmlPayment(PayCodes.PaymentOperation opType, String cashRegister, String transactionId, Currency currency, long amount) {
		String request = new String(Nexo.Requests.get(Nexo.Requests.Type.PAYMENT));
		// Any operation other than DEBIT is sent as a Refund.
		request = request.replace("{paymentType}", opType == PayCodes.PaymentOperation.DEBIT ? "Normal" : "Refund");
		request = request.replace("{date}", getDate());
		request = request.replace("{caisse}", cashRegister);
		request = request.replace("{transactionID}", transactionId);
		request = request.replace("{currency}", currency.symbol);
		// Shifts the decimal point rather than dividing, so 1250 with 2 decimals gives 12.50 and a
		// negative amount keeps its minus sign.
		String amt = new BigDecimal(amount).movePointLeft(currency.decimals).toPlainString();
		request = request.replace("{amount}", amt);
		return request;
	}

    public interface Result<T> {
        void run(T result);
        /**
         * Implementations that do not override cancel get a no-op.
         */
        default void cancel() {}
    }

	private static String getDate() {
		Date date = new Date();
		// Produces a yyyy-MM-ddTHH:mm:ss timestamp with the fixed text +01:00 appended, not an
		// offset computed from the time zone.
		return dateFormatter.format(date) + "T" + timeFormatter.format(date) + "+01:00";
	}

    public static void log(String message) {
    	// Output goes to standard error only when the app runs in debug mode.
    	if(Utils.isDebug()){
			System.err.println("[" + Utils.timeMillisFormatter.format(new Date()) + "] Nexo :: " + message);
		}

    }
}
