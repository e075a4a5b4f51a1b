package com.bixolon.printer.charset;

/**
 * Cp857 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp857.
 */
public class Cp857 extends com.fenvilia.printer.charset.Cp857 {
}
