package com.bixolon.printer.charset;

/**
 * Cp852 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp852.
 */
public class Cp852 extends com.fenvilia.printer.charset.Cp852 {
}
