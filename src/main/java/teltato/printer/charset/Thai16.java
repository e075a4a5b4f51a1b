package teltato.printer.charset;

/**
 * Thai16 code page of this SDK: the same table as com.fenvilia.printer.charset.Thai16.
 */
public class Thai16 extends com.fenvilia.printer.charset.Thai16 {
}
