/*
 * Mutable record with public fields for one denomination entry: its value, type, currency,
 * quantity, direction and storage device. Listener callbacks receive lists of these.
 */
package com.valvidex.fcc.helper;

/**
 * Object containing denomination information and associated storage device
 */
public class DenominationDetail{
    public int index;
    public DenominationType type;
    public double denominationValue;
    public String currencyISOCode;
    public String envelopeCode;
    public int quantity;
    public String introductionDevice;
    public Direction direction;
    public String storageDeviceName;
}
