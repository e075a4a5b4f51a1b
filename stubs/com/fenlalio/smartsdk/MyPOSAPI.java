// Stand-in for com.fenlalio.smartsdk.MyPOSAPI of the renamed myPOS Smart SDK (closed, not served by any registry).
// As the SDK does, it asks the terminal's payment app for the transaction with an activity intent; the app's
// answer (extras "status", "status_text") comes back through the caller's onActivityResult. Where no payment app
// is installed, starting the activity fails as it would on a device without one.
package com.fenlalio.smartsdk;

import android.app.Activity;
import android.content.Intent;

public class MyPOSAPI {
    static final String ACTION_PAYMENT = "com.fenlalio.smartsdk.action.PAYMENT";
    static final String ACTION_REFUND = "com.fenlalio.smartsdk.action.REFUND";

    private MyPOSAPI() {
    }

    public static void openPaymentActivity(Activity activity, MyPOSPayment payment, int requestCode) {
        Intent intent = new Intent(ACTION_PAYMENT);
        intent.putExtra("amount", payment.getProductAmount());
        intent.putExtra("currency", payment.getCurrency().getCode());
        intent.putExtra("foreign_transaction_id", payment.getForeignTransactionId());
        intent.putExtra("fixed_pinpad", payment.isFixedPinpad());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openRefundActivity(Activity activity, MyPOSRefund refund, int requestCode) {
        Intent intent = new Intent(ACTION_REFUND);
        intent.putExtra("amount", refund.getRefundAmount());
        intent.putExtra("currency", refund.getCurrency().getCode());
        intent.putExtra("foreign_transaction_id", refund.getForeignTransactionId());
        intent.putExtra("fixed_pinpad", refund.isFixedPinpad());
        activity.startActivityForResult(intent, requestCode);
    }
}
