/*
 * Builds a request to print a receipt, keeping every field in the bundle inherited from
 * AeviRequest under the keys named by the private RequestOption constants. There are two
 * factories: one takes an amount, currency and payment method, and the other copies transaction
 * references that must hold a receipt entry. Both factories reject Albert devices and emulators
 * before building anything. Setters validate, write through BundleHelper and return this for
 * chaining, while getters read the same keys back. fromIntent rebuilds a request from the bundle
 * stored under this class's name, skipping both the device check and validation.
 */
package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.AeviDeviceUtils;
import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.StringUtils;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Represents a request from a merchant to have a receipt printed for an (out of band) transaction. This request type is
 * not supported on Albert.
 */
public class ReceiptRequest extends AeviRequest {

    public static final Version COMPATIBILITY = new Version(2, 7, 0);

    /**
     * The constant names act as bundle keys, and REFERENCE_NUMBERS is used directly through
     * toString(), so renaming a constant changes where its value is stored and read.
     */
    private enum RequestOption {
        AMOUNT,
        TIP_AMOUNT,
        CASH_OUT_AMOUNT,
        CURRENCY,
        PAYMENT_METHOD,
        TRANSACTION_STATUS,
        REFERENCE_NUMBERS
    }

    /**
     * Wraps an existing bundle as-is with no validation; fromIntent is its caller here.
     */
    protected ReceiptRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Create a receipt request with the amount, currency and payment method.
     *
     * @param amount        the base amount
     * @param currency      the currency, ISO 4217 compliant
     * @param paymentMethod the payment method used
     */
    public static ReceiptRequest createReceiptRequest(BigDecimal amount, Currency currency, String paymentMethod) {
        // The device check runs before construction, so no instance is ever created on Albert
        // through this path.
        checkDevice();
        return new ReceiptRequest(amount, currency, paymentMethod);
    }

    /**
     * Create a receipt request based on (i.e. copying) all the information defined in the transaction references.
     * The transaction references must contain a {@link TransactionReferences#RECEIPT} entry.
     *
     * @param transactionReferences the transaction references to get a receipt for
     */
    public static ReceiptRequest fromTransactionReferences(TransactionReferences transactionReferences) {
        checkDevice();
        // Names are matched with equals, so only an entry named exactly "receipt" passes this
        // check.
        if (transactionReferences.getTransactionReferenceCode(TransactionReferences.RECEIPT) == null) {
            throw new IllegalArgumentException("Transaction references does not contain RECEIPT data");
        }
        return new ReceiptRequest(transactionReferences);
    }

    private static void checkDevice() {
        if (AeviDeviceUtils.isAlbert() || AeviDeviceUtils.isAlbertEmulator()) {
            throw new IllegalStateException("This request is not supported on Albert");
        }
    }

    /**
     * The setters do the validation, so a null or negative amount or a null currency throws before
     * the object is returned; a null or empty payment method is silently left unset.
     */
    private ReceiptRequest(BigDecimal amount, Currency currency, String paymentMethod) {
        setAmount(amount);
        setCurrency(currency);
        setPaymentMethod(paymentMethod);
    }

    /**
     * Only the references are stored, so amount, currency and payment method stay absent from the
     * bundle.
     */
    private ReceiptRequest(TransactionReferences transactionReferences) {
        setTransactionReferences(transactionReferences);
    }

    public Currency getCurrency() {
        String currencyCode = BundleHelper.getString(getBundle(), RequestOption.CURRENCY);
        // A missing or blank code yields null instead of letting Currency.getInstance fail.
        if (StringUtils.isBlank(currencyCode)) {
            return null;
        } else {
            return Currency.getInstance(currencyCode);
        }
    }

    public ReceiptRequest setCurrency(Currency currency) {
        if (currency == null) {
            throw new IllegalArgumentException("Currency cannot be set to null");
        }

        // Stores only the ISO code, for example "EUR", which getCurrency turns back into a
        // Currency.
        BundleHelper.putString(getBundle(), RequestOption.CURRENCY, currency.getCurrencyCode());
        return this;
    }

    public BigDecimal getAmount() {
        return BundleHelper.getAmount(getBundle(), RequestOption.AMOUNT);
    }

