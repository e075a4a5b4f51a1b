/*
 * Wraps a BrueBoxSoapBinding service so a caller can drive the cash machine through plain method
 * calls: read its status and inventory, set its clock, register for events, reset it, report a
 * sales total, and start, end or cancel cash-in and change operations. Each operation method
 * builds its request and passes getId() as the first argument (reset passes the certificate id
 * instead) plus a fresh getSequenceNumber() value. It then turns the numeric result into a
 * boolean, a StatusCode or an Inventory, with FCC_SUCCESS (0) as the only success. Any exception
 * from the call or from reading the reply is rethrown as a ConnectorException with
 * ErrorCode.CommunicationError. getStatus is the only method that updates the cached fccStatus and
 * fccState fields.
 */
package com.valvidex.fcc.client;

import static com.valvidex.fcc.client.GloryConstant.FCC_MAX_SESSIONS_REACHED_ERROR;
import static com.valvidex.fcc.client.GloryConstant.FCC_SUCCESS;

import com.valvidex.fcc.connector.ConnectorException;
import com.valvidex.fcc.connector.ErrorCode;
import com.valvidex.fcc.helper.Denomination;
import com.valvidex.fcc.helper.DeviceStatus;
import com.valvidex.fcc.helper.Inventory;
import com.valvidex.fcc.helper.StatusCode;
import com.valvidex.fcc.service.AdjustTimeDateType;
import com.valvidex.fcc.service.AdjustTimeResponseType;
import com.valvidex.fcc.service.AdjustTimeTimeType;
import com.valvidex.fcc.service.BrueBoxSoapBinding;
import com.valvidex.fcc.service.CashType;
import com.valvidex.fcc.service.CashinCancelResponseType;
import com.valvidex.fcc.service.CashinOptionType;
import com.valvidex.fcc.service.ChangeCancelResponseType;
import com.valvidex.fcc.service.ChangeResponseType;
import com.valvidex.fcc.service.DenominationType;
import com.valvidex.fcc.service.EndCashinResponseType;
import com.valvidex.fcc.service.InventoryOptionType;
import com.valvidex.fcc.service.InventoryResponseType;
import com.valvidex.fcc.service.RefreshSalesTotalResponseType;
import com.valvidex.fcc.service.RegisterEventResponseType;
import com.valvidex.fcc.service.ResetResponseType;
import com.valvidex.fcc.service.StartCashinResponseType;
import com.valvidex.fcc.service.StatusOptionType;
import com.valvidex.fcc.service.StatusResponseType;
import com.valvidex.fcc.service.UnRegisterEventResponseType;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FCCSoapClient {

	/***** Fields *****/
	private int messageSequence;
	private IFCCManager manager;
	/**
	 * Created once in the constructor from the caller's URL; every operation method and the
	 * timeout accessors go through this one binding.
	 */
	private BrueBoxSoapBinding brueBoxService;

	/***** Properties *****/

	// FCC status
	private DeviceStatus fccStatus;
	// FCC general status
	private StatusCode fccState;

	/**
	 * Null until the first successful getStatus call, because that is the only place it is
	 * assigned; afterwards it holds the last mapped value, not a live reading.
	 */
	public DeviceStatus getFCCStatus() {
		return fccStatus;
	}

	/**
	 * Same lifetime as getFCCStatus: set only by getStatus, and left unchanged when the device
	 * answers with a non-success result.
	 */
	public StatusCode getFCCState() {
		return fccState;
	}

	/**
	 * The binding is built right away, so any failure while creating it surfaces here as a
	 * ConnectorException with ErrorCode.SoapClientInitializationError rather than on the first
	 * request; the null first argument is passed to BrueBoxSoapBinding as it stands.
	 */
	public FCCSoapClient(IFCCManager manager, String url)
			throws ConnectorException {
		this.manager = manager;
		try {
			brueBoxService = new BrueBoxSoapBinding(null, url);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new ConnectorException(
					"Error initializing soap client",
					exception,
					ErrorCode.SoapClientInitializationError);
		}
	}

	/**
	 * Passed straight to the single binding that every operation method uses.
	 */
	public void setTimeOut(int timeOut) {
		brueBoxService.setTimeOut(timeOut);
	}

	public int getTimeOut() {
		return brueBoxService.getTimeOut();
	}

	/***** Methods *****/

	public String getId() {
		// hh is the 12-hour clock hour, so at 13:05:09 this returns "010509", the same as at
		// 01:05:09; two calls within one second return the same string.
		DateFormat time = new SimpleDateFormat("hhmmss");
		return time.format(new Date());
	}

	/**
	 * Builds a 10-digit value from the yyMMdd date and a zero-padded counter, e.g. the sixth call
	 * gives the six date digits followed by "0006". messageSequence starts at 0 and only ever
	 * increments, so the count does not restart when the date changes, and past 9999 the pattern
	 * "0000" prints five digits, making the value 11 characters long.
	 */
	public String getSequenceNumber() {
		messageSequence++;
		Format formatter = new SimpleDateFormat("yyMMdd");
		String date = formatter.format(new Date());
		Format decimalFormat = new DecimalFormat("0000");
		String sequence = decimalFormat.format(messageSequence);
		return date + sequence;
	}

	/**
	 * Get state of the fcc.
	 * 
	 * @return
	 * @throws ConnectorException
	 */
	public StatusCode getStatus() throws ConnectorException {
		// Requests the status with option type 0 and maps the reply's status code onto StatusCode;
		// each success case also updates fccStatus and fccState before returning.
		try {
			StatusOptionType statusoption = new StatusOptionType();
			// 0 is the value GloryConstant names FCC_REQ_GETST_WITHOUT_CASH.
			statusoption.setType(BigInteger.valueOf(0));
			StatusResponseType response = this.brueBoxService.GetStatus(this
					.getId(), this.getSequenceNumber(), "", statusoption, null);
			// Only a success result reaches the mapping; any other result returns StatusCode.Error
			// and leaves both cached fields at their previous values.
			if (response.getResult().intValue() == FCC_SUCCESS) {
				// Codes 13 and 30 are the only ones that set DeviceStatus.Error; codes 4 and 17
				// both map to Counting, and codes not listed (such as 22 or 25) fall to default
				// and set both fields to Unknown.
				switch (response.getStatus().getCode().intValue()) {
				case 0:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.Initializing;
					return StatusCode.Initializing;
				case 1:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.Idle;
					return StatusCode.Idle;
				case 2:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.StartingChange;
					return StatusCode.StartingChange;
				case 3:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.WaitingCashInsertion;
					return StatusCode.WaitingCashInsertion;
				case 4:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.Counting;
					return StatusCode.Counting;
				case 5:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.Dispensing;
					return StatusCode.Dispensing;
				case 6:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.WaitingRejectRemoval;
					return StatusCode.WaitingRejectRemoval;
				case 7:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.WaitingCashoutRemoval;
					return StatusCode.WaitingCashoutRemoval;
				case 8:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.Resetting;
					return StatusCode.Resetting;
				case 9:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.CancelingChange;
					return StatusCode.CancelingChange;
				case 10:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.CalculatingChange;
					return StatusCode.CalculatingChange;
				case 11:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.CancelingDeposit;
					return StatusCode.CancelingDeposit;
				case 12:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.Collecting;
					return StatusCode.Collecting;
				case 13:
					fccStatus = DeviceStatus.Error;
					fccState = StatusCode.Error;
					return StatusCode.Error;
				case 14:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.UploadingFirmware;
					return StatusCode.UploadingFirmware;
				case 15:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.ReadingLog;
					return StatusCode.ReadingLog;
				case 16:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.WaitingReplenishment;
					return StatusCode.WaitingReplenishment;
				case 17:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.Counting;
					return StatusCode.Counting;
				case 18:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.Unlocking;
					return StatusCode.Unlocking;
				case 19:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.WaitingInventory;
					return StatusCode.WaitingInventory;
				case 20:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.FixingDepositAmount;
					return StatusCode.FixingDepositAmount;
				case 21:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.FixingDispenseAmount;
					return StatusCode.FixingDispenseAmount;
				case 23:
					fccStatus = DeviceStatus.Online;
					fccState = StatusCode.NotEnoughStock;
					return StatusCode.NotEnoughStock;
				case 30:
					fccStatus = DeviceStatus.Error;
					fccState = StatusCode.WaitingErrorRecovery;
					return StatusCode.WaitingErrorRecovery;
				default:
					fccStatus = DeviceStatus.Unknown;
					fccState = StatusCode.Unknown;
					return StatusCode.Unknown;
				}
			} else if (response.getResult().intValue() == 11) {
				return StatusCode.Error;
			} else {
				return StatusCode.Error;
			}
		} catch (Exception exception) {
			// Any exception thrown inside the try, from the call itself or from reading the reply,
			// is reported as CommunicationError with the original as cause.
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * Adjust time FCC-POS.
	 * 
	 * @return
	 * @throws ConnectorException
	 */
	public boolean adjustTime() throws ConnectorException {
		// Sends the local clock as separate hour, minute, second, day, month and year fields, and
		// returns true only on FCC_SUCCESS.
		try {
			AdjustTimeTimeType timeType = new AdjustTimeTimeType();
			timeType.setHour(BigInteger.valueOf(Calendar.getInstance().get(
					Calendar.HOUR_OF_DAY)));
			// Fields 12 and 13 are the Calendar.MINUTE and Calendar.SECOND indexes; each field is
			// read from its own Calendar.getInstance() call.
			timeType.setMinute(BigInteger.valueOf(Calendar.getInstance().get(
					12)));
			timeType.setSecond(BigInteger.valueOf(Calendar.getInstance().get(
					13)));

			AdjustTimeDateType dateType = new AdjustTimeDateType();
			dateType.setDay(BigInteger.valueOf(Calendar.getInstance()
					.get(Calendar.DAY_OF_MONTH)));
			// Calendar months are zero-based
			dateType.setMonth(BigInteger.valueOf(Calendar.getInstance().get(
					Calendar.MONTH) + 1));
			dateType.setYear(BigInteger.valueOf(Calendar.getInstance().get(
					Calendar.YEAR)));

			AdjustTimeResponseType response = brueBoxService
					.AdjustTimeOperation(this.getId(),
							this.getSequenceNumber(), "", dateType, timeType);
			if (response.getResult().intValue() == FCC_SUCCESS) {
				return true;
			} else {
				response.getResult().intValue();
				return false;
			}
		} catch (Exception exception) {
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * RegisterEventHandler to GloryService.
	 * 
	 * @param certificateId
	 * @param eventType
	 * @return
	 * @throws ConnectorException
	 */
	public boolean register(String certificateId, int eventType)
			throws ConnectorException {
		try {
			// The three trailing null arguments are passed as they stand, and eventType is sent as
			// a BigInteger, so any int value is accepted locally.
			RegisterEventResponseType response = brueBoxService
					.RegisterEventOperation(this.getId(),
							this.getSequenceNumber(), "", certificateId,
							BigInteger.valueOf(eventType), null, null, null);
			if (response.getResult().intValue() == FCC_SUCCESS) {
				return true;
			} else if (response.getResult().intValue() == FCC_MAX_SESSIONS_REACHED_ERROR) {
				return false;
			} else {
				response.getResult().intValue();
				return false;
			}
		} catch (Exception exception) {
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * Unregister event.
	 * 
	 * @param certificateId
	 * @param eventType
	 * @return
	 * @throws ConnectorException
	 */
	public boolean unRegister(String certificateId, int eventType)
			throws ConnectorException {
		try {
			// Takes the same certificate id and event type as register; only FCC_SUCCESS returns
			// true.
			UnRegisterEventResponseType response = brueBoxService
					.UnRegisterEventOperation(this.getId(), this
							.getSequenceNumber(), "", certificateId,
							BigInteger.valueOf(eventType));
			if (response.getResult().intValue() == FCC_SUCCESS) {
				return true;
			} else {
				response.getResult().intValue();
				return false;
			}
		} catch (Exception exception) {
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * Drive system reset
	 * 
	 * @param certificateId
	 * @return
	 * @throws ConnectorException
	 */
	public boolean reset(String certificateId) throws ConnectorException {
		try {
			// Unlike the other operations, the first argument is the caller's certificateId rather
			// than getId(); the sequence number still advances.
			ResetResponseType response = brueBoxService.ResetOperation(
					certificateId, this.getSequenceNumber(), "");
			if (response.getResult().intValue() == FCC_SUCCESS) {
				return true;
			} else {
				response.getResult().intValue();
				return false;
			}
		} catch (Exception exception) {
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * Get Inventory from device.
	 * 
	 * @return
	 * @throws ConnectorException
	 */
	public Inventory getInventory() throws ConnectorException {
		// Returns null on any non-success result, so callers must tell null (request refused)
		// apart from an Inventory with empty lists (success, but nothing matched in
		// convertInventory).
		try {
			InventoryOptionType inventoryoption = new InventoryOptionType();
			// 0 is the value GloryConstant names FCC_REQ_All_INV.
			inventoryoption.setType(BigInteger.valueOf(0));
			InventoryResponseType response = brueBoxService
					.InventoryOperation(
							this.getId(),
							this.getSequenceNumber(),
							"", inventoryoption);
			if (response.getResult().intValue() == FCC_SUCCESS) {
				return convertInventory(response);
			} else {
				response.getResult().intValue();

				return null;
			}
		} catch (Exception exception) {
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * Refresh sales amount.
	 * 
	 * @param totalAmount
	 * @return
	 * @throws ConnectorException
	 */
	public boolean refreshSalesTotal(double totalAmount)
			throws ConnectorException {
		try {
			// Locale.US fixes the decimal point, so 12.5 is sent as "12.50" even where the default
			// locale would print a comma; extra decimals are rounded, e.g. 3.456 becomes "3.46".
			RefreshSalesTotalResponseType response = brueBoxService
					.RefreshSalesTotalOperation(this.getId(), this
							.getSequenceNumber(), "", String.format(Locale.US,
							"%.2f", totalAmount));
			if (response.getResult().intValue() == FCC_SUCCESS) {
				return true;
			} else {
				response.getResult().intValue();
				return false;
			}
		} catch (Exception exception) {
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * Start cash-in.
	 * 
	 * @return
	 * @throws ConnectorException
	 */
	public boolean startCashin() throws ConnectorException {
		try {
			StartCashinResponseType response = brueBoxService
					.StartCashinOperation(this.getId(), this
							.getSequenceNumber(), "", null, null);
			if (response.getResult().intValue() == FCC_SUCCESS) {
				return true;
			} else {
				response.getResult().intValue();
				return false;
			}
		} catch (Exception exception) {
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * End cash-in session.
	 * 
	 * @return
	 * @throws ConnectorException
	 */
	public boolean endCashin() throws ConnectorException {
		try {
			EndCashinResponseType response = brueBoxService
					.EndCashinOperation(this.getId(), this
							.getSequenceNumber(), "", null);
			if (response.getResult().intValue() == FCC_SUCCESS) {
				return true;
			} else {
				response.getResult().intValue();
				return false;
			}
		} catch (Exception exception) {
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * Cancel current cash-in session.
	 * 
	 * @return
	 * @throws ConnectorException
	 */
	public boolean cancelCashIn() throws ConnectorException {
		try {
			// This call has no empty-string argument between the sequence number and the trailing
			// null, unlike the other operations.
			CashinCancelResponseType response = brueBoxService
					.CashinCancelOperation(this.getId(), this
							.getSequenceNumber(), null);
			if (response.getResult().intValue() == FCC_SUCCESS) {
				return true;
			} else {
				response.getResult().intValue();
				return false;
			}
		} catch (Exception exception) {
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * Dispense specific amount.
	 * 
	 * @return
	 * @throws ConnectorException
	 */
	public boolean startChange(double amount, String type)
			throws ConnectorException {
		try {
			// type must be a decimal integer string; null or text such as "A" makes the BigInteger
			// constructor throw, which the catch turns into a CommunicationError
			// ConnectorException.
			CashinOptionType cashinoption = new CashinOptionType();
			cashinoption.setType(new BigInteger(type));
			// The amount is formatted as in refreshSalesTotal, e.g. 7.5 is sent as "7.50".
			ChangeResponseType response = brueBoxService.ChangeOperation(this
					.getId(), this.getSequenceNumber(), "", String.format(Locale.US,
					"%.2f", amount), cashinoption, null, null);
			if (response.getResult().intValue() == FCC_SUCCESS) {
				return true;
			} else {
				response.getResult().intValue();
				return false;
			}
		} catch (Exception exception) {
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * Cancel dispensing.
	 * 
	 * @return
	 * @throws ConnectorException
	 */
	public boolean cancelChange() throws ConnectorException {
		try {
			ChangeCancelResponseType response = brueBoxService
					.ChangeCancelOperation(this.getId(), this
							.getSequenceNumber(), "", null);
			if (response.getResult().intValue() == FCC_SUCCESS) {
				return true;
			} else {
				response.getResult().intValue();
				return false;
			}
		} catch (Exception exception) {
			throw new ConnectorException(exception.toString(), exception,
					ErrorCode.CommunicationError);
		}
	}

	/**
	 * Only cash entries of type 4 (the value GloryConstant names FCC_RES_DISPENSABLE_INV) are
	 * read; within them, denominations with devid 1 go to the notes list and devid 2 to the coins
	 * list, and any other devid is ignored.
	 */
	private Inventory convertInventory(InventoryResponseType response) {
		Inventory inventory = new Inventory();
		// A null response yields an empty Inventory rather than null.
		if (response != null) {
			// Both counters persist across all cash entries, so each list is capped at 8 entries
			// in total, not 8 per entry.
			int notesCount = 0;// RBW100
			int coinsCount = 0;// RCW100
			for (CashType cash : response.getCash()) {
				if (cash.getType().intValue() == 4) {
					ArrayList<DenominationType> denominations = cash
							.getDenomination();
					// A cash entry with zero or one denomination is skipped entirely, so a lone
					// denomination is never added.
					if (denominations.size() > 1) {
						for (DenominationType denomination : denominations) {
							if (denomination.getDevid().intValue() == 1) {
								// break leaves the whole denomination loop, not just this device,
								// so once notes reach 8 any later coin entries in the same cash
								// entry are skipped too; the coin cap below behaves the same way
								// for notes.
								if (notesCount >= 8)
									break;
								// Face value is divided by 100, so an fv of 500 becomes 5.0 and 25
								// becomes 0.25.
								double fv = denomination.getFv().doubleValue() / 100;
								int piece = denomination.getPiece().intValue();
								int status = denomination.getStatus()
										.intValue();
								Denomination tempDenomination = new Denomination(
										fv, piece, status);
								inventory.getNotesList().add(tempDenomination);
								notesCount += 1;
							} else if (denomination.getDevid().intValue() == 2) {
								if (coinsCount >= 8)
									break;
								double fv = denomination.getFv().doubleValue() / 100;
								int piece = denomination.getPiece().intValue();
								int status = denomination.getStatus()
										.intValue();
								Denomination tempDenomination = new Denomination(
										fv, piece, status);
								inventory.GetCoinsList().add(tempDenomination);
								coinsCount += 1;
							}
						}
					}

				}
			}
		}
		return inventory;
	}

}
