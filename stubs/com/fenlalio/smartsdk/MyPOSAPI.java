// Stand-in for com.fenlalio.smartsdk.MyPOSAPI of the renamed myPOS Smart SDK (closed, not served by any registry).
// As the SDK does, it asks the terminal's payment app for the transaction with an activity intent; the app's
// answer (extras "status", "status_text") comes back through the caller's onActivityResult. Where no payment app
// is installed, starting the activity fails as it would on a device without one.
package com.fenlalio.smartsdk;

import android.app.Activity;

public class MyPOSAPI {
    static final String ACTION_PAYMENT = "com.fenlalio.smartsdk.action.PAYMENT";
    static final String ACTION_REFUND = "com.fenlalio.smartsdk.action.REFUND";

    private MyPOSAPI() {
    }

    public static void openPaymentActivity(Activity activity, MyPOSPayment payment, int requestCode) {
        activity.startActivityForResult(payment.intent(ACTION_PAYMENT), requestCode);
    }

    public static void openRefundActivity(Activity activity, MyPOSRefund refund, int requestCode) {
        activity.startActivityForResult(refund.intent(ACTION_REFUND), requestCode);
    }
}
