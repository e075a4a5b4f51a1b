/*
 * Implements UIHandler by packing each notification into an Intent and posting it to the
 * DialogManager currently held by the Injector, so callers never touch dialogs or the UI thread
 * directly. prepare must run first to register a manager; before that, or after close, getOrNull
 * yields null and notifications are dropped. The stored transaction mode is attached only to
 * notify intents, while receipts carry the mode passed in.
 */
package com.zenrovia.mpos.sdk.ui.main;

import android.content.Intent;

import com.ixleria.mpos.domain.payment.EndPayment;
import com.zenrovia.mpos.sdk.MTransaction;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.ui.UIHandler;
import com.zenrovia.mpos.sdk.util.Json;
import com.zenrovia.mpos.sdk.util.logs.Log;

public class UIBufferedHandler implements UIHandler {

    private final static String TAG = UIBufferedHandler.class.getSimpleName();

    /**
     * Defaults to production and is reset to it by close, so a test mode set during one session
     * does not carry into the next.
     */
    private String transactionMode = MTransaction.MODE_PRODUCTION;

    @Override
    public void prepare() {
        Log.v(TAG, "prepare DialogManager");
        // The new manager starts its own dispatcher in its constructor.
        DialogManager dialogManager = new DialogManager();
        Injector.add(dialogManager);
    }

    public void notify(String message, String action) {
        Log.i(TAG, "::: notify ::: " + action);
        Intent intent = new Intent(action);
        intent.putExtra(MposUIAction.EXTRA_MESSAGE, message);
        intent.putExtra(MposUIAction.TRANSACTION_MODE, transactionMode);

        DialogManager dialogManager = Injector.getOrNull(DialogManager.class);
        if (dialogManager != null) {
            dialogManager.post(intent);
        }
    }

    @Override
    public void notifyReceipt(EndPayment endPayment, String receiptMail, String receiptSMS, String transactionMode) {
        Intent intent = new Intent(MposUIAction.ACTION_SHOW_RECEIPT);
        // The payment result travels as a JSON string extra so it fits in the intent's Bundle.
        String endPaymentJsonStr = Json.gsonToJson(endPayment);
        intent.putExtra(MposUIAction.EXTRA_RECEIPT, endPaymentJsonStr);
        intent.putExtra(MposUIAction.EXTRA_RECEIPT_MAIL, receiptMail);
        intent.putExtra(MposUIAction.EXTRA_RECEIPT_PHONE, receiptSMS);
        intent.putExtra(MposUIAction.EXTRA_RECEIPT_SHOW_NOT_SEND, true);
        intent.putExtra(MposUIAction.TRANSACTION_MODE, transactionMode);

        DialogManager dialogManager = Injector.getOrNull(DialogManager.class);
        if (dialogManager != null) {
            dialogManager.post(intent);
        }
    }


    /**
     * Neither restart notice carries the transaction mode.
     */
    @Override
    public void notifyUIAskRestart(String message) {
        Intent intent = new Intent(MposUIAction.ACTION_ASK_FORCE_UPDATE);
        intent.putExtra(MposUIAction.EXTRA_MESSAGE, message);

        DialogManager dialogManager = Injector.getOrNull(DialogManager.class);
        if (dialogManager != null) {
            dialogManager.post(intent);
        }
    }

    @Override
    public void notifyUIRestart(String message) {
        Intent intent = new Intent(MposUIAction.ACTION_UPDATING);
        intent.putExtra(MposUIAction.EXTRA_MESSAGE, message);

        DialogManager dialogManager = Injector.getOrNull(DialogManager.class);
        if (dialogManager != null) {
            dialogManager.post(intent);
        }
    }

    @Override
    public void notifyRemoveIntent() {
        DialogManager dialogManager = Injector.getOrNull(DialogManager.class);
        if (dialogManager != null) {
            // Only clears queued intents; dialogs already on screen stay.
            dialogManager.removeAllIntent();
        }
    }

    @Override
    public void close() {
        Log.d(TAG, "close DialogManager");
        Injector.remove(DialogManager.class);
        setTransactionMode(MTransaction.MODE_PRODUCTION);
    }

    @Override
    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }


}
