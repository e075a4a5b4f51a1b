package com.bixolon.printer.charset;

/**
 * Windows1250 code page of this SDK: the same table as com.fenvilia.printer.charset.Windows1250.
 */
public class Windows1250 extends com.fenvilia.printer.charset.Windows1250 {
}
