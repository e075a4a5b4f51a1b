/*
 * Currency identifiers held in CurrencyInformation.code; besides real currencies it has Unknown,
 * None and Multiple.
 */
package com.valvidex.fcc.helper;

/**
 * Legal Currency Code
 */
public enum CurrencyCode {
    Unknown, Euro, MexicanPesos, USDollar, MaroccanDirham, Norwegiankrone, SwissFranc, SterlingPound, EmiratiDirham,
    AustralianDollar, FrancPacifique, JordanianDinar, MauritianRupee, RomanianLeu, PakistaniRupee, SoutAfricanRand,
    JapaneseYen, CanadianDollar, None, Multiple
}
