package com.telbelia.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.AeviDeviceUtils;
import com.telbelia.helpers.Version;

/**
 * Represents a request from the merchant to check the status of a transaction.
 */
public class StatusRequest {

    /**
     * Sentinel returned by getTransactionIdFromIntent when no id is present, including when
     * createIntent was given a null id.
     */
    public static final String LAST_TRANSACTION = "-1";

    public static final Version COMPATIBILITY = new Version(2, 7, 0);

    private static final String PACKAGE_NAME = StatusRequest.class.getPackage().getName();

    /**
     * Keys derive from the package name, for example "com.telbelia.payment.STATUS" and
     * "com.telbelia.payment.ID". Moving the class changes them for both sides.
     */
    private static final String STATUS_ENTRY_POINT = PACKAGE_NAME + ".STATUS";

    private static final String KEY_TRANSACTION_ID = PACKAGE_NAME + ".ID";


    /**
     * This method creates the intent for checking the status of a transaction.
     *
     * @param context       the android context to launch the status of the transaction from
     * @param transactionId the transaction id for which the status needs to be retrieved
     * @return the intent to launch to obtain the transaction result
     */
    public static Intent createIntent(Context context, String transactionId) {
        // Same Albert restriction as ReceiptRequest; it is checked before the intent is built.
        if (AeviDeviceUtils.isAlbert() || AeviDeviceUtils.isAlbertEmulator()) {
            throw new IllegalStateException("This request is not supported on Albert");
        }
        Intent intent = new Intent(STATUS_ENTRY_POINT);
        Bundle requestBundle = new Bundle();
        requestBundle.putString(KEY_TRANSACTION_ID, transactionId);
        // The id is nested in a bundle keyed by this class's name; getTransactionIdFromIntent
        // reads it back from there.
        intent.putExtra(StatusRequest.class.getName(), requestBundle);
        return intent;
    }

    /**
     * Obtain the transaction id for a status request intent.
     *
     * @param intent the intent from the launch of the StatusRequest
     * @return the transaction id, or {@link #LAST_TRANSACTION} if none was set
     */
    public static String getTransactionIdFromIntent(Intent intent) {
        // getBundleExtra returns null when the intent lacks this bundle, and that null then throws
        // NullPointerException here.
        return intent.getBundleExtra(StatusRequest.class.getName()).getString(KEY_TRANSACTION_ID, LAST_TRANSACTION);
    }
}
