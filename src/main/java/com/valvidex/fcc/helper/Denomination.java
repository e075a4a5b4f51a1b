package com.valvidex.fcc.helper;

import java.io.Serializable;

/**
 * Object containing the cassette Denomination with associated quantity and stock status
 */
public class Denomination implements Serializable {
    /**
     * Face value of one unit in the currency, e.g. 20.0 for a twenty note.
     */
    public double denominationValue;
    public int quantity;
    public int stockStatus;

    public Denomination(double denominationValue, int quantity,int stockStatus) {
        this.denominationValue = denominationValue;
        this.quantity = quantity;
        this.stockStatus = stockStatus;
    }
}
