package com.bixolon.printer.charset;

/**
 * Cp865 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp865.
 */
public class Cp865 extends com.fenvilia.printer.charset.Cp865 {
}
