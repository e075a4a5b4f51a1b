package com.zenrovia.mpos.sdk.ui;

import com.ixleria.mpos.domain.payment.EndPayment;

/**
 * UI handle<br>
 * this interface indicate method needed for the mpos sdk for displaying status in the android process application <br>
 */
public interface UIHandler {
    /**
     * Called before any notify method; without it the notify calls find no dialog manager and
     * their events are dropped.
     */
    void prepare();

    void notify(String message, String action);

    void notifyReceipt(EndPayment endPayment, String receiptMail, String receiptSMS, String transationMode);

    void notifyUIAskRestart(String message);

    void notifyUIRestart(String message);

    void notifyRemoveIntent();

    void setTransactionMode(String mode);

    void close();
}
