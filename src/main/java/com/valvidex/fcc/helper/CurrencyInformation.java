/*
 * Plain holder for one currency's identifiers and its note and coin face values. CurrencyManager
 * keys these objects by ISO code, and the position of a value in noteList or coinList is what its
 * lookups return as the index.
 */
package com.valvidex.fcc.helper;

/**
 * Currency Object. Represents a currency with it's code, name, symbol and available notes/coins
 */
public class CurrencyInformation {
    public com.valvidex.fcc.helper.CurrencyCode code;
    public String isoCode;
    public String name;
    public String symbol;
    public java.util.ArrayList<Double> noteList;
    public java.util.ArrayList<Double> coinList;

    public CurrencyInformation(CurrencyCode code, String isoCode, String name, String symbol, java.util.ArrayList<Double> noteList, java.util.ArrayList<Double> coinList) {
        this.code = code;
        this.isoCode = isoCode;
        this.name = name;
        this.symbol= symbol;
        this.noteList = noteList;
        this.coinList = coinList;
    }
}
