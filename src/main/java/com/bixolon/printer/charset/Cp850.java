package com.bixolon.printer.charset;

/**
 * Cp850 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp850.
 */
public class Cp850 extends com.fenvilia.printer.charset.Cp850 {
}
