/*
 * Maps an XML element whose five optional attributes are read and written as plain strings by
 * Simple XML, which fills the private fields directly through their annotations rather than
 * through the accessors below.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;

/**
 * This class defines the content of a RecurringData.
 *
 */
@SuppressWarnings(value = { "unused" })
public class RecurringData {
    // An attribute that is absent when reading leaves the field null, and a null field is left out
    // of the written element; no date format is checked here.
    @Attribute(required = false)
    private String transactionDate;
    // Kept as text like every attribute in this class, so any numeric limit is not enforced by
    // this class.
    @Attribute(required = false)
    private String maxRecurring;
    @Attribute(required = false)
    private String frequencyUnit;
    @Attribute(required = false)
    private String frequencyNumber;
    @Attribute(required = false)
    private String recurringAmount;

    /**
     * Empty constructor
     */
    public RecurringData() {
    }

    private String getTransactionDate() {
        return transactionDate;
    }

    private void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    private String getMaxRecurring() {
        return maxRecurring;
    }

    private void setMaxRecurring(String maxRecurring) {
        this.maxRecurring = maxRecurring;
    }

    private String getFrequencyUnit() {
        return frequencyUnit;
    }

    private void setFrequencyUnit(String frequencyUnit) {
        this.frequencyUnit = frequencyUnit;
    }

    private String getFrequencyNumber() {
        return frequencyNumber;
    }

    private void setFrequencyNumber(String frequencyNumber) {
        this.frequencyNumber = frequencyNumber;
    }

    private String getRecurringAmount() {
        return recurringAmount;
    }

    private void setRecurringAmount(String recurringAmount) {
        this.recurringAmount = recurringAmount;
    }
}
