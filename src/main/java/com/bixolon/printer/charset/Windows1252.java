package com.bixolon.printer.charset;

/**
 * Windows1252 code page of this SDK: the same table as com.fenvilia.printer.charset.Windows1252.
 */
public class Windows1252 extends com.fenvilia.printer.charset.Windows1252 {
}