    public ReceiptRequest setAmount(BigDecimal amount) {
        if (amount == null) {
            throw new InvalidAmountException("Amount may not be null.");
        }

        // Zero passes: 0.00 is accepted, while -0.01 gives -0.01 < 0 and throws.
        if(amount.doubleValue() < 0) {
            throw new InvalidAmountException("Amount must be a positive number.");
        }

        BundleHelper.putAmount(getBundle(), RequestOption.AMOUNT, amount);
        return this;
    }

    public BigDecimal getTipAmount() {
        return BundleHelper.getAmount(getBundle(), RequestOption.TIP_AMOUNT);
    }

    public ReceiptRequest setTipAmount(BigDecimal amount) {
        // A null tip throws IllegalArgumentException here, whereas a null base amount throws
        // InvalidAmountException.
        if (amount == null) {
            throw new IllegalArgumentException("Amount may not be null.");
        }

        if(amount.doubleValue() < 0) {
            throw new InvalidAmountException("Amount must be a positive number.");
        }

        BundleHelper.putAmount(getBundle(), RequestOption.TIP_AMOUNT, amount);
        return this;
    }

    public BigDecimal getCashOutAmount() {
        return BundleHelper.getAmount(getBundle(), RequestOption.CASH_OUT_AMOUNT);
    }

    public ReceiptRequest setCashOutAmount(BigDecimal amount) {
        if (amount == null) {
            throw new IllegalArgumentException("Amount may not be null.");
        }

        if(amount.doubleValue() < 0) {
            throw new InvalidAmountException("Amount must be a positive number.");
        }

        BundleHelper.putAmount(getBundle(), RequestOption.CASH_OUT_AMOUNT, amount);
        return this;
    }

    public BigDecimal getTotalAmount() {
        // Adds the three stored amounts: for example, amount 10.00, tip 1.50 and cash-out 5.00
        // give 16.50.
        return getAmount().add(getTipAmount()).add(getCashOutAmount());
    }

    public ReceiptRequest setPaymentMethod(String paymentMethod) {
        // A null or empty value leaves any earlier payment method unchanged, so it cannot be
        // cleared this way.
        if (paymentMethod != null && !paymentMethod.isEmpty()) {
            BundleHelper.putString(getBundle(), RequestOption.PAYMENT_METHOD, paymentMethod);
        }
        return this;
    }

    public String getPaymentMethod() {
        return BundleHelper.getString(getBundle(), RequestOption.PAYMENT_METHOD);
    }

    public TransactionStatus getTransactionStatus() {
        // Reports APPROVED when no status has been stored.
        return BundleHelper.get(getBundle(), RequestOption.TRANSACTION_STATUS, TransactionStatus.class, TransactionStatus.APPROVED);
    }

    public ReceiptRequest setTransactionStatus(TransactionStatus transactionStatus) {
        BundleHelper.put(getBundle(), RequestOption.TRANSACTION_STATUS, transactionStatus);
        return this;
    }

    public TransactionReferences getExtraReferences() {
        // fromBundle returns empty references when the nested bundle is absent.
        return TransactionReferences.fromBundle(getBundle().getBundle(RequestOption.REFERENCE_NUMBERS.toString()));
    }

    /**
     * Set an extra transaction reference on your request.
     *
     * @param name  name of the transaction reference
     * @param value value of the transaction reference
     */
    public ReceiptRequest setExtraReference(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Transaction Reference Name must not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Transaction Reference Value must not be null");
        }

        // Reusing the existing nested bundle makes repeated calls accumulate, and a repeated name
        // overwrites its earlier value.
        Bundle bundle = getBundle().getBundle(RequestOption.REFERENCE_NUMBERS.toString());
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString(name, value);
        // Writing the bundle back is needed when a fresh bundle was created above.
        getBundle().putBundle(RequestOption.REFERENCE_NUMBERS.toString(), bundle);
        return this;
    }

    private ReceiptRequest setTransactionReferences(TransactionReferences transactionReferences) {
        if (transactionReferences == null) {
            throw new IllegalArgumentException("transactionReferences must not be null");
        }
        // Replaces the whole nested bundle, dropping any extra references set before.
        getBundle().putBundle(RequestOption.REFERENCE_NUMBERS.toString(), transactionReferences.getBundle());
        return this;
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.RECEIPT;
    }

    public static ReceiptRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        // Reads the bundle stored under this class's fully qualified name, the same key the intent
        // extra must use.
        return new ReceiptRequest(BundleHelper.bundleFromIntent(intent, ReceiptRequest.class.getName()));
    }
}
