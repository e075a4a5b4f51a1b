package teltato.printer.charset;

/**
 * Cp862 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp862.
 */
public class Cp862 extends com.fenvilia.printer.charset.Cp862 {
}
