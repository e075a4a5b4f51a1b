/*
 * Stores the amount and optional currency of a money request in the request bundle through
 * BundleHelper, each under the name of a private RequestOption constant. The amount is kept as
 * plain decimal text and the currency as its currency code.
 */
package com.telbelia.payment;

import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.StringUtils;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * A request that moves an amount of money in a currency.
 */
public abstract class FinancialRequest extends AeviRequest {

    private enum RequestOption {
        AMOUNT, CURRENCY
    }

    protected FinancialRequest(BigDecimal amount) {
        super();
        if (amount == null) {
            throw new IllegalArgumentException("Amount may not be null.");
        }
        // The sign is checked through doubleValue, so zero is accepted and only amounts below zero
        // throw.
        if (amount.doubleValue() < 0) {
            throw new InvalidAmountException("Amount must be a positive number.");
        }
        BundleHelper.putAmount(getBundle(), RequestOption.AMOUNT, amount);
    }

    /**
     * Rebuilds a request from an existing bundle without checking the amount again.
     */
    protected FinancialRequest(Bundle bundle) {
        super(bundle);
    }

    public BigDecimal getAmount() {
        return BundleHelper.getAmount(getBundle(), RequestOption.AMOUNT);
    }

    /**
     * @return the currency of the request, null when none was set
     */
    public Currency getCurrency() {
        String currencyCode = BundleHelper.getString(getBundle(), RequestOption.CURRENCY);
        if (StringUtils.isBlank(currencyCode)) {
            return null;
        }
        // Currency.getInstance throws IllegalArgumentException when the stored code is not a known
        // currency code.
        return Currency.getInstance(currencyCode);
    }

    public FinancialRequest setCurrency(Currency currency) {
        if (currency == null) {
            throw new IllegalArgumentException("Currency cannot be set to null");
        }
        BundleHelper.putString(getBundle(), RequestOption.CURRENCY, currency.getCurrencyCode());
        return this;
    }
}
