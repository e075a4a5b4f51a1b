package teltato.printer.charset;

/**
 * Cp855 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp855.
 */
public class Cp855 extends com.fenvilia.printer.charset.Cp855 {
}
