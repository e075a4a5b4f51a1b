package com.valvidex.fcc.helper;

/**
 * List of legal Denomination Type, use to describe the denomination type for dispense/deposit information
 */
public enum DenominationType {
    /**
     * Type tells which CurrencyManager list applies: Note for notes, Coin for coins.
     */
    Unknown,Coin,Note,Ticket,Counterfeit,Envelope,ManualNote, ManualCoin, OtherDocument, Cash
}
