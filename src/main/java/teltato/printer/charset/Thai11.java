package teltato.printer.charset;

/**
 * Thai11 code page of this SDK: the same table as com.fenvilia.printer.charset.Thai11.
 */
public class Thai11 extends com.fenvilia.printer.charset.Thai11 {
}
