/*
 * Parses the receipt JSON into an EndPayment when the dialog is built and derives both the title
 * and the body from it. A missing argument bundle or receipt string falls back to a generic title
 * and an empty body. The Done button only dismisses the dialog. The callback fires from onDismiss,
 * so it runs however the dialog is closed, not just from the button.
 */
package com.zenrovia.mpos.sdk.ui.main.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixleria.mpos.domain.payment.EndPayment;
import com.zenrovia.mpos.sdk.MTransaction;
import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.util.Json;
import com.zenrovia.mpos.sdk.util.Payment;

/**
 * Shows the receipt of a finished payment (arguments: MPOS_RECEIPT, the EndPayment as JSON, and
 * TRANSACTION_MODE), titled with its outcome; closing it tells the CloseReceiptCallback.
 */
public class ReceiptDialog extends DialogFragment {

    private CloseReceiptCallback onCloseReceiptCallback;

    public void setOnCloseReceiptCallback(CloseReceiptCallback callback) {
        this.onCloseReceiptCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An absent arguments bundle is replaced by an empty one, so the lookups below return null
        // instead of throwing.
        Bundle args = (getArguments() == null) ? new Bundle() : getArguments();
        String json = args.getString("MPOS_RECEIPT");
        EndPayment endPayment = (json == null) ? null : Json.gsonFromJson(json, EndPayment.class);
        // With no receipt JSON the title is the generic receipt label; otherwise Payment builds it
        // from the payment's outcome.
        String title = (endPayment == null) ? getActivity().getString(R.string.recu_payment)
                : Payment.getEndPaymentMessage(endPayment, getActivity());
        // Calling equalsIgnoreCase on the constant makes a missing mode count as not test; the
        // match ignores letter case.
        if (MTransaction.MODE_TEST.equalsIgnoreCase(args.getString("TRANSACTION_MODE"))) {
            title = title + " (TEST)";
        }
        // An empty body rather than null when there is no payment or it carries no receipt text.
        String receipt = (endPayment == null || endPayment.getReceipt() == null) ? "" : endPayment.getReceipt();
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(receipt)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first so DialogFragment finishes its own dismissal before the callback. A
        // null callback is simply skipped.
        super.onDismiss(dialog);
        if (onCloseReceiptCallback != null) {
            onCloseReceiptCallback.onClosedReceipt();
        }
    }
}
