package com.bixolon.printer.charset;

/**
 * Cp866 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp866.
 */
public class Cp866 extends com.fenvilia.printer.charset.Cp866 {
}
