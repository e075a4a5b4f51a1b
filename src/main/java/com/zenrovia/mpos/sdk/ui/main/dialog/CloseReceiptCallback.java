package com.zenrovia.mpos.sdk.ui.main.dialog;

/**
 * Told when the receipt dialog is closed.
 */
public interface CloseReceiptCallback {
    void onClosedReceipt();
}
