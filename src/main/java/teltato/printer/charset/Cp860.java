package teltato.printer.charset;

/**
 * Cp860 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp860.
 */
public class Cp860 extends com.fenvilia.printer.charset.Cp860 {
}
