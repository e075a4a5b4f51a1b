package com.sylavex.allpos.controller;
import com.sylavex.ClientBinding;
import com.sylavex.MessageType;
import com.sylavex.SylavexLibrary;
import com.sylavex.PrefStore;
import com.sylavex.ThreadUtils;
import com.sylavex.TransactionType2;
import com.sylavex.WatchDog;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.controller.NepClientExtended;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AllPosClient extends NepClientExtended implements UICallback {

	private static String settingsFileName = "NSettings.dat";

	private static WatchDog cachedSettings;

	private static final SylavexLibrary nepLibrary = new SylavexLibrary();

	private Object pendingResponse;
	private LoginRequest pendingLoginRequest;
	private String token = null;
	private MessageCode lastMessageCode = MessageCode.UNKNOWN;
	private boolean busy = false;

	// Reads the POS response behind the given handle, then dispatches it by type to the matching
	// login, status, interaction or transaction handling. Returns 1 when handled, -1 otherwise.
	private int dealPosResponse2(long handle2) {
		SylavexLogger.sylavexLogger.info("dealPosResponse() start");
		int result = -1;
		String GlobalStatus = null;
		String errorMessage = "Error";
		// Every branch below reads fields from this one handle, so the handle must stay valid
		// until the switch returns.
		MessageType type = getTransactionType2(handle2);
		switch (type) {
		case LOGIN:
			LoginResponse loginResponse = null;
			int accessLevel = -1;
			List<Currency> currencies = null;
			List<Integer> extendedResult = null;
			String posSerialNumber = null;
			String merchantLabel = null;
			String mode;
			Map<String, String> mapCli = null;
			int totalTrsOfflineCount=-1;
			// Starts as the error text so that a failure before GLOBAL_STATUS is read still builds
			// a LoginResponse marked as an error.
			GlobalStatus = errorMessage;

			try {

				SylavexLogger.sylavexLogger.info("getLoginMessage() start");
				mode = nepLibrary.getField(handle2, "MESSAGE_NAME");

				if (mode == null || !mode.contentEquals("PosResponse")) {
					SylavexLogger.sylavexLogger
							.severe("getLoginMessage() bad MESSAGE_NAME value = " + mode);
				}

				mode = nepLibrary.getField(handle2, "MESSAGE_TYPE");

				if (mode == null || !mode.contentEquals("Login")) {
					SylavexLogger.sylavexLogger.severe("getLoginMessage() bad MESSAGE_TYPE value = " + mode);
				}

				mode = nepLibrary.getField(handle2, "TOKEN");
				if (mode != null) {
					token = mode;
					PrefStore.setPref(context, "allPosToken", token);
				} else {
					SylavexLogger.sylavexLogger.severe("getLoginMessage() TOKEN value is not set");
				}

				mode = nepLibrary.getField(handle2, "GLOBAL_STATUS");
				if (mode == null) {
					SylavexLogger.sylavexLogger.severe("getLoginMessage() GlobalStatus error");
					GlobalStatus = "Error";
				} else {
					switch (mode) {
					case "1":
						GlobalStatus = "Success";
						break;
					case "2":
						GlobalStatus = "Refused";
						break;
					default:
						GlobalStatus = errorMessage;
						break;
					}
				}
				String totalTrsOfflineCountStr = nepLibrary.getField(handle2, "OFFLINE_TRS_COUNT");
				// A missing count becomes 0 after a successful login and -1 otherwise. For
				// example, a "Success" status with no OFFLINE_TRS_COUNT yields 0 with no warning,
				// while "Refused" yields -1 and logs one.
				totalTrsOfflineCount = totalTrsOfflineCountStr!=null?Integer.parseInt(totalTrsOfflineCountStr):(GlobalStatus.contentEquals("Success")?0:-1);
				if(totalTrsOfflineCountStr == null && totalTrsOfflineCount==-1) {
					SylavexLogger.sylavexLogger.warning("getLoginMessage() OFFLINE_TRS_COUNT value is not set");
				}

				int key = 0;
				extendedResult = new ArrayList<>();

				while (true) {

					mode = nepLibrary.getRepeatableField(handle2, "EXTENDED_RESULT", key++);
					if (mode == null) {
						break;
					} else {
						extendedResult.add(Integer.parseInt(mode));
					}
				}

				for (Integer extResult : extendedResult) {
					// Result 9 after a firmware or application update message means the terminal
					// is restarting. The session is dropped and the thread waits 75 seconds, then
					// the stored login request is replayed once and its outcome replaces this
					// response.
					if (extResult == 9 && (lastMessageCode == MessageCode.POSMATE_FIRMWARE_UPDATE || lastMessageCode == MessageCode.UPDATING_APPLICATION)) {
							pendingResponse = null;
							logoff();
							ThreadUtils.sleep(75000);
							if(pendingLoginRequest!=null) {
								LoginRequest request = pendingLoginRequest;
								// Cleared before replaying so a second restart during the retry
								// cannot replay the same request again.
								pendingLoginRequest= null;
								processRequest2(request);
								SylavexLogger.sylavexLogger.info("dealPosResponse() end");
								return 1;
							}
							// With no stored request, handling continues and the login response is
							// still delivered.
							break;
					}
				}

				currencies = new ArrayList<>();
				int currencyArrayOffset = 0;

				while (true) {
					mode = nepLibrary.getRepeatableField(handle2, "CURRENCY_CODE", currencyArrayOffset);
					if (mode == null) {
						// An empty list is allowed but logged. Once at least one currency has been
						// read, a missing code simply ends the list.
						if (currencyArrayOffset != 0) {
							break;
						}

						SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_CODE is not set");
						break;

					} else {
						String modeAlpha = nepLibrary.getRepeatableField(handle2, "CURRENCY_FRACTION",
								currencyArrayOffset);
						// A currency with a missing fraction or alpha code stops the loop, so only
						// the complete entries read before it are kept.
						if (modeAlpha == null) {
							SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_FRACTION value is not set");
							break;
						}

						String modeString2 = nepLibrary.getRepeatableField(handle2, "CURRENCY_ALPHA",
								currencyArrayOffset);
						if (modeString2 == null) {
							SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_ALPHA value is not set");
							break;
						}

						Currency currency = new Currency(modeString2, Integer.parseInt(modeAlpha),
								Integer.parseInt(mode));
						// Each currency is added at its own offset, so the list order follows the
						// field order.
						currencies.add(currencyArrayOffset++, currency);
					}
				}

				mapCli = new HashMap<>();
				key = 0;

				while (true) {
					mode = nepLibrary.getRepeatableField(handle2, "CLI", key++);
					if (mode == null) {
						// After the last CLI entry, PLBS is set to "1" when the TRS_TYPE_ALLOWED
						// flag string has a '1' at the initial-reservation position. The code is
						// 1-based, so code N is checked at index N-1 and the string must be at
						// least N long.
						mode = nepLibrary.getField(handle2, "TRS_TYPE_ALLOWED");
						if (mode != null && mode.length() >= TransactionType2.INITIAL_RESERVATION.code && mode.charAt(TransactionType2.INITIAL_RESERVATION.code-1)=='1') {
							mapCli.put("PLBS", "1");
						}
						break;
					}

					int pos = mode.indexOf(':');
					// The split is at the first colon, so the value may itself contain colons.
					// Entries with no key, or with no colon, are skipped. A repeated key keeps its
					// last value.
					if (pos > 0) {
						mapCli.put(mode.substring(0, pos), mode.substring(pos + 1));
					} else {
						SylavexLogger.sylavexLogger.severe("getLoginMessage() CLI wrong 'key:value' format - " + mode);
					}
				}

				merchantLabel = nepLibrary.getField(handle2, "MERCHANT_LABEL");

				posSerialNumber = nepLibrary.getField(handle2, "TERMINAL_SN");

				mode = nepLibrary.getField(handle2, "ACCESS_LEVEL");
				if (mode != null) {
					accessLevel = Integer.parseInt(mode);
				}

			} catch (Exception exception) {
				SylavexLogger.sylavexLogger.info("getLoginMessage() " + exception);
				accessLevel = -1;
			}
           
			// Built even after an exception, so the callback always receives a login response,
			// possibly with null or partial lists.
			loginResponse = new LoginResponse(GlobalStatus, extendedResult, token, null, 
					currencies, accessLevel, mapCli, merchantLabel, totalTrsOfflineCount, posSerialNumber);
			sendToCallback2(loginResponse);
			result = 1;
			SylavexLogger.sylavexLogger.info("getLoginMessage() end");
			break;
		case LOGOUT:
			parseLogoutResponse(handle2);
			result = 1;
			break;
		case STATUS:
			TerminalInformation terminalInfo = null;
			// Status is reported as handled even when its fields fail to parse. Terminal
			// information is still sent with whatever was read.
			result = 1;
			String terminalFirmwareVersion = null;
			String terminalSN = null;
			String clientVersion = null;
			String terminalModel = null;
			String terminalSupplier = null;
			int totalTrsCount=-1;

			try {
				SylavexLogger.sylavexLogger.info("getStatusMessage() start");
				mode = nepLibrary.getField(handle2, "MESSAGE_NAME");
				if (mode == null || !mode.contentEquals("PosResponse")) {
					SylavexLogger.sylavexLogger.severe("getStatusMessage() bad MESSAGE_NAME value = " + mode);
				}

				mode = nepLibrary.getField(handle2, "MESSAGE_TYPE");
				if (mode == null || !mode.contentEquals("Status")) {
					SylavexLogger.sylavexLogger.severe("getStatusMessage() bad MESSAGE_TYPE value = " + mode);
				}

				mode = nepLibrary.getField(handle2, "SUB_MESSAGE_TYPE");
				if (mode == null || !mode.contentEquals("TerminalInfo")) {
					SylavexLogger.sylavexLogger.severe("getStatusMessage() bad SUB_MESSAGE_TYPE value = " + mode);
				}

				terminalSupplier = nepLibrary.getField(handle2, "TERMINAL_SUPPLIER");

				terminalModel = nepLibrary.getField(handle2, "TERMINAL_MODEL");

				terminalSN = nepLibrary.getField(handle2, "TERMINAL_SN");

				clientVersion = nepLibrary.getField(handle2, "CLIENT_VERSION");

				terminalFirmwareVersion = nepLibrary.getField(handle2, "TERMINAL_FW");

				mode = nepLibrary.getField(handle2, "GLOBAL_STATUS");
				if (mode == null) {
					SylavexLogger.sylavexLogger.severe("getStatusMessage() GlobalStatus error");
					GlobalStatus = "Error";
				} else {
					switch (mode) {
					case "1":
						GlobalStatus = "Success";
						break;
					case "2":
						GlobalStatus = "Refused";
						break;
					default:
						GlobalStatus = errorMessage;
						break;
					}
				}
				String getResponseStatusStr = nepLibrary.getField(handle2, "OFFLINE_TRS_COUNT");
				// Same defaulting as at login: 0 when the status is "Success" and the field is
				// missing, otherwise -1.
				totalTrsCount = getResponseStatusStr!=null?Integer.parseInt(getResponseStatusStr):(GlobalStatus.contentEquals("Success")?0:-1);
				if(getResponseStatusStr == null && totalTrsCount==-1) {
					SylavexLogger.sylavexLogger.warning("getStatusMessage() OFFLINE_TRS_COUNT value is not set");
				}

			} catch (Exception exception) {
				SylavexLogger.sylavexLogger.info("getStatusMessage() " + exception);
			}
			terminalInfo = new TerminalInformation(terminalSupplier, terminalModel, terminalSN, clientVersion, terminalFirmwareVersion, totalTrsCount);
			sendToCallback2(terminalInfo);
			SylavexLogger.sylavexLogger.info("getStatusMessage() end");
			break;
		case REPORT:
		case REPRINTLASTTRS:
		case RECONCILIATION:
		case REMOTEPARAMETERIZATION:
		case DEBIT:
		case REFUND:
		case REVERSAL:
		case ABANDON:
		case LAST_TRANSACTION:
		case INITIAL_RESERVATION:
		case ONE_TIME_RESERVATION:
		case CLOSURE:
			// All transaction-style messages share one handler and always count as handled.
			handleTransactionMessage(handle2);
			result = 1;
			break;

		case INTERACTION_EFTDISPLAY:
			try {
				SylavexLogger.sylavexLogger.info("getEFTInteractionMessage() start");
				mode = nepLibrary.getField(handle2, "MESSAGE_NAME");
				if (mode == null || !mode.contentEquals("PosResponse")) {
					SylavexLogger.sylavexLogger.severe("getEFTInteractionMessage() bad MESSAGE_NAME value = " + mode);
				}
				mode = nepLibrary.getField(handle2, "MESSAGE_TYPE");
				if (mode == null || !mode.contentEquals("EftDisplay")) {
					SylavexLogger.sylavexLogger.severe("getEFTInteractionMessage() bad MESSAGE_TYPE value = " + mode);
				}
				mode = nepLibrary.getField(handle2, "GLOBAL_STATUS");
				if (mode != null) {
					switch (mode) {
					case "1":
						GlobalStatus = "Success";
						break;
					case "2":
						GlobalStatus = "Refused";
						break;
					default:
						GlobalStatus = errorMessage;
						break;
					}
				} else {
					SylavexLogger.sylavexLogger.severe("getEFTInteractionMessage() GlobalStatus error");
					GlobalStatus = errorMessage;
				}
				String sub_type = nepLibrary.getField(handle2,"SUB_MESSAGE_TYPE");
				// Any non-empty sub-type marks the client busy. Nothing here clears the flag.
				if (sub_type == null || sub_type.isEmpty()) {
					
				} else {
					busy = true;
				}
				
			} catch (Exception localException) {
				SylavexLogger.sylavexLogger.info("getEFTInteractionMessage() " + localException);
			}
			// A binding is sent even when reading failed. Its status is then null if the exception
			// came before GLOBAL_STATUS was read.
			sendToCallback2(new ClientBinding(this, GlobalStatus));
			SylavexLogger.sylavexLogger.info("getEFTInteractionMessage() end");
			result = 1;
			break;

		default:
			// Unknown types leave the result at -1 and send no callback.
			SylavexLogger.sylavexLogger.severe("dealPosResponse() Message type unknown");
		}
		SylavexLogger.sylavexLogger.info("dealPosResponse() end");
		return result;
	}

}
