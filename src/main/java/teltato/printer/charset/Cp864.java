package teltato.printer.charset;

/**
 * Cp864 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp864.
 */
public class Cp864 extends com.fenvilia.printer.charset.Cp864 {
}
