/*
 * Callback contract for a component that follows the cash machine. Two property pairs hold the
 * last status code and an error-100 flag. The remaining methods are handlers notified of
 * inventory, deposit, replenishment, dispense, change, status and error events. Amounts arrive as
 * doubles and denomination breakdowns as lists of DenominationDetail.
 */
package com.valvidex.fcc.client;

import com.valvidex.fcc.connector.ConnectorException;
import com.valvidex.fcc.helper.DenominationDetail;
import com.valvidex.fcc.helper.DenominationType;
import com.valvidex.fcc.helper.StatusCode;

import java.util.List;

/**
 * FCCManager
 * 
 */
public interface IFCCManager {

	// ////////////////////////////////////////////////
	// Properties
	// ////////////////////////////////////////////////

	public String getLastStatusCode();

	public void setLastStatusCode(String lastStatusCode);

	public boolean getIsError100();

	public void setIsError100(boolean isError100);

	// ////////////////////////////////////////////////
	// Methods -> Event Handlers
	// ////////////////////////////////////////////////

	public void onCassetteInsertedInventory(
			List<DenominationDetail> denominations);

	public void onCassetteRemovedInventory(
			List<DenominationDetail> denominations);

	/**
	 * The only handler declared to throw ConnectorException.
	 */
	public void onDepositedAmountChanged(double depositedAmount)
			throws ConnectorException;

	public void onDepositDetailChanged(List<DenominationDetail> denominations);

	public void onDepositCountDetailChanged(
			List<DenominationDetail> denominations);

	public void onReplenishDetailChanged(List<DenominationDetail> denominations);

	public void onDispensedAmountChanged(double dispensedAmount);

	public void onChangeFinished(double changeAmount, double machineAmount);

	public void onStatusChanged(StatusCode newStatus);

	public void onStatusChanged(StatusCode newStatus,
			DenominationType denomination, String message);

	public void onErrorRecovered();

	/**
	 * Notes and coins arrive as separate lists, alongside the amount that could not be dispensed.
	 */
	public void onInventoryErrorNotEnoughCash(
			List<DenominationDetail> notes, List<DenominationDetail> coins,
			double notDispensedAmount);

	public void onIncompleteChangeError(double requestedAmount,
			double dispensedAmount);

	public void onCoinBoxNeedRemoval();

	public void onError(StatusCode fccState, String errorCode,
			String errorText, String errorLocation);

	/**
	 * Each onError overload repeats the previous one and appends one more trailing argument: first
	 * the denomination, then a module id.
	 */
	public void onError(StatusCode fccState, String errorCode,
			String errorText, String errorLocation,
			DenominationType denomination);

	public void onError(StatusCode fccState, String errorCode,
			String errorText, String errorLocation,
			DenominationType denomination, String moduleId);
}
