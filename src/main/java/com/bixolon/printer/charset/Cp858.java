package com.bixolon.printer.charset;

/**
 * Cp858 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp858.
 */
public class Cp858 extends com.fenvilia.printer.charset.Cp858 {
}
