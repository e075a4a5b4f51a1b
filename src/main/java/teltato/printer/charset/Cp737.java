package teltato.printer.charset;

/**
 * Cp737 code page of this SDK: the same table as com.fenvilia.printer.charset.Cp737.
 */
public class Cp737 extends com.fenvilia.printer.charset.Cp737 {
}
