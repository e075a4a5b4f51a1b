package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.BundleWrapper;

import java.util.Date;

/**
 * Represents the result of a transaction. 
 */
public class TransactionResult extends BundleWrapper {

    /**
     * These names are bundle keys. TIME_STAMP is read via name() and TRANSACTION_REFERENCES via
     * toString(), which are equal for these constants.
     */
    protected enum ResultOption {
        TRANSACTION_STATUS,
        TRANSACTION_ERROR_CODE,
        MERCHANT_ID,
        MERCHANT_NAME,
        TERMINAL_ID,
        TIME_STAMP,
        TRANSACTION_REFERENCES
    }

    /**
     * Null when the result was built from a bundle alone.
     */
    protected final AeviRequest aeviRequest;

    protected TransactionResult(AeviRequest aeviRequest, Bundle bundle) {
        super(bundle);
        this.aeviRequest = aeviRequest;
    }

    protected TransactionResult(Bundle bundle) {
        super(bundle);
        this.aeviRequest = null;
    }

    protected TransactionResult(AeviRequest aeviRequest) {
        this.aeviRequest = aeviRequest;
    }

    /**
     * Gets the original request where this request was initiated from.
     */
    public AeviRequest getOriginatingRequest() {
        return aeviRequest;
    }

    /**
     * Gets the status of the transaction after it attempted to finish. See {@link TransactionStatus} for details.
     *
     * @return the status of the transaction after it attempted to finish, never null
     */
    public TransactionStatus getTransactionStatus() {
        // A result with no stored status reads as CANCELLED, whereas ReceiptRequest defaults its
        // status to APPROVED.
        return BundleHelper.get(getBundle(), ResultOption.TRANSACTION_STATUS, TransactionStatus.class, TransactionStatus.CANCELLED);
    }

    /**
     * Gets the error code for the transaction if there is any. See {@link TransactionErrorCode} for details.
     *
     * @return the error code for the transaction, never null
     */
    public TransactionErrorCode getTransactionErrorCode() {
        return BundleHelper.get(getBundle(), ResultOption.TRANSACTION_ERROR_CODE, TransactionErrorCode.class, TransactionErrorCode.UNDEFINED);
    }

    /**
     * The unique id for the merchant.
     *
     * @return The merchant ID, or blank if the merchant ID couldn't be retrieved.
     */
    public String getMerchantId() {
        return BundleHelper.getString(getBundle(), ResultOption.MERCHANT_ID);
    }

    /**
     * This field contains the ID for the terminal that processed the transaction.
     *
     * @return The terminal_id, or blank if not set
     */
    public String getTerminalId() {
        return BundleHelper.getString(getBundle(), ResultOption.TERMINAL_ID);
    }

    /**
     * The timestamp of the transaction. Will never be null.
     *
     * @return The time the transaction was processed & the response was returned
     */
    public Date getTimeStamp() {
        // getLong returns 0 when the key is missing, so the date is then the epoch rather than
        // null.
        long timestamp = getBundle().getLong(ResultOption.TIME_STAMP.name());
        return new Date(timestamp);
    }

    /**
     * The transaction references that uniquely identify the transaction. Common transaction reference names can be
     * found in {@link TransactionReferences}.
     *
     * @return the transaction references that uniquely identify this transaction, empty if none were returned
     */
    public TransactionReferences getTransactionReferences() {
        // Never null; empty when the result carries no references bundle.
        return TransactionReferences.fromBundle(getBundle().getBundle(ResultOption.TRANSACTION_REFERENCES.toString()));
    }

    public static TransactionResult fromIntent(Intent intent) throws AeviRequestDataMissingException {

        // The originating request and the result bundle are both read from the same intent; the
        // result bundle sits under this class's name.
        AeviRequest aeviRequest = AeviRequest.fromIntent(intent);
        return new TransactionResult(aeviRequest, BundleHelper.bundleFromIntent(intent, TransactionResult.class.getName()));
    }

}
