/*
 * Bridges a cash-handling machine reached over SOAP to the application's IFCCListener objects.
 * Public deposit, dispense, cancel and reset calls become asynchronous SOAP requests, each
 * carrying the SOAP client's id and sequence number. Each response callback and each machine event
 * is forwarded to every registered listener. The transaction fields (requested amount, deposited
 * amount, balance, isChanging and the error-100 data) are shared by the public calls, the
 * deposited-amount event and the change response callback. start() blocks until the machine
 * answers and accepts event registration, and only then starts the event-listener thread; stop()
 * unregisters and winds that thread down.
 */
package com.valvidex.fcc.connector;

import android.content.Context;

import com.valvidex.fcc.client.FCCEventClient;
import com.valvidex.fcc.client.FCCSoapClient;
import com.valvidex.fcc.client.IFCCManager;
import com.valvidex.fcc.helper.Denomination;
import com.valvidex.fcc.helper.DenominationDetail;
import com.valvidex.fcc.helper.DenominationType;
import com.valvidex.fcc.helper.Inventory;
import com.valvidex.fcc.helper.SerialManager;
import com.valvidex.fcc.helper.StatusCode;
import com.valvidex.fcc.service.BrueBoxSoapBinding;
import com.valvidex.fcc.service.CashType;
import com.valvidex.fcc.service.CashinCancelResponseType;
import com.valvidex.fcc.service.CashinOptionType;
import com.valvidex.fcc.service.ChangeCancelResponseType;
import com.valvidex.fcc.service.ChangeResponseType;
import com.valvidex.fcc.service.EndCashinResponseType;
import com.valvidex.fcc.service.IServiceEvents;
import com.valvidex.fcc.service.OperationResult;
import com.valvidex.fcc.service.ResetResponseType;
import com.valvidex.fcc.service.StartCashinResponseType;
import com.valvidex.fcc.service.StatusOptionType;
import com.valvidex.fcc.service.StatusResponseType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Class FCCConnector.
 */
public class FCCConnector implements IFCCManager {

	/** The fcc soap client. */
	private FCCSoapClient fccSoapClient;

	/** The fcc event client. */
	private FCCEventClient fccEventClient;

	/** The FCC end point url. */
	private String fccEndpointURL;

	/** The dispensable inventory. */
	private Inventory dispensableInventory;

	/** True while a change operation is in progress. */
	private boolean isChanging = false;

	/** The amount that has been requested to be deposited or dispensed. */
	private double requestedTransactionAmount = 0;

	/** The currently deposited amount. */
	private double depositedAmount = 0;

	/** The deposited amount minus the requested amount. */
	private double depositBalance = 0;

	/** The requested amount kept after a change error. */
	private double error_10_Amount = 0;

	/** The requested amount kept after a change error 100. */
	private double error_100_Amount = 0;

	/** True after a change ended with error 100. */
	private boolean isError100 = false;

	/** The event listeners. */
	private final List<IFCCListener> eventListeners = new ArrayList<IFCCListener>();

	/** The event listener thread. */
	private Thread eventListenerThread;

	/**
	 * Instantiates a new connector.
	 * 
	 * @param context
	 *            of the activity
	 * @param fccIPAddress
	 *            IP of the machine
	 * @param ipPort
	 *            Port of the Web Server
	 * @param FCCEndpointURL
	 *            - the FCC endpoint url
	 */
	public FCCConnector(Context context, String fccIPAddress, int ipPort, String FCCEndpointURL)
			throws ConnectorException {
		// Stored so each asynchronous call can build its own BrueBoxSoapBinding against the same
		// endpoint that the SOAP client below uses.
		fccEndpointURL = FCCEndpointURL;

		SerialManager.checkSerial(context);

		try {
			// Any failure here is rethrown as a ConnectorException with
			// SoapClientInitializationError, so a constructed connector always has a SOAP client.
			fccSoapClient = new FCCSoapClient(this, FCCEndpointURL);
		} catch (Exception ex) {
			throw new ConnectorException("Error while initializing connector", ex,
					ErrorCode.SoapClientInitializationError);
		}
		fccEventClient = new FCCEventClient(this);
		// The address and port set here are what connectToFCC registers with the machine and what
		// stop() unregisters, so they are fixed before start() can run.
		fccEventClient.setIPAddress(fccIPAddress);
		fccEventClient.setIPPort(ipPort);

		// Create the event listener thread
		eventListenerThread = new Thread(fccEventClient);
	}

	/**
	 * Adds the event listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addEventListener(IFCCListener listener) {
		// Listeners are notified in the order they were added; adding the same listener twice
		// makes it receive every event twice.
		eventListeners.add(listener);
	}

	/**
	 * Remove the event listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeEventListener(IFCCListener listener) {
		// ArrayList.remove drops only the first matching occurrence, so a listener added twice
		// stays registered once.
		eventListeners.remove(listener);
	}

	/**
	 * Set the Sync Time out for the calls to the machine.
	 * 
	 * @param timeOut
	 *            The time to wait for the connection to the FCC.
	 */
	public void setSyncTimeOut(int timeOut) {
		// Only affects later synchronous calls; connectToFCC overwrites it with 10000 ms while
		// probing and one hour after registering, so a value set before start() does not survive
		// start().
		fccSoapClient.setTimeOut(timeOut);
	}

	/**
	 * Gets the sync time out for the calls to the machine.
	 * 
	 * @return the sync time out
	 */
	public int getSyncTimeOut() {
		return fccSoapClient.getTimeOut();
	}

