package teltato.printer.charset;

/**
 * Cp775 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp775.
 */
public class Cp775 extends com.fenvilia.printer.charset.Cp775 {
}
