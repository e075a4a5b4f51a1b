package com.bixolon.printer.charset;

/**
 * Cp437 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp437.
 */
public class Cp437 extends com.fenvilia.printer.charset.Cp437 {
}
