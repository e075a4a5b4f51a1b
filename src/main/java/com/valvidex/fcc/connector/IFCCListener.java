/*
 * Callback contract that a class implements to receive money, inventory, status and error events.
 * Each method gets its event as plain values or as lists of DenominationDetail. Overloads of
 * onStatusChanged and onError add detail in steps: denomination type, storage device name and
 * currency ISO code.
 */
package com.valvidex.fcc.connector;

import com.valvidex.fcc.helper.DenominationDetail;
import com.valvidex.fcc.helper.DenominationType;
import com.valvidex.fcc.helper.StatusCode;

import java.util.List;

/**
 * Interface used to inherite when using this project
 */
public interface IFCCListener {
    /**
     * The only callback declared to throw the checked ConnectorException, so an implementation can
     * report a failure back to the caller from here and nowhere else.
     */
    void onDepositedAmountChanged(double amount) throws ConnectorException;
    void onDispensedAmountChanged(double amount);
    void onCoinBoxNeedRemoval();
    /**
     * Receives the available denominations first, then the requested ones, then the amount to
     * dispense.
     */
    void onInventoryErrorNotEnoughCash(List<DenominationDetail> DisponibleDenominations,List<DenominationDetail> RequestedDenominations, double AmountToDispense);
    void onDepositDetailChanged(List<DenominationDetail> denominationDetails);
    void onDepositCountDetailChanged(List<DenominationDetail> denominationDetails);
    void onCassetteInsertedInventory(List<DenominationDetail> depositDenominationDetails);
    void onCassetteRemovedInventory(List<DenominationDetail> denominationDetails);
    void onStatusChanged(StatusCode status);
    void onStatusChanged(StatusCode status,DenominationType denominationType,String storageDeviceName);
    void onChangeFinished(double requestedChangeAmount,double givenAmount);
    void onIncompleteChangeError(double requestedChangeAmount, double givenAmount);
    void onError(StatusCode statusCode,String storageDeviceName,String errorCode,String errorDescription);
    void onError(StatusCode statusCode,String storageDeviceName,String errorCode,String errorDescription,DenominationType denominationType);
    void onError(StatusCode statusCode,String storageDeviceName,String errorCode,String errorDescription,DenominationType denominationType,String currencyIsoCode);
    void onReplenishDetailChanged(List<DenominationDetail> denominationDetails);
    void onErrorRecovered();
}