	/**
	 * Start FCC
	 */
	public void start() throws ConnectorException {
		// Blocks, retrying about once a second, until the machine returns a status other than
		// Error and event registration succeeds; a machine that never answers keeps this call
		// looping.
		connectToFCC();
	}

	/**
	 * Stop FCC
	 */
	public void stop() throws ConnectorException {
		// Unregisters first so the machine stops sending events, then stops the event client,
		// waits 500 ms and interrupts its thread; an interrupt during the wait is only printed and
		// shutdown continues.
		fccSoapClient.unRegister(fccEventClient.getIPAddress(), fccEventClient.getIPPort());
		fccEventClient.Stop();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Interrupting a thread that was never started, as when start() was not called or never
		// reached registration, has no effect.
		eventListenerThread.interrupt();
	}

	/**
	 * Starts an asynchronous deposit.
	 * 
	 * @param requestedTransactionAmount
	 *            the requested transaction amount
	 */
	public void startDepositAsync(double requestedTransactionAmount) throws ConnectorException {
		// Resets the running totals for a new deposit: requesting 10.0 gives depositedAmount 0 and
		// depositBalance -10.0, which onDepositedAmountChanged raises as money arrives.
		this.requestedTransactionAmount = requestedTransactionAmount;
		this.depositedAmount = 0;
		this.depositBalance = 0 - requestedTransactionAmount;
		// Cleared so the first deposit event that reaches the requested amount can send the
		// automatic change request.
		this.isChanging = false;
		// Scaled by 100, so 10.0 becomes 1000.0; cashinAsync uses this value only for
		// refreshSalesTotal after the machine accepts the start request.
		double amountMinorCurrency = requestedTransactionAmount * 100;
		cashinAsync(amountMinorCurrency);
	}

	/**
	 * Starts an asynchronous dispense.
	 * 
	 * @param requestedTransactionAmount
	 *            the requested transaction amount
	 */
	public void startDispenseAsync(double requestedTransactionAmount) throws ConnectorException {
		// A zero request sends nothing and leaves the previous transaction state unchanged.
		if (requestedTransactionAmount == 0) {
			return;
		}

		// Dispense amounts are always stored negative, whatever sign is passed: 12.5 and -12.5
		// both become -12.5, which gives depositBalance 12.5.
		if (requestedTransactionAmount > 0) {
			this.requestedTransactionAmount = requestedTransactionAmount * -1;
		} else if (requestedTransactionAmount < 0) {
			this.requestedTransactionAmount = requestedTransactionAmount;
		}

		this.depositedAmount = 0;
		this.depositBalance = 0 - this.requestedTransactionAmount;
		// Set so that deposit events arriving during the dispense do not send the automatic change
		// request in onDepositedAmountChanged; the change response callback clears it again.
		this.isChanging = true;

		// For -12.5 this is -1250.0, which changeAsync sends as the text -1250.00 with option type
		// 1.
		double amountMinorCurrency = this.requestedTransactionAmount * 100;
		changeAsync(amountMinorCurrency, "1");
	}

	/**
	 * Cancels an asynchronous deposit.
	 */
	public void cancelDepositAsync() throws ConnectorException {
		// The sales total is refreshed before the cancel request, so if refreshSalesTotal throws,
		// the cancel is never sent. The stored request is used, which is negative after a
		// dispense.
		fccSoapClient.refreshSalesTotal(requestedTransactionAmount * 100);
		cancelCashinAsync();
	}

	/**
	 * Ends the deposit in change operation.
	 */
	public void endDepositByChangeAsync() throws ConnectorException {
		fccSoapClient.refreshSalesTotal(requestedTransactionAmount * 100);
		// Sends the same option-0 change request that onDepositedAmountChanged sends
		// automatically, but this path neither checks nor sets isChanging.
		changeAsync(requestedTransactionAmount * 100, "0");
	}

	/**
	 * Ends the deposit.
	 */
	public void endDepositAsync() throws ConnectorException {
		fccSoapClient.refreshSalesTotal(requestedTransactionAmount * 100);
		// The machine's reply to the end request is not passed on to listeners, whatever its
		// result.
		endCashinAsync();
	}

	/**
	 * Cancels an asynchronous dispense.
	 */
	public void cancelDispenseAsync() throws ConnectorException {
		// A non-zero reply is reported as RequestReturnedError through both onError and
		// onStatusChanged.
		cancelChangeAsync();
	}

	/**
	 * Resets the machine.
	 */
	public void resetMachineAsync() throws ConnectorException {
		// Uses a fixed reason text; a zero result stays silent and other results go to listeners.
		resetMachineAsync("Operator reset");
	}

	/**
	 * Get the change dispensable inventory. Note: This method is not
	 * asynchronous.
	 * 
	 * @return Inventory
	 */
	public Inventory getDispensableInventory() throws ConnectorException {
		// Queries the machine on every call; it does not return the inventory that connectToFCC
		// stores in dispensableInventory.
		return fccSoapClient.getInventory();
	}

	/**
	 * Get the Current status of the machine. Note: This method is not
	 * asynchronous.
	 * 
	 * @return StatusCode
	 */
	public StatusCode getStatus() throws ConnectorException {
		// connectToFCC treats StatusCode.Error from this same client call as "machine not
		// reached".
		return fccSoapClient.getStatus();
	}

