package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * A direct payment request to the payment application
 *
 */
public class PaymentRequest extends FinancialRequest {

    private enum RequestOption {
        TIP_AMOUNT, CASH_OUT_AMOUNT, REFERENCE_NUMBERS
    }

    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * Construct a direct payment request.
     *
     * @param amount The amount to request payment for.
     */
    public PaymentRequest(BigDecimal amount) {
        super(amount);
    }

    /**
     *  Construct a direct payment request including transaction references for tracking purposes.
     *
     * @param amount The amount to request payment for.
     * @param transactionReferences The references that should be used when carrying out the transaction
     * @throws IllegalArgumentException          if the references are null
     */
    public PaymentRequest(BigDecimal amount, TransactionReferences transactionReferences) {
        // The amount is handled by the superclass before the references are checked, so null
        // references still throw after that.
        super(amount);
        if (transactionReferences == null) {
            throw new IllegalArgumentException("transactionReferences must not be null");
        }
        // The private setter is only reached from here, so references can only be attached at
        // construction time.
        setTransactionReferences(transactionReferences);
    }

    private PaymentRequest(Bundle bundle) {
        super(bundle);
    }

    public static PaymentRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new PaymentRequest(BundleHelper.bundleFromIntent(intent, PaymentRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.PAYMENT;
    }

    /**
     * Gets the additional tip amount, in addition to the main amount.
     *
     * @return The tip amount
     */
    public BigDecimal getTipAmount() {
        // Same bundle-backed amount storage as the setter below.
        return BundleHelper.getAmount(getBundle(), RequestOption.TIP_AMOUNT);
    }

    /**
     * Sets the tip amount for the transaction.
     *
     * @param tipAmount The tip amount. Must not be null or negative.
     * @return this object, to allow chaining of methods
     */
    public PaymentRequest setTipAmount(BigDecimal tipAmount) {
        if (tipAmount == null) {
            throw new IllegalArgumentException("Amount may not be null.");
        }
        // Zero is allowed and only negatives are rejected. Null gives IllegalArgumentException,
        // while a negative amount gives InvalidAmountException.
        if (tipAmount.doubleValue() < 0) {
            throw new InvalidAmountException("Amount must be a positive number.");
        }
        BundleHelper.putAmount(getBundle(), RequestOption.TIP_AMOUNT, tipAmount);
        return this;
    }

    /**
     * Gets the additional cash out amount, in addition to the main amount.
     *
     * @return The cash out amount
     */
    public BigDecimal getCashOutAmount() {
        return BundleHelper.getAmount(getBundle(), RequestOption.CASH_OUT_AMOUNT);
    }

    /**
     * Sets the cash out amount for the transaction.
     *
     * @param cashOutAmount The cash out amount. Must not be null or negative.
     * @return this object, to allow chaining of methods
     */
    public PaymentRequest setCashOutAmount(BigDecimal cashOutAmount) {
        if (cashOutAmount == null) {
            throw new IllegalArgumentException("Amount may not be null.");
        }
        // Same rule as the tip: zero is allowed, and negatives throw InvalidAmountException.
        if (cashOutAmount.doubleValue() < 0) {
            throw new InvalidAmountException("Amount must be a positive number.");
        }
        BundleHelper.putAmount(getBundle(), RequestOption.CASH_OUT_AMOUNT, cashOutAmount);
        return this;
    }

    /**
     * Return the total amount to be paid (amount + tip + cash out)
     *
     * @return amount + tip amount + cash out amount
     */
    public BigDecimal getTotalAmount() {
        // Example: amount 10.00 + tip 1.50 + cash out 20.00 gives 31.50. BigDecimal.add keeps the
        // larger scale of its operands.
        return this.getAmount().add(this.getTipAmount()).add(this.getCashOutAmount());
    }

    /**
     * Get the transaction references currently attached to the payment
     * @return An instance of {@link TransactionReferences}
     */
    public TransactionReferences getTransactionReferences() {
        // References are kept as a nested bundle under REFERENCE_NUMBERS.
        return TransactionReferences.fromBundle(getBundle().getBundle(RequestOption.REFERENCE_NUMBERS.toString()));
    }

    private PaymentRequest setTransactionReferences(TransactionReferences references) {
        if (references == null) {
            throw new IllegalArgumentException("transactionReferences must not be null");
        }
        getBundle().putBundle(RequestOption.REFERENCE_NUMBERS.toString(), references.getBundle());
        return this;
    }
}
