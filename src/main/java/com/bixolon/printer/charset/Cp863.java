package com.bixolon.printer.charset;

/**
 * Cp863 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp863.
 */
public class Cp863 extends com.fenvilia.printer.charset.Cp863 {
}
