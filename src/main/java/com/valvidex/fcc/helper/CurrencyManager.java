/*
 * Eagerly built singleton that maps ISO currency codes to CurrencyInformation and turns a note or
 * coin face value into its position in that currency's list. The private constructor fills the
 * table once through LoadCurrencies, and no method adds entries later, so getInstance returns the
 * same populated object. GetNoteIndex and GetCoinIndex share one pattern: find the currency by
 * code, scan its list from the start and return the first exact match, or -1.
 */
package com.valvidex.fcc.helper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * CurrencyManager holds the known currencies by ISO Code and looks up the index of their notes and coins
 */
public final class CurrencyManager {
    /**
     * Created when the class is initialized, so it exists before any getInstance call returns it.
     */
    private static CurrencyManager instance = new CurrencyManager();
    /**
     * Keyed by ISO code string. A Hashtable rejects null keys, so a lookup with a null code throws
     * NullPointerException instead of returning -1.
     */
    private Hashtable<String,CurrencyInformation> currencyList;

    public static CurrencyManager getInstance()
    {
        return instance;
    }

    /**
     * The table must exist before LoadCurrencies runs, because that method writes into it.
     */
    private CurrencyManager() {
        this.currencyList = new Hashtable<String,CurrencyInformation>();
        LoadCurrencies();
    }

    /**
     * Adds six keys: EUR, XPF, CFP, USD, GBP and CHF. Each list is in ascending face-value order,
     * and that order defines the returned indices, so inserting a value mid-list shifts every
     * later index. An ISO code not loaded here, such as JPY, makes both lookups return -1.
     */
    private void LoadCurrencies() {
        //EUR
        ArrayList<Double> noteListEur = new ArrayList<Double>();
        noteListEur.add(5.0);
        noteListEur.add(10.0);
        noteListEur.add(20.0);
        noteListEur.add(50.0);
        noteListEur.add(100.0);
        noteListEur.add(200.0);
        noteListEur.add(500.0);

        ArrayList<Double> coinListEur = new ArrayList<Double>();
        coinListEur.add(0.01);
        coinListEur.add(0.02);
        coinListEur.add(0.05);
        coinListEur.add(0.1);
        coinListEur.add(0.2);
        coinListEur.add(0.5);
        coinListEur.add(1.0);
        coinListEur.add(2.0);

        this.currencyList.put("EUR",new CurrencyInformation(CurrencyCode.Euro,"EUR","Euro","€", noteListEur,coinListEur));

        //XPF
        ArrayList<Double> noteListXPF = new ArrayList<Double>();
        noteListXPF.add(500.0);
        noteListXPF.add(1000.0);
        noteListXPF.add(5000.0);
        noteListXPF.add(10000.0);
        noteListXPF.add(20000.0);

        ArrayList<Double> coinListXPF = new ArrayList<Double>();
        coinListXPF.add(1.0);
        coinListXPF.add(2.0);
        coinListXPF.add(5.0);
        coinListXPF.add(10.0);
        coinListXPF.add(20.0);
        coinListXPF.add(50.0);
        coinListXPF.add(100.0);

        this.currencyList.put("XPF",new CurrencyInformation(CurrencyCode.FrancPacifique,"XPF","Franc Pacifique","XPF", noteListXPF,coinListXPF));

        //CFP : same notes, coins and symbol as XPF
        ArrayList<Double> noteListCFP = new ArrayList<Double>();
        noteListCFP.add(500.0);
        noteListCFP.add(1000.0);
        noteListCFP.add(5000.0);
        noteListCFP.add(10000.0);
        noteListCFP.add(20000.0);

        ArrayList<Double> coinListCFP = new ArrayList<Double>();
        coinListCFP.add(1.0);
        coinListCFP.add(2.0);
        coinListCFP.add(5.0);
        coinListCFP.add(10.0);
        coinListCFP.add(20.0);
        coinListCFP.add(50.0);
        coinListCFP.add(100.0);

        // New list objects are built instead of sharing the XPF ones, and the key is CFP while the
        // isoCode field is also CFP.
        this.currencyList.put("CFP",new CurrencyInformation(CurrencyCode.FrancPacifique,"CFP","Franc Pacifique","XPF", noteListCFP,coinListCFP));

        //USD
        ArrayList<Double> noteListUSD = new ArrayList<Double>();
        noteListUSD.add(1.0);
        noteListUSD.add(2.0);
        noteListUSD.add(5.0);
        noteListUSD.add(10.0);
        noteListUSD.add(20.0);
        noteListUSD.add(50.0);
        noteListUSD.add(100.0);

        ArrayList<Double> coinListUSD = new ArrayList<Double>();
        coinListUSD.add(0.01);
        coinListUSD.add(0.05);
        coinListUSD.add(0.1);
        coinListUSD.add(0.25);
        coinListUSD.add(0.50);
        coinListUSD.add(1.00);

        this.currencyList.put("USD",new CurrencyInformation(CurrencyCode.USDollar,"USD","US Dollar","$", noteListUSD,coinListUSD));

        //GBP
        ArrayList<Double> noteListGBP = new ArrayList<Double>();
        noteListGBP.add(5.0);
        noteListGBP.add(10.0);
        noteListGBP.add(20.0);
        noteListGBP.add(50.0);

        ArrayList<Double> coinListGBP = new ArrayList<Double>();
        coinListGBP.add(0.01);
        coinListGBP.add(0.02);
        coinListGBP.add(0.05);
        coinListGBP.add(0.1);
        coinListGBP.add(0.2);
        coinListGBP.add(0.5);
        coinListGBP.add(1.0);
        coinListGBP.add(2.0);

        this.currencyList.put("GBP",new CurrencyInformation(CurrencyCode.SterlingPound,"GBP","Great Britain Pound","14", noteListGBP,coinListGBP));

        //CHF
        ArrayList<Double> noteListCHF = new ArrayList<Double>();
        noteListCHF.add(10.0);
        noteListCHF.add(20.0);
        noteListCHF.add(50.0);
        noteListCHF.add(100.0);
        noteListCHF.add(200.0);
        noteListCHF.add(1000.0);

        ArrayList<Double> coinListCHF = new ArrayList<Double>();
        coinListCHF.add(0.05);
        coinListCHF.add(0.1);
        coinListCHF.add(0.2);
        coinListCHF.add(0.5);
        coinListCHF.add(1.0);
        coinListCHF.add(2.0);
        coinListCHF.add(5.0);

        this.currencyList.put("CHF",new CurrencyInformation(CurrencyCode.SwissFranc,"CHF","Swiss franc","CHF", noteListCHF,coinListCHF));
    }