	// Start of Private Fields with Get and Set
	@Override
	public void setIsError100(boolean isError100) {
		// The change response callback sets this on result 100 and clears it at the start of every
		// change reply; IFCCManager exposes it for reading or resetting.
		this.isError100 = isError100;
	}

	@Override
	public boolean getIsError100() {
		return isError100;
	}

	/**
	 * Last machine status code as text, starting at "0"; cancelCashinAsync sends no cancel while
	 * it is "13" or "1".
	 */
	private String lastStatusCode = "0";

	@Override
	public void setLastStatusCode(String statusCode) {
		lastStatusCode = statusCode;
	}

	@Override
	public String getLastStatusCode() {
		return lastStatusCode;
	}

	// Error methods and events
	@Override
	public void onStatusChanged(StatusCode statusCode) {
		// Listeners run synchronously on the caller's thread; a listener that adds or removes
		// listeners from inside a callback makes this for-each throw
		// ConcurrentModificationException.
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onStatusChanged(statusCode);
		}
	}

	/**
	 * connectToFCC and getStatusAsync usually follow a general status with a Note variant and then
	 * a Coin variant of it.
	 */
	@Override
	public void onStatusChanged(StatusCode statusCode, DenominationType denominationType, String denominationStatus) {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onStatusChanged(statusCode, denominationType, denominationStatus);
		}
	}

	/**
	 * Plain forwarding; none of the error callbacks change the connector's transaction fields.
	 */
	@Override
	public void onError(StatusCode statusCode, String errorCode, String errorDescription, String errorAction) {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onError(statusCode, errorCode, errorDescription, errorAction);
		}
	}

	@Override
	public void onError(StatusCode statusCode, String errorCode, String errorDescription, String errorAction,
			DenominationType denominationType) {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onError(statusCode, errorCode, errorDescription, errorAction, denominationType);
		}
	}

	@Override
	public void onError(StatusCode statusCode, String errorCode, String errorDescription, String errorAction,
			DenominationType denominationType, String id) {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onError(statusCode, errorCode, errorDescription, errorAction, denominationType, id);
		}
	}

	@Override
	public void onErrorRecovered() {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onErrorRecovered();
		}
	}

	/**
	 * Forwarded unchanged; dispense progress does not update depositedAmount or depositBalance.
	 */
	@Override
	public void onDispensedAmountChanged(double dispensedTransactionAmount) {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onDispensedAmountChanged(dispensedTransactionAmount);
		}
	}

	@Override
	public void onDepositedAmountChanged(double depositTransactionAmount) throws ConnectorException {
		// Stores the new total and recomputes the balance: with 10.0 requested, 7.5 gives -2.5 and
		// 12.0 gives 2.0.
		this.depositedAmount = depositTransactionAmount;
		this.depositBalance = depositTransactionAmount - requestedTransactionAmount;

		// At or above the requested amount, the deposit is closed by an option-0 change request
		// for the requested amount times 100, so 10.0 is sent as 1000.00; isChanging makes later
		// events skip this until the change reply clears it.
		if (depositTransactionAmount >= requestedTransactionAmount) {
			if (!isChanging) {
				// If changeAsync throws, the exception leaves this method before listeners hear of
				// the new amount, and isChanging stays true.
				isChanging = true;
				// end the deposit in change
				changeAsync(requestedTransactionAmount * 100, "0");
			}
		}

		// Listeners are told only after any change request has been sent.
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onDepositedAmountChanged(depositTransactionAmount);
		}
	}

	@Override
	public void onDepositDetailChanged(List<DenominationDetail> denominations) {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onDepositDetailChanged(denominations);
		}
	}

	@Override
	public void onReplenishDetailChanged(List<DenominationDetail> denominations) {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onReplenishDetailChanged(denominations);
		}
	}

	@Override
	public void onDepositCountDetailChanged(List<DenominationDetail> denominations) {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onDepositCountDetailChanged(denominations);
		}
	}

	/**
	 * changeAsync passes the totals of the first and second cash entries of its reply as these two
	 * values.
	 */
	@Override
	public void onChangeFinished(double noteAmount, double coinAmount) {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onChangeFinished(noteAmount, coinAmount);
		}
	}

	@Override
	public void onCoinBoxNeedRemoval() {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onCoinBoxNeedRemoval();
		}
	}

	@Override
	public void onCassetteRemovedInventory(List<DenominationDetail> denominations) {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onCassetteRemovedInventory(denominations);
		}
	}

	@Override
	public void onCassetteInsertedInventory(List<DenominationDetail> denominationsRemaining) {
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onCassetteInsertedInventory(denominationsRemaining);
		}
	}

	/**
	 * The last cash-out operation return yielded NotEnoughStock amount
	 * 
	 * @param actualChangeResultQtyStartCassettes
	 *            The change result quantity actual start cassettes.
	 * @param actualChangeResultQtyEndCassettes
	 *            The change result quantity actual end cassettes.
	 * @param errorAmount
	 *            Not used; the amount is recomputed from the cassettes.
	 */
	@Override
	public void onInventoryErrorNotEnoughCash(List<DenominationDetail> actualChangeResultQtyStartCassettes,
			List<DenominationDetail> actualChangeResultQtyEndCassettes, double errorAmount) {
		// Each list is totalled as value times quantity; for example, 5.0 x 4 + 1.0 x 10 gives
		// 30.0 for the start list, and the end list might give 10.0.
		double actualChangeResultAmountStartCassettes = 0;
		double actualChangeResultAmountEndCassettes = 0;

		for (DenominationDetail item : actualChangeResultQtyStartCassettes) {
			actualChangeResultAmountStartCassettes += (item.denominationValue * item.quantity);
		}
		for (DenominationDetail item : actualChangeResultQtyEndCassettes) {
			actualChangeResultAmountEndCassettes += (item.denominationValue * item.quantity);
		}

		// The difference is divided by 100 and compared with the amount kept after the last change
		// result 100: |30.0 - 10.0| = 20.0 becomes 0.2, and with error_100_Amount 12.5 the
		// reported amount is |0.2 - 12.5| = 12.3.
		double amountInCCModel = Math.abs(actualChangeResultAmountStartCassettes - actualChangeResultAmountEndCassettes);
		double amountMinorCurrency = amountInCCModel / 100;
		errorAmount = Math.abs(amountMinorCurrency - error_100_Amount);

		// Listeners get the original lists together with the recomputed amount, not the value the
		// caller passed in.
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onInventoryErrorNotEnoughCash(actualChangeResultQtyStartCassettes, actualChangeResultQtyEndCassettes,
					errorAmount);
		}
	}

	/**
	 * The last cash-out operation return yielded IncompleteChangeError amount
	 * 
	 * @param actualChangeResultAmountStartCashinBox
	 *            The change result actual start cash in box.
	 * @param actualChangeResultAmountEndCashinBox
	 *            The change result actual end cash in box.
	 */
	@Override
	public void onIncompleteChangeError(double actualChangeResultAmountStartCashinBox,
			double actualChangeResultAmountEndCashinBox) {
		double amountInCCModel = Math.abs((actualChangeResultAmountStartCashinBox
				- actualChangeResultAmountEndCashinBox) / 100);

		// Listeners receive the two amounts exactly as passed in, without scaling.
		for (IFCCListener ifccl : eventListeners) {
			ifccl.onIncompleteChangeError(actualChangeResultAmountStartCashinBox, actualChangeResultAmountEndCashinBox);
		}
	}

	/**
	 * Connect to FCC. Registers for events if not already registered.
	 */
	private void connectToFCC() throws ConnectorException {
		// Each pass probes status, reports it, registers for events and then chooses an exit by
		// the probed status. A failed probe or a failed registration restarts the pass after a
		// one-second pause.
		boolean continueLoop = true;
		// Set when the machine status has to be polled after connecting
		boolean pollStatus = false;

		while (continueLoop) {
			// Reset on every pass because a successful registration below raises the timeout to
			// one hour.
			fccSoapClient.setTimeOut(10000);
			StatusCode status = fccSoapClient.getStatus();

			// Error means the machine was not reached: listeners see CommunicationError with both
			// devices NotAvailable, and the loop retries without limit.
			if (status == StatusCode.Error) {
				onError(StatusCode.CommunicationError, "", "", "");
				onStatusChanged(StatusCode.CommunicationError);
				onStatusChanged(StatusCode.NotAvailable, DenominationType.Note, "");
				onStatusChanged(StatusCode.NotAvailable, DenominationType.Coin, "");

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// Idle is reported only if adjustTime succeeds; a failed adjustment is reported as
				// a communication error, but the pass still goes on to register.
				boolean bTime = fccSoapClient.adjustTime();
				if (bTime) {
					onStatusChanged(StatusCode.Idle);
					onStatusChanged(StatusCode.Idle, DenominationType.Note, "");
					onStatusChanged(StatusCode.Idle, DenominationType.Coin, "");
				} else {
					onError(StatusCode.CommunicationError, "", "", "");
					onStatusChanged(StatusCode.CommunicationError);
					onStatusChanged(StatusCode.NotAvailable, DenominationType.Note, "");
					onStatusChanged(StatusCode.NotAvailable, DenominationType.Coin, "");
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// Register to FCC to receive commands notification
			boolean bRegistered = fccSoapClient.register(fccEventClient.getIPAddress(), fccEventClient.getIPPort());
			// On success the event thread starts and the timeout becomes one hour. A Thread can be
			// started only once; every branch below ends the loop, but a second start() on the
			// same connector would throw IllegalThreadStateException here.
			if (bRegistered) {
				eventListenerThread.start();
				fccSoapClient.setTimeOut(60 * 60 * 1000);
			} else {
				// A registration failure restarts the whole pass, including the status probe.
				onError(StatusCode.UnableToRegister, "", "", "");
				onStatusChanged(StatusCode.UnableToRegister);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			}

			// The status probed at the top of this pass, before registration, decides how the loop
			// ends and whether status is polled afterwards.
			if (status == StatusCode.Idle) {
				onStatusChanged(StatusCode.Idle);
				onStatusChanged(StatusCode.Idle, DenominationType.Note, "");
				onStatusChanged(StatusCode.Idle, DenominationType.Coin, "");

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// Only this branch stores the inventory, and it does not start status polling
				// after the loop.
				dispensableInventory = fccSoapClient.getInventory();
				continueLoop = false;
			} else if (status == StatusCode.Initializing || status == StatusCode.Resetting
					|| status == StatusCode.WaitingInventory) {
				// Do nothing
				continueLoop = false;
			} else if (status == StatusCode.NotEnoughStock) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// A pending change is cancelled and a refill error is reported, then status is
				// polled asynchronously once the loop ends.
				cancelChangeAsync();
				onError(StatusCode.MachineRefillNeeded, "", "", "");
				continueLoop = false;
				pollStatus = true;
			} else if (status == StatusCode.WaitingCashoutRemoval) {
				// Only the general status is reported here; the per-device statuses stay as set
				// earlier in this pass.
				onStatusChanged(StatusCode.WaitingCashoutRemoval);
				continueLoop = false;
				pollStatus = true;
			} else {
				// Any other status is treated as needing a reset: listeners see Resetting, the
				// machine is reset synchronously, and status is polled afterwards.
				onStatusChanged(StatusCode.Resetting);
				onStatusChanged(StatusCode.Resetting, DenominationType.Note, "");
				onStatusChanged(StatusCode.Resetting, DenominationType.Coin, "");

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				fccSoapClient.reset("Initial reset");
				continueLoop = false;
				pollStatus = true;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}// While loop
		// Polling starts only after the loop, so any reset or cancel request has already been
		// sent.
		if (pollStatus) {
			getStatusAsync();
		}
	}

	/**
	 * Get the current status of the machine.
	 */
	private void getStatusAsync() throws ConnectorException {
		// Sends one status request. The callback reports the result and issues the next request
		// for every outcome except code 1, a null reply or a failure to send, so polling continues
		// until the machine reports code 1.
		try {
			BrueBoxSoapBinding binding = new BrueBoxSoapBinding(new IServiceEvents() {

				@Override
				public void Starting() {
				}

				@Override
				public void Completed(OperationResult result) {
					StatusResponseType srt = (StatusResponseType) result.getResult();
					if (srt != null) {

						if (srt.getResult().intValue() == 0) {
							// Codes are compared as strings; 0, 8 and 19 are shown as Idle but are
							// still polled again, and any other code is shown as Resetting.
							if (srt.getStatus().getCode().toString().equals("1")) {

								onStatusChanged(StatusCode.Idle);
								onStatusChanged(StatusCode.Idle, DenominationType.Note, "");
								onStatusChanged(StatusCode.Idle, DenominationType.Coin, "");
							} else {
								if (srt.getStatus().getCode().toString().equals("0")
										|| srt.getStatus().getCode().toString().equals("8")
										|| srt.getStatus().getCode().toString().equals("19")) {

									onStatusChanged(StatusCode.Idle);
									onStatusChanged(StatusCode.Idle, DenominationType.Note, "");
									onStatusChanged(StatusCode.Idle, DenominationType.Coin, "");

									// Each poll is a new request started from inside the previous
									// callback, with no delay between them.
									try {
										getStatusAsync();
									} catch (ConnectorException ex) {
										ex.printStackTrace();
									}
								} else {
									onStatusChanged(StatusCode.Resetting);
									onStatusChanged(StatusCode.Resetting, DenominationType.Note, "");
									onStatusChanged(StatusCode.Resetting, DenominationType.Coin, "");

									try {
										getStatusAsync();
									} catch (ConnectorException ex) {
										ex.printStackTrace();
									}
								}
							}

						} else {
							// A non-zero request result reports RequestReturnedError and Unknown
							// for both devices, then polls again.
							onStatusChanged(StatusCode.RequestReturnedError);
							onStatusChanged(StatusCode.Unknown, DenominationType.Note, "");
							onStatusChanged(StatusCode.Unknown, DenominationType.Coin, "");

							try {
								getStatusAsync();
							} catch (ConnectorException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}, this.fccEndpointURL, 60 * 60 * 1000);
			StatusOptionType statusOption = new StatusOptionType();
			// Status option type 0 is sent on every poll.
			statusOption.setType(BigInteger.valueOf(0));
			binding.GetStatusAsync(this.fccSoapClient.getId(), this.fccSoapClient.getSequenceNumber(), "",
					statusOption, null);
		} catch (Exception ex) {
			// Only failures while building or sending the request are thrown; problems in the
			// reply go to listeners instead.
			throw new ConnectorException("Error while communicating with FCC", ex, ErrorCode.CommunicationError);
		}
	}

	/**
	 * Resets the machine.
	 */
	private void resetMachineAsync(String reason) throws ConnectorException {
		try {
			new BrueBoxSoapBinding(new IServiceEvents() {

				@Override
				public void Starting() {
				}

				@Override
				public void Completed(OperationResult result) {
					// Exceptions inside the callback are swallowed, so a malformed reply produces
					// no event.
					try {
						ResetResponseType rrt = (ResetResponseType) result.getResult();

						// A zero result or a null reply reports nothing; 11 is reported as
						// ExclusiveError, and any other non-zero value as RequestReturnedError
						// with the code in the description.
						if (rrt != null && rrt.getResult().intValue() != 0) {
							StatusCode statusCode = StatusCode.RequestReturnedError;
							String errorDescription = "";

							if (rrt.getResult().intValue() != 11) {
								errorDescription = "Machine returned error code " + rrt.getResult().toString();
							} else {
								statusCode = StatusCode.ExclusiveError;
								errorDescription = "Exclusive error, Machine doesn't allow the operation";
							}

							onError(statusCode, rrt.getResult().toString(), errorDescription, "");
							onStatusChanged(statusCode);
						}
					} catch (Exception e) {
					}
				}
			}, this.fccEndpointURL, 60 * 60 * 1000).ResetOperationAsync(this.fccSoapClient.getId(),
					this.fccSoapClient.getSequenceNumber(), "");
		} catch (Exception ex) {
			throw new ConnectorException("Error while communicating with FCC", ex, ErrorCode.CommunicationError);
		}
	}

	/**
	 * Start deposit
	 */
	private void cashinAsync(double amountInCents) throws ConnectorException {
		try {
			new BrueBoxSoapBinding(new IServiceEvents() {

				@Override
				public void Starting() {
				}

				@Override
				public void Completed(OperationResult result) {
					// Start cash in
					StartCashinResponseType scri = (StartCashinResponseType) result.getResult();

					if (scri != null) {
						// On result 0 the sales total is refreshed with the scaled amount; a
						// failure there is only printed.
						if (scri.getResult().intValue() == 0) {
							try {
								fccSoapClient.refreshSalesTotal(amountInCents);
							} catch (ConnectorException e) {
								e.printStackTrace();
							}
						} else {
							// Non-zero results use the same mapping as resetMachineAsync: 11
							// becomes ExclusiveError, and others become RequestReturnedError.
							StatusCode statusCode = StatusCode.RequestReturnedError;
							String errorDescription = "";

							if (scri.getResult().intValue() != 11) {
								errorDescription = "Machine returned error code " + scri.getResult().toString();
							} else {
								statusCode = StatusCode.ExclusiveError;
								errorDescription = "Exclusive error, Machine doesn't allow the operation";
							}

							onError(statusCode, scri.getResult().toString(), errorDescription, "");
							onStatusChanged(statusCode);
						}
					}
				}
			}, this.fccEndpointURL, 60 * 60 * 1000).StartCashinOperationAsync(this.fccSoapClient.getId(),
					this.fccSoapClient.getSequenceNumber(), "", null, null);
		} catch (Exception ex) {
			throw new ConnectorException("Error while communicating with FCC", ex, ErrorCode.CommunicationError);
		}
	}

	/**
	 * Cancel deposit asynchronous.
	 */
	private void cancelCashinAsync() throws ConnectorException {
		// While the last status code is 13 or 1, no cancel is sent and nothing is reported to
		// listeners.
		if (lastStatusCode.equals("13") || lastStatusCode.equals("1")) {
			return;
		}
		try {
			new BrueBoxSoapBinding(new IServiceEvents() {

				@Override
				public void Starting() {
				}

				@Override
				public void Completed(OperationResult result) {
					CashinCancelResponseType ccrt = (CashinCancelResponseType) result.getResult();
					if (ccrt != null) {
						if (ccrt.getResult().intValue() != 0) {
							switch (ccrt.getResult().intValue()) {
							// Result 9 totals the first and second cash entries of the reply as
							// value times quantity, then reports NotEnoughStock followed by
							// onIncompleteChangeError with those two totals.
							case 9:
								double realChangeQtyStartCassettes = 0;
								double realChangeQtyEndCassettes = 0;

								// A missing cash entry leaves its matching total at 0.
								if (ccrt.getCash().size() > 0) {
									List<Denomination> realChangeQtyStartCassettesList = convertCashDenominations(((CashType) ccrt
											.getCash().get(0)).getDenomination());
									for (Denomination item : realChangeQtyStartCassettesList) {
										realChangeQtyStartCassettes += (item.denominationValue * item.quantity);
									}
								}
								if (ccrt.getCash().size() > 1) {
									List<Denomination> realChangeQtyEndCassettesList = convertCashDenominations(((CashType) ccrt
											.getCash().get(1)).getDenomination());
									for (Denomination item : realChangeQtyEndCassettesList) {
										realChangeQtyEndCassettes += (item.denominationValue * item.quantity);
									}
								}

								onError(StatusCode.NotEnoughStock, ccrt.getResult().toString(),
										"Machine returned error code " + ccrt.getResult().toString(), "");
								onIncompleteChangeError(realChangeQtyStartCassettes, realChangeQtyEndCassettes);
								break;
							case 11:
								onError(StatusCode.ExclusiveError, ccrt.getResult().toString(),
										"Exclusive error, Machine doesn't allow the operation", "");
								onStatusChanged(StatusCode.ExclusiveError);
								break;
							case 12:
								onError(StatusCode.DispenseChangeInconsistency, ccrt.getResult().toString(),
										"Machine returned error code " + ccrt.getResult().toString(), "");
								onStatusChanged(StatusCode.DispenseChangeInconsistency);
								break;
							// Codes not listed are sent as ChangeError to onError but as
							// RequestReturnedError to onStatusChanged.
							default:
								onError(StatusCode.ChangeError, ccrt.getResult().toString(),
										"Machine returned error code " + ccrt.getResult().toString(), "");
								onStatusChanged(StatusCode.RequestReturnedError);
								break;
							}
						}
					}
				}
			}, this.fccEndpointURL, 60 * 60 * 1000).CashinCancelOperationAsync(this.fccSoapClient.getId(),
					this.fccSoapClient.getSequenceNumber(), "");
		} catch (Exception ex) {
			throw new ConnectorException("Error while communicating with FCC", ex, ErrorCode.CommunicationError);
		}
	}

	/**
	 * End Deposit
	 */
	private void endCashinAsync() throws ConnectorException {
		try {
			new BrueBoxSoapBinding(new IServiceEvents() {

				@Override
				public void Starting() {
				}

				@Override
				public void Completed(OperationResult result) {
					// End cash in
					EndCashinResponseType ccrt = (EndCashinResponseType) result.getResult();
					if (ccrt != null) {
						if (ccrt.getResult().intValue() != 0) {
							// errors from ending the deposit are not reported
						}
					}
				}
			}, this.fccEndpointURL, 60 * 60 * 1000).EndCashinOperationAsync(this.fccSoapClient.getId(),
					this.fccSoapClient.getSequenceNumber(), "", null);
		} catch (Exception ex) {
			throw new ConnectorException("Error while communicating with FCC", ex, ErrorCode.CommunicationError);
		}
	}

	/**
	 * Start a change operation or, if amount is 0, ends the deposit in change.
	 */
	private void changeAsync(double amountInCents, String sOPtionType) throws ConnectorException {
		try {
			BrueBoxSoapBinding binding = new BrueBoxSoapBinding(new IServiceEvents() {

				@Override
				public void Starting() {
				}

				@Override
				public void Completed(OperationResult result) {
					ChangeResponseType crt = (ChangeResponseType) result.getResult();
					// Both flags are cleared on every reply, even a null one, before the result is
					// examined; this lets the next deposit event send another change request.
					isError100 = false;
					isChanging = false;
					if (crt != null) {
						// On success the first and second cash totals go to onChangeFinished; for
						// an entry with face values 500 x 2 and 100 x 3, convertCashDenominations
						// gives 5.0 x 2 + 1.0 x 3 = 13.0.
						if (crt.getResult().intValue() == 0) {
							double realChangeQtyStartCassettes = 0;
							double realChangeQtyEndCassettes = 0;
							if (crt.getCash().size() > 0) {
								List<Denomination> realChangeQtyStartCassettesList = convertCashDenominations(((CashType) crt
										.getCash().get(0)).getDenomination());
								for (Denomination item : realChangeQtyStartCassettesList) {
									realChangeQtyStartCassettes += (item.denominationValue * item.quantity);
								}
							}
							if (crt.getCash().size() > 1) {
								List<Denomination> realChangeQtyEndCassettesList = convertCashDenominations(((CashType) crt
										.getCash().get(1)).getDenomination());
								for (Denomination item : realChangeQtyEndCassettesList) {
									realChangeQtyEndCassettes += (item.denominationValue * item.quantity);
								}
							}
							onChangeFinished(realChangeQtyStartCassettes, realChangeQtyEndCassettes);
						} else {
							switch (crt.getResult().intValue()) {
							// Results 10 and 12 are handled the same way: NotEnoughStock, then
							// onIncompleteChangeError with the two cash totals.
							case 10:
								double realChangeQtyStartCassettes10Or12 = 0;
								double realChangeQtyEndCassettes10Or12 = 0;

								if (crt.getCash().size() > 0) {
									List<Denomination> realChangeQtyStartCassettesList = convertCashDenominations(((CashType) crt
											.getCash().get(0)).getDenomination());
									for (Denomination item : realChangeQtyStartCassettesList) {
										realChangeQtyStartCassettes10Or12 += (item.denominationValue * item.quantity);
									}
								}
								if (crt.getCash().size() > 1) {
									List<Denomination> realChangeQtyEndCassettesList = convertCashDenominations(((CashType) crt
											.getCash().get(1)).getDenomination());
									for (Denomination item : realChangeQtyEndCassettesList) {
										realChangeQtyEndCassettes10Or12 += (item.denominationValue * item.quantity);
									}
								}

								onError(StatusCode.NotEnoughStock, crt.getResult().toString(),
										"Machine returned error code " + crt.getResult().toString(), "");
								onIncompleteChangeError(realChangeQtyStartCassettes10Or12,
										realChangeQtyEndCassettes10Or12);
								break;
							case 100:
								double realChangeQtyStartCassettes100 = 0;
								double realChangeQtyEndCassettes100 = 0;
								if (crt.getCash().size() > 0) {
									List<Denomination> realChangeQtyStartCassettesList100 = convertCashDenominations(((CashType) crt
											.getCash().get(0)).getDenomination());
									for (Denomination item : realChangeQtyStartCassettesList100) {
										realChangeQtyStartCassettes100 += (item.denominationValue * item.quantity);
									}
								}
								if (crt.getCash().size() > 1) {
									List<Denomination> realChangeQtyEndCassettesList100 = convertCashDenominations(((CashType) crt
											.getCash().get(1)).getDenomination());
									for (Denomination item : realChangeQtyEndCassettesList100) {
										realChangeQtyEndCassettes100 += (item.denominationValue * item.quantity);
									}
								}

								// keep error amount
								error_10_Amount = requestedTransactionAmount;
								// The requested amount at this point is kept for
								// onInventoryErrorNotEnoughCash, which subtracts it from the
								// amount it computes.
								error_100_Amount = requestedTransactionAmount;

								// Set after the reply cleared it above, so it stays true until the
								// next change reply or a call to setIsError100.
								isError100 = true;

								try {
									// The one-second pause and the synchronous reset run on the
									// callback's thread before listeners are told; a reset failure
									// is only printed and reporting continues.
									Thread.sleep(1000);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}

								try {
									fccSoapClient.reset("Change Error Reset");
								} catch (ConnectorException ex) {
									ex.printStackTrace();
								}
								onError(StatusCode.DispenseChangeInconsistency, crt.getResult().toString(),
										"Machine returned error code " + crt.getResult().toString(), "");
								onStatusChanged(StatusCode.DispenseChangeInconsistency);
								onIncompleteChangeError(realChangeQtyStartCassettes100, realChangeQtyEndCassettes100);
								break;
							case 11:
								try {
									// Result 11 first sends a synchronous change cancel, then
									// reports ExclusiveError even if the cancel failed.
									fccSoapClient.cancelChange();
								} catch (ConnectorException ex1) {
									ex1.printStackTrace();
								}
								onError(StatusCode.ExclusiveError, crt.getResult().toString(),
										"Exclusive error, Machine doesn't allow the operation", "");
								onStatusChanged(StatusCode.ExclusiveError);
								break;
							// Result 1 reports nothing to listeners.
							case 1:
								break;
							case 12:
								double realChangeQtyStartCassettes10Or12_2 = 0;
								double realChangeQtyEndCassettes10Or12_2 = 0;

								if (crt.getCash().size() > 0) {
									List<Denomination> realChangeQtyStartCassettesList = convertCashDenominations(((CashType) crt
											.getCash().get(0)).getDenomination());
									for (Denomination item : realChangeQtyStartCassettesList) {
										realChangeQtyStartCassettes10Or12_2 += (item.denominationValue * item.quantity);
									}
								}
								if (crt.getCash().size() > 1) {
									List<Denomination> realChangeQtyEndCassettesList = convertCashDenominations(((CashType) crt
											.getCash().get(1)).getDenomination());
									for (Denomination item : realChangeQtyEndCassettesList) {
										realChangeQtyEndCassettes10Or12_2 += (item.denominationValue * item.quantity);
									}
								}

								onError(StatusCode.NotEnoughStock, crt.getResult().toString(),
										"Machine returned error code " + crt.getResult().toString(), "");
								onIncompleteChangeError(realChangeQtyStartCassettes10Or12_2,
										realChangeQtyEndCassettes10Or12_2);
								break;
							default:
								// Other codes report ChangeError to both onError and
								// onStatusChanged.
								onError(StatusCode.ChangeError, crt.getResult().toString(),
										"Machine returned error code " + crt.getResult().toString(), "");
								onStatusChanged(StatusCode.ChangeError);
								break;
							}
						}
					}
				}
			}, this.fccEndpointURL, 60 * 60 * 1000);
			CashinOptionType cashinOption = new CashinOptionType();
			// The option text must parse as an integer; otherwise BigInteger throws
			// NumberFormatException, which becomes a CommunicationError ConnectorException below.
			cashinOption.setType(new BigInteger(sOPtionType));
			// The amount goes out as text with two decimals in the US locale, so the separator is
			// a dot: 1000.0 becomes 1000.00.
			binding.ChangeOperationAsync(this.fccSoapClient.getId(), this.fccSoapClient.getSequenceNumber(), "",
					String.format(Locale.US, "%.2f", amountInCents), cashinOption, null, null);
		} catch (Exception ex) {
			throw new ConnectorException("Error while communicating with FCC", ex, ErrorCode.CommunicationError);
		}
	}

	/**
	 * Cancels the dispense.
	 */
	private void cancelChangeAsync() throws ConnectorException {
		try {
			new BrueBoxSoapBinding(new IServiceEvents() {

				@Override
				public void Starting() {
				}

				@Override
				public void Completed(OperationResult result) {
					ChangeCancelResponseType ccrt = (ChangeCancelResponseType) result.getResult();
					if (ccrt != null) {
						if (ccrt.getResult().intValue() != 0) {
							onError(StatusCode.RequestReturnedError, ccrt.getResult().toString(),
									"Machine returned error code " + ccrt.getResult().toString(), "");
							onStatusChanged(StatusCode.RequestReturnedError);
						}
					}
				}
			}, this.fccEndpointURL, 3600 * 1000).ChangeCancelOperationAsync(this.fccSoapClient.getId(),
					this.fccSoapClient.getSequenceNumber(), "", null);
		} catch (Exception ex) {
			throw new ConnectorException("Error while communicating with FCC", ex, ErrorCode.CommunicationError);
		}
	}

	/**
	 * Convert cash denominations from the service DenominationType list to
	 * Denomination
	 * 
	 * @param cashDenoms
	 *            list of service DenominationType cash denominations
	 * @return Denomination list
	 */
	private List<Denomination> convertCashDenominations(ArrayList<com.valvidex.fcc.service.DenominationType> cashDenoms) {
		List<Denomination> denoms = new ArrayList<Denomination>();
		// A null list gives an empty result.
		if (cashDenoms != null) {
			// Any exception while reading an entry ends the conversion and returns the entries
			// converted so far.
			try {
				for (com.valvidex.fcc.service.DenominationType cashDenom : cashDenoms) {
					// Only device ids 1 and 2 are kept, and both are converted the same way: face
					// value divided by 100 (500 becomes 5.0), with piece count and status copied;
					// entries with other ids are dropped.
					if (cashDenom.getDevid().intValue() == 1) {
						// Bill face value in minor currency units
						float denomValue = cashDenom.getFv().floatValue() / 100;
						int quantity = cashDenom.getPiece().intValue();
						int status = cashDenom.getStatus().intValue();
						denoms.add(new Denomination(denomValue, quantity, status));
					} else if (cashDenom.getDevid().intValue() == 2) {
						// Coin face value in minor currency units
						float denomValue = cashDenom.getFv().floatValue() / 100;
						int quantity = cashDenom.getPiece().intValue();
						int status = cashDenom.getStatus().intValue();
						denoms.add(new Denomination(denomValue, quantity, status));
					}
				}
			} catch (Exception ex) {
			}
		}
		return denoms;
	}

	/**
	 * Returns requested, deposited and balance to 0, but leaves isChanging, isError100 and the
	 * kept error amounts as they are.
	 */
	private void reinitializeTransaction() {
		depositedAmount = 0;
		depositBalance = 0;
		requestedTransactionAmount = 0;
	}
}