    /**
     * Returns the value's position in noteList. For example, GetNoteIndex("EUR", 20.0) gives 2,
     * and GetNoteIndex("CHF", 5.0) gives -1 because 5 is a CHF coin, not a note.
     */
    public int GetNoteIndex(String currencyIsoCode,double value){
        CurrencyInformation currencyInformation =this.currencyList.get(currencyIsoCode);
        if(currencyInformation!=null){
            for (int i = 0; i < currencyInformation.noteList.size(); i += 1) {
                double entry = currencyInformation.noteList.get(i);
                // Exact double equality, so the argument must equal the stored literal; an amount
                // produced by arithmetic has to be rounded to that value first.
                if(entry==value){
                    return i;
                }
            }
        }
        // Returned for an unknown ISO code and for a value missing from a known currency alike, so
        // the result cannot tell the two apart.
        return -1;
    }

    /**
     * Same scan over coinList. For example, GetCoinIndex("USD", 0.25) gives 3 and
     * GetCoinIndex("XPF", 100.0) gives 6.
     */
    public int GetCoinIndex(String currencyIsoCode,double value){
        CurrencyInformation currencyInformation =this.currencyList.get(currencyIsoCode);
        if(currencyInformation!=null){
            for (int i = 0; i < currencyInformation.coinList.size(); i += 1) {
                double entry = currencyInformation.coinList.get(i);
                if(entry==value){
                    return i;
                }
            }
        }
        return -1;
    }
}
